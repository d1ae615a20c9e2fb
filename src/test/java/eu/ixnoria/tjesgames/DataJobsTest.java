/*
 * Runs whole user jobs from the main menu by chaining Robolectric activities: each step takes the
 * intent the current screen recorded and builds the next activity from it. Helpers click buttons
 * by their string resource, pick options-menu items, click table rows through their adapter, and
 * advance the main looper three seconds after each step. Files are written under FRYSK on external
 * storage, and game state is checked through JNI calls on the current game and pointer.
 */
package eu.ixnoria.tjesgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import eu.ixnoria.lib.mnkit.MNDirectoryViewController;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, databases, saving, the saved state and Help, driven from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

	private static File frysk(String name) {
		// Every file the tests create or read lives in the FRYSK directory of external storage.
		return new File(new File(Environment.getExternalStorageDirectory(), "FRYSK"), name);
	}

	private static void idle() {
		// Three seconds of looper time after each step, so posted and delayed UI work has finished
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().visible().windowFocusChanged(true).get();
		idle();
		return a;
	}

	private static void tap(Activity a, int text) {
		// Every touchable Button with the resource's text is clicked, so several matches are all
		// clicked.
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof Button && a.getString(text).equals(((Button) v).getText().toString())) v.performClick();
		idle();
	}

	/** Picks an options-menu item by title, or by position when given an Integer. */
	private static void menu(Activity a, Object which) {
		// A fresh RoboMenu is filled by the activity on each call, so the items reflect the
		// screen's current state.
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			// An Integer argument matches only the item at that position, since i is boxed for
			// equals; a String matches titles.
			if (which.equals(i) || which.equals(String.valueOf(item.getTitle()))) a.onOptionsItemSelected(item);
		}
		idle();
	}

	private static View row(UITableViewController c, int position) {
		// Asks the adapter for a new row view (no convertView) rather than finding the child the
		// list has laid out.
		return c.tableView.getAdapter().getView(position, null, c.tableView);
	}

	private static void tapRow(UITableViewController c, int position) {
		c.tableView.performItemClick(row(c, position), position, 0);
		idle();
	}

	private static MainViewController start() {
		return Robolectric.buildActivity(MainViewController.class).setup().get();
	}

	private static BoardViewController board(MainViewController main, String... moves) throws Exception {
		// Starts a Human game, then turns each move text into a move code through the one-element
		// out array and plays it, idling after each.
		tap(main, R.string.kLoc_Human);
		BoardViewController b = next(main);
		int[] i = new int[1];
		for (String m : moves) {
			JNI.ascii2move(m, i);
			b.doMove(i[0]);
			idle();
		}
		return b;
	}

	@Test
	public void settingSurvivesRestart() throws Exception {
		ActivityController<MainViewController> c = Robolectric.buildActivity(MainViewController.class).setup();
		tap(c.get(), R.string.kLoc_APPLE_Settings);
		SettingsViewController s = next(c.get());
		// General header, Sound, Playing strength, Display header, Square numbers
		UITableViewCell numbers = (UITableViewCell) row(s, 4);
		assertEquals(s.getString(R.string.kLoc_Square_numbers), numbers.textLabel.getText().toString());
		((UISwitch) numbers.getChildAt(1)).performClick();
		assertTrue(Settings.showCoordinates);
		// The main activity is destroyed and a new one started; the flag must still be set.
		c.pause().stop().destroy();
		start();
		assertTrue(Settings.showCoordinates);
	}

	/** Annotate, its board (kind 12), Load game: an unreadable entry is reported, a game is picked and stepped through. */
	@Test
	public void databaseGameOpensOnTheBoard() throws Exception {
		// A directory named like an entry, which the user databases screen is expected to report
		// as corrupt.
		frysk("archive").mkdirs();
		// Two PDN games. Only the second carries a Date, a 1-0 result and two full moves, which
		// the game list and the stepping below rely on.
		Files.write(frysk("club.pdn").toPath(), ("[Event \"Club\"]\n[White \"Anna\"]\n[Black \"Bert\"]\n[Result \"1/2-1/2\"]\n\n1. 46-41 5-10 *\n\n"
				+ "[Event \"Cup\"]\n[Date \"2024.05.01\"]\n[White \"Cor\"]\n[Black \"Dirk\"]\n[Result \"1-0\"]\n\n1. 47-42 4-9 2. 42-37 1-0\n").getBytes(StandardCharsets.UTF_8));
		MainViewController main = start();
		tap(main, R.string.kLoc_Annotate);
		Intent i = shadowOf(main).getNextStartedActivity();
		ActivityController<NotationViewController> nc = Robolectric.buildActivity(NotationViewController.class, i).setup().visible();
		// Position 2 of the notation screen's menu leads to its board.
		menu(nc.get(), 2);
		BoardViewController b = next(nc.get());
		menu(b, b.getString(R.string.kLoc_Load_game));
		DatabasesViewController d = next(b);
		tapRow(d, 1);
		UserDatabasesViewController u = next(d);
		// Two entries are listed: the archive directory and club.pdn.
		assertEquals(2, u.tableView.getAdapter().getCount());
		file(u, "archive").performClick();
		next(u);
		assertEquals(u.getString(R.string.kLoc_Corrupt_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		file(u, "club.pdn").performClick();
		GamesViewController g = next(u);
		UITableViewCell cell = (UITableViewCell) row(g, 1);
		// Game rows read "White - Black (Result)" with "Event (Date)" as detail; row 1 is the
		// second game.
		assertEquals("Cor - Dirk (1-0)", cell.textLabel.getText().toString());
		assertEquals("Cup (2024.05.01)", cell.detailTextLabel.getText().toString());
		tapRow(g, 1);
		assertTrue(g.isFinishing());
		// Loading leaves the pointer at depth 0. Two Forward taps reach depth 2, whose node is the
		// reply 4-9.
		assertEquals(0, JNI.ptrDepth(JNI.ourPtr()));
		forward(b);
		forward(b);
		assertEquals(2, JNI.ptrDepth(JNI.ourPtr()));
		assertEquals("4-9", JNI.nodeStr(JNI.ptrNode(JNI.ourPtr())));
		// back in the notation, a header edit goes to the loaded game
		nc.pause().resume();
		PgnFieldCell white = (PgnFieldCell) row(nc.get(), 0);
		assertEquals("Cor", white.textField.getText().toString());
		white.textField.setText("Cor K.");
		// Focus loss is sent by hand; only then must the new name reach the game's White field.
		white.textField.getOnFocusChangeListener().onFocusChange(white.textField, false);
		assertEquals("Cor K.", JNI.gameGetFieldValue(JNI.ourGame(), JNI.PGN_FIELD_WHITE));
	}

	private static View file(UserDatabasesViewController u, String name) {
		// Returns the adapter's row whose label equals name, or null if none does.
		for (int n = 0; n < u.tableView.getAdapter().getCount(); n++)
			if (name.equals(((UITableViewCell) row(u, n)).textLabel.getText().toString())) return row(u, n);
		return null;
	}

	private static void forward(BoardViewController b) {
		// Clicks every touchable whose content description is the Forward accessibility string.
		for (View v : b.getWindow().getDecorView().getTouchables())
			if (b.getString(R.string.kLoc_acc_Forward).equals(String.valueOf(v.getContentDescription()))) v.performClick();
		idle();
	}

	@Test
	public void saveGameAppendsPdnToTheChosenFile() throws Exception {
		BoardViewController b = board(start(), "46-41", "5-10");
		// Saves twice into the same file. Only the first pass opens row 7 to create Club through
		// the directory screen's New dialog; the second pass reuses that choice.
		for (int n = 0; n < 2; n++) {
			menu(b, b.getString(R.string.kLoc_Save_game));
			SaveViewController s = next(b);
			((PgnFieldCell) row(s, 0)).textField.setText("Anna");
			if (n == 0) {
				tapRow(s, 7);
				MNDirectoryViewController dir = next(s);
				menu(dir, dir.getString(R.string.kLoc_New));
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				find(dialog.getWindow().getDecorView(), EditText.class).setText("Club");
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			}
			menu(s, s.getString(R.string.kLoc_APPLE_Save));
		}
		// Both saves must end up in Club.pdn: its text holds the header and first move, and
		// parsing it as a Database yields two games.
		String text = new String(Files.readAllBytes(frysk("Club.pdn").toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("[White \"Anna\"]") && text.contains("46-41"));
		Database db = new Database(MNPath.externalPath("FRYSK/Club.pdn"));
		assertTrue(db.isValid);
		assertEquals(2, JNI.gamesSize(db.p_games));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}

	@Test
	public void currentGameIsRestoredAtTheNextStart() throws Exception {
		ActivityController<MainViewController> c = Robolectric.buildActivity(MainViewController.class).setup();
		board(c.get(), "46-41", "5-10");
		// After pausing, the game and pointer in memory are replaced by empty ones. Depth 2 and
		// the move 5-10 after the next start can then only come from what was kept.
		c.pause();
		JNI.ourGameNew();
		JNI.ourPtrNew();
		start();
		assertEquals(2, JNI.ptrDepth(JNI.ourPtr()));
		assertEquals("5-10", JNI.nodeStr(JNI.ptrNode(JNI.ourPtr())));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void orientationScreenStopsTickingWhenClosed() throws Exception {
		MNDisplay.display = null; // measured once per process: here a tablet's
		MainViewController main = start();
		tap(main, R.string.kLoc_APPLE_Settings);
		SettingsViewController s = next(main);
		// on a tablet the Display section ends with Pieces orientation
		assertEquals(s.getString(R.string.kLoc_Pieces_orientation), ((UITableViewCell) row(s, 9)).textLabel.getText().toString());
		// Opens the orientation screen, which is brought up and then destroyed straight away.
		tapRow(s, 9);
		ActivityController<OrientationViewController> o = Robolectric.buildActivity(OrientationViewController.class, shadowOf(s).getNextStartedActivity()).setup();
		o.pause().stop().destroy();
		idle();
		// Real time passes so a self-reposting timer would have queued work; the looper must still
		// be idle, meaning nothing keeps ticking after destroy.
		Thread.sleep(1500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// Cleared again so later tests measure their own display.
		MNDisplay.display = null;
	}

	/** The system brings the videos screen back in a new process: it returns to the categories. */
	@Test
	public void videosScreenRecreatedInANewProcessCloses() {
		// With no static tree, as in a freshly started process, the screen must finish as soon as
		// it is created.
		VideosViewController.static_tree = null;
		assertTrue(Robolectric.buildActivity(VideosViewController.class).setup().get().isFinishing());
	}

	@Test
	public void helpListsTopicsAndOpensThePageAtItsAnchor() throws Exception {
		MainViewController main = start();
		tap(main, R.string.kLoc_Help);
		ManualIndexViewController index = next(main);
		// The index lists 11 topics. Row 7, "Databases", must load the English help page at the
		// #databases anchor.
		assertEquals(11, index.tableView.getAdapter().getCount());
		assertEquals("Databases", ((UITableViewCell) row(index, 7)).textLabel.getText().toString());
		tapRow(index, 7);
		ManualViewController page = next(index);
		assertEquals("file:///android_asset/help.en.html#databases", shadowOf(find(page.view, WebView.class)).getLastLoadedUrl());
	}
}
