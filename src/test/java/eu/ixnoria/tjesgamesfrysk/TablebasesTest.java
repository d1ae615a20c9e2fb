/*
 * Probes the endgame tables through the shared TablebasesProvider. probe sets up a position,
 * generates its moves, copies the position into GameController.p_posdata and calls update; callers
 * then read result, sdist, resultString and the per-move list. The tests cover verdicts, the empty
 * answer when the external table folder exists but is empty, and the endgame screen, whose verdict
 * and move table follow the moves played. The provider and the engine are process-wide singletons,
 * so the absent-table test nulls both before and after its run.
 */
package eu.ixnoria.tjesgamesfrysk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

import eu.ixnoria.lib.mnkit.MNTextOverlay;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.tjesgames.BoardViewController;
import eu.ixnoria.tjesgames.Engine;
import eu.ixnoria.tjesgames.EngineDelegate;
import eu.ixnoria.tjesgames.GameController;
import eu.ixnoria.tjesgames.MainViewController;
import eu.ixnoria.tjesgames.SetupViewController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TablebasesTest {

	private static TablebasesProvider probe(String fen) {
		JNI.setupFenPosition(fen);
		JNI.legalMovegen();
		JNI.posdataCopy(GameController.p_posdata);
		TablebasesProvider t = TablebasesProvider.sharedInstance();
		t.update();
		return t;
	}

	@Test
	public void verdictsFollowTheRules() {
		// The launcher activity is built first, so the app's start-up has run before probing.
		Robolectric.buildActivity(MainViewController.class).setup();
		// a king against a man, and the same position with the colours swapped (stored rotated)
		for (String fen : new String[] { "W:WK47:B4", "B:W47:BK4" }) {
			TablebasesProvider t = probe(fen);
			assertEquals(1, t.result);
			// result counts from the side to move, so both colour-swapped positions give 1; sdist
			// of 5 plies reads as a win in 3 moves of the winning side.
			assertEquals(5, t.sdist);
			assertEquals(5, t.moves.objectAtIndex(0).sdist);
			assertTrue(t.resultString.startsWith(fen.startsWith("W") ? "White wins in 3" : "Black wins in 3"));
		}
		TablebasesProvider t = probe("W:WK47:BK4");
		assertEquals("Draw", t.resultString);
		assertEquals(0, t.moves.objectAtIndex(0).result);
		// two kings against one: a win in 13 plies counts with 13 plies left and is a draw with 11
		t = probe("B1111/11111/11111/11111/11111/11111/11111/11111/11111/111WW w 1 0 -");
		assertEquals(13, t.sdist);
		assertEquals(13, t.moves.objectAtIndex(0).sdist);
		// A fourth field of 0 leaves 13 plies for the win, and a field of 1 leaves 11.
		t = probe("B1111/11111/11111/11111/11111/11111/11111/11111/11111/111WW w 1 1 -");
		assertEquals("Draw", t.resultString);
		assertEquals(0, t.moves.objectAtIndex(0).result);
	}

	/** Tables in external storage (FRYSK/tablebases) replace the bundled ones; one absent there gives no verdict. */
	@Test
	public void absentTableGivesNoVerdict() throws Exception {
		Robolectric.buildActivity(MainViewController.class).setup();
		File dir = new File(Environment.getExternalStorageDirectory(), "FRYSK/tablebases");
		dir.mkdirs();
		// the provider picks its folder once per process: start it and the engine afresh
		Field shared = TablebasesProvider.class.getDeclaredField("sharedInstance");
		shared.setAccessible(true);
		// Nulling the singleton makes the next sharedInstance build a provider that sees the new,
		// empty folder; the finally block nulls it again so later tests get one without the
		// folder.
		shared.set(null, null);
		Engine._engine = null;
		try {
			TablebasesProvider t = probe("W:WK47:B4");
			assertEquals("?", t.resultString);
			assertEquals(0, t.count());
			// the machine to move there searches instead
			boolean[] done = new boolean[1];
			Engine engine = Engine.engine(Robolectric.buildActivity(Activity.class).setup().get(), new EngineDelegate() {
				@Override public void doneThinking() { done[0] = true; }
				@Override public void startThinking() { }
			});
			engine.startThink();
			// Polls for up to ten wall-clock seconds, advancing the looper by 100 ms of simulated
			// time per round so the engine's posted callbacks run.
			for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; )
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(done[0]);
			engine.unlockEngine();
		} finally {
			// delete removes only the empty tablebases folder; its FRYSK parent stays.
			dir.delete();
			shared.set(null, null);
			Engine._engine = null;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Predicate<View> p) {
		if (p.test(v)) return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), p);
			if (t != null) return t;
		}
		return null;
	}

	private static void menu(Activity a, int index) {
		// Items are chosen by their position in the options menu, then two seconds of looper time
		// let started activities and posted work settle.
		a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().getItem(index));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static String row(UITableView table, int i) {
		// Idling first lets adapter changes reach the child cells before their detail text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((UITableViewCell) table.getChildAt(i)).detailTextLabel.getText().toString();
	}

	@Test
	@Config(qualifiers = "land")
	public void endgameScreenJudgesAndPlaysMoves() {
		MainViewController main = Robolectric.buildActivity(MainViewController.class).setup().get();
		String label = main.getString(R.string.kLoc_Endgames);
		((Button) find(main.getWindow().getDecorView(), v -> v instanceof Button && label.equals(((Button) v).getText().toString()))).performClick();
		// Robolectric does not start the activity the click asked for, so the started intent is
		// handed to a new board activity by hand.
		BoardViewController board = Robolectric.buildActivity(BoardViewController.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
		board.onWindowFocusChanged(true);
		MNTextOverlay overlay = find(board.getWindow().getDecorView(), v -> v instanceof MNTextOverlay);
		assertEquals(main.getString(R.string.kLoc_Tablebase_3_pieces), ((TextView) overlay.getChildAt(0)).getText().toString());

		menu(board, 2);
		Intent intent = shadowOf(board).getNextStartedActivity();
		SetupViewController setup = Robolectric.buildActivity(SetupViewController.class, intent).setup().get();
		((ClipboardManager) setup.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
				ClipData.newPlainText("FEN", "111b1/11111/11111/11111/11111/11111/11111/w1111/11111/1W111 w 1 - -"));
		// Setup menu item 7 is chosen right after the position is put on the clipboard, and item 1
		// after that; the board then shows the table for the white king and man against a black
		// man.
		menu(setup, 7);
		menu(setup, 1);
		board.onWindowFocusChanged(true);
		assertTrue(overlay.getVisibility() != View.VISIBLE);
		UITableView table = find(board.getWindow().getDecorView(), v -> v instanceof UITableView);
		TablebasesProvider t = TablebasesProvider.sharedInstance();
		assertEquals(9, table.getAdapter().getCount());
		assertEquals("White wins in 3", t.resultString);
		assertEquals("White wins in 3", row(table, 0));

		long m = t.moves.objectAtIndex(0).m;
		// Clicking the first row plays its move; with Black to move, the verdict stays worded from
		// White's side and the row text starts with the dots of a black move.
		table.performItemClick(table.getChildAt(0), 0, 0);
		assertEquals(m, JNI.nodeM(JNI.ptrNode(JNI.ourPtr())));
		assertEquals("White wins in 2", t.resultString);
		assertEquals("White wins in 2", row(table, 0));
		assertEquals("... ", ((UITableViewCell) table.getChildAt(0)).textLabel.getText().toString().substring(0, 4));

		m = t.moves.objectAtIndex(0).m;
		// Board menu item 1 also plays the provider's first move, which brings White back to move.
		menu(board, 1);
		assertEquals(m, JNI.nodeM(JNI.ptrNode(JNI.ourPtr())));
		assertEquals(0, JNI.side());
		assertTrue(t.delegate == board);
	}
}
