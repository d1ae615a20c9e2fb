/*
 * Plays games through the board screens with simulated taps. Each test starts from a fresh main
 * activity and opens a screen by clicking the main-menu button with a given string, then builds
 * the recorded intent. It taps squares whose pixel centres are computed from the board view's
 * geometry. Results are read from JNI game state, labels in the view tree, the clipboard and
 * dialogs. Engine work is awaited by polling the main looper until the engine is unlocked,
 * GameController.act is 0 and the expected side is to move.
 */
package eu.ixnoria.tjesgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UILabel;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game jobs from the main menu: Human, Setup, Machine, Analyze and the clock, driven by taps. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

	private MainViewController main;

	@Before
	public void startApp() {
		// A new main activity for each test; open() reads the buttons from it.
		main = Robolectric.buildActivity(MainViewController.class).setup().get();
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

	private static <T extends View> T find(Activity a, Class<T> cls) {
		return find(a.getWindow().getDecorView(), cls::isInstance);
	}

	private static String text(View root, String regex) {
		// The first UILabel whose whole text matches regex. If none matches, t is null and the
		// test fails here.
		TextView t = find(root, w -> w instanceof UILabel && ((UILabel) w).getText().toString().matches(regex));
		return t.getText().toString();
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void menu(Activity a, int index) {
		// Selects by position in the options menu the activity built during setup.
		a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().getItem(index));
		idle(100);
	}

	private <A extends Activity> A open(Class<A> cls, int label) {
		String text = main.getString(label);
		((Button) find(main.getWindow().getDecorView(), v -> v instanceof Button && text.equals(((Button) v).getText().toString()))).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		A a = Robolectric.buildActivity(cls, intent).setup().get();
		// Window focus is given by hand before idling, the same way the other screens are opened
		// in these tests.
		a.onWindowFocusChanged(true);
		idle(100);
		return a;
	}

	private static void tap(AbstractBoardView v, int board, int xoff) {
		// sq is the 0-based square. Adding d/2 to margin l plus column or row times d hits the
		// square's centre. The row is flipped with 9 - SQY so that row 0 is drawn at the bottom.
		// xoff moves the tap onto a board drawn further right.
		int sq = board - 1, x = xoff + v.l + JNI.SQX(sq) * v.d + v.d / 2, y = v.l + (9 - JNI.SQY(sq)) * v.d + v.d / 2;
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP at the same spot 50 ms after the DOWN forms a tap.
		v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	private static void play(PlayBoardView v, int from, int to) {
		tap(v, from, 0);
		tap(v, to, 0);
	}

	private static void waitForEngine(int side) {
		// Polls for up to 30 s of real time, advancing the looper 200 ms per round, and fails with
		// an AssertionError if the condition never holds.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			idle(200);
			if (!Engine.sharedInstance().engineIsLocked() && GameController.act == 0 && JNI.side() == side) return;
		}
		throw new AssertionError("engine did not answer");
	}

	private static String lastMove() {
		return JNI.movestr(JNI.nodeM(JNI.ptrNode(JNI.ourPtr())));
	}

	@Test
	public void humanGameTakesOnlyLegalMoves() {
		PlayBoardView v = find(open(BoardViewController.class, R.string.kLoc_Human), PlayBoardView.class);
		// 47-36 is refused, so White (side 0) is still to move; 47-42 is taken and the turn passes
		// to side 1.
		play(v, 47, 36);
		assertEquals(0, JNI.side());
		play(v, 47, 42);
		assertEquals(1, JNI.side());
		assertEquals("47-42", lastMove());
	}

	@Test
	public void closedBoardNoLongerFollowsTheGame() {
		String human = main.getString(R.string.kLoc_Human);
		((Button) find(main.getWindow().getDecorView(), v -> v instanceof Button && human.equals(((Button) v).getText().toString()))).performClick();
		// A first board screen is built and destroyed. After a second board plays 47-42, no label
		// on the closed screen may end with that move.
		BoardViewController closed = Robolectric.buildActivity(BoardViewController.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy().get();
		play(find(open(BoardViewController.class, R.string.kLoc_Human), PlayBoardView.class), 47, 42);
		assertNull(find(closed.getWindow().getDecorView(), w -> w instanceof UILabel && ((UILabel) w).getText().toString().endsWith("47-42")));
	}

	@Test
	public void analyzeButtonsFollowTheGameAfterTurningTheScreen() {
		BoardViewController board = open(BoardViewController.class, R.string.kLoc_Analyze);
		Configuration c = new Configuration(board.getResources().getConfiguration());
		// Turning to landscape and back must not leave the Backward button detached: after a move
		// it must be enabled.
		for (int o : new int[] { Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT }) {
			c.orientation = o;
			board.onConfigurationChanged(c);
		}
		play(find(board, PlayBoardView.class), 47, 42);
		assertTrue(find(board.getWindow().getDecorView(), w -> board.getString(R.string.kLoc_acc_Backward).equals(w.getContentDescription())).isEnabled());
	}

	@Test
	public void setupRefusesABadPositionAndPlaysFromAGoodOne() {
		SetupViewController setup = open(SetupViewController.class, R.string.kLoc_Setup);
		SetupBoardView v = find(setup, SetupBoardView.class);
		menu(setup, 4);
		// Each pair is a piece tag and a square. The palette image with that tag, outside the
		// board, gets an UP, then the square is tapped with the board's offset v.b.
		for (int[] piece : new int[][] { { 0, 33 }, { 2, 28 }, { 0, 47 } }) {
			find(setup.getWindow().getDecorView(), w -> w instanceof UIImageView && ((UIImageView) w).tag == piece[0] && !(w.getParent() instanceof SetupBoardView))
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			tap(v, piece[1], v.b);
		}
		menu(setup, 8);
		ClipboardManager clip = (ClipboardManager) setup.getSystemService(Context.CLIPBOARD_SERVICE);
		String fen = clip.getPrimaryClip().getItemAt(0).getText().toString();
		// Item 8 leaves the position text on the clipboard, which must match the three placements.
		assertEquals("11111/11111/11111/11111/11111/11b11/11w11/11111/11111/1w111 w 1 - -", fen);
		// With this other position on the clipboard, items 7 and then 1 must raise the promotions
		// error while setup stays open.
		clip.setPrimaryClip(ClipData.newPlainText("FEN", "w1111/11111/11111/11111/11111/11b11/11111/11111/11111/11111 w 1 - -"));
		menu(setup, 7);
		menu(setup, 1);
		assertEquals(setup.getString(R.string.kLoc_SetupErrorPromotions), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!setup.isFinishing());
		// The earlier position is put back; the same two items now close setup.
		clip.setPrimaryClip(ClipData.newPlainText("FEN", fen));
		menu(setup, 7);
		menu(setup, 1);
		assertTrue(setup.isFinishing());
		PlayBoardView pv = find(open(BoardViewController.class, R.string.kLoc_Human), PlayBoardView.class);
		// The new Human game starts from the set-up position. 47-42 followed by the capture 33x22
		// must end it, and the label must read as a win for White.
		play(pv, 47, 42);
		play(pv, 33, 22);
		assertEquals("33x22", lastMove());
		assertEquals(main.getString(R.string.kLoc_Game_over_win_cpp, main.getString(R.string.kLoc_White)), text(pv, ".+"));
	}

	@Test
	public void machineAnswersAMoveAndMovesOnThePtmButton() {
		Settings.playingStrength = 4;
		BoardViewController board = open(BoardViewController.class, R.string.kLoc_Machine);
		play(find(board, PlayBoardView.class), 47, 42);
		// The engine answers 47-42: depth 2, and the piece on the reply's destination belongs to
		// side 1. Item 1 then brings two more moves, to depth 4.
		waitForEngine(0);
		assertEquals(2, JNI.ptrDepth(JNI.ourPtr()));
		assertEquals(1, JNI.posdataSquareSide(GameController.p_posdata, JNI.SQTO(JNI.nodeM(JNI.ptrNode(JNI.ourPtr())))));
		menu(board, 1);
		waitForEngine(0);
		assertEquals(4, JNI.ptrDepth(JNI.ourPtr()));
	}

	private static void menu(Activity a, String title) {
		for (int i = 0; i < shadowOf(a).getOptionsMenu().size(); i++) {
			// Selects every item whose title equals title, not just the first.
			if (title.equals(String.valueOf(shadowOf(a).getOptionsMenu().getItem(i).getTitle()))) menu(a, i);
		}
	}

	@Test
	public void newGameTakesTheColourLastChosenInTheDialog() {
		Settings.playingStrength = 4;
		BoardViewController board = open(BoardViewController.class, R.string.kLoc_Machine);
		menu(board, board.getString(R.string.kLoc_Rotate_board));
		menu(board, board.getString(R.string.kLoc_New_game));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The colour toggle is clicked twice. Afterwards the board must be flipped, and the engine
		// must have made White's first move (depth 1) with side 1 to move.
		for (int i = 0; i < 2; i++) {
			find(d.getWindow().getDecorView(), ToggleButton.class::isInstance).performClick();
			idle(100);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(find(board, PlayBoardView.class).isFlipped());
		waitForEngine(1);
		assertEquals(1, JNI.ptrDepth(JNI.ourPtr()));
	}

	@Test
	public void analyzeShowsTheEngineLinesAndStopsOnTheSecondPress() throws Exception {
		// A long move time: pressing item 1 a second time must stop the analysis, so the whole run
		// stays under 5 s.
		JNI.timeMoveSet(60);
		BoardViewController board = open(BoardViewController.class, R.string.kLoc_Analyze);
		long t = System.currentTimeMillis();
		menu(board, 1);
		Thread.sleep(1000);
		menu(board, 1);
		waitForEngine(1);
		assertTrue(System.currentTimeMillis() - t < 5000);
		String line = text(board.getWindow().getDecorView(), "\\d+: .*");
		// Expected line: a depth of at least 4, a colon, a signed score with two decimals, then
		// one or more moves.
		assertTrue(line, line.matches("([4-9]|\\d\\d): [+-]\\d+\\.\\d\\d( \\d+-\\d+)+"));
	}

	private static void pick(ListView list, int position) {
		list.getAdapter().getCount();
		list.performItemClick(null, position, position);
		idle(100);
	}

	private static void time(int min, int sec) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(min, sec);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	private static String[] clocks(Activity a) {
		ArrayList<String> l = new ArrayList<>();
		// list add returns true, so the predicate always fails. find therefore walks the whole
		// tree and collects every mm:ss label in order.
		find(a.getWindow().getDecorView(), w -> w instanceof UILabel && ((UILabel) w).getText().toString().matches("\\d\\d:\\d\\d") && !l.add(((UILabel) w).getText().toString()));
		return l.toArray(new String[0]);
	}

	@Test
	public void fischerClockSetOnTheClockScreenRunsAndSwaps() throws Exception {
		BoardViewController board = open(BoardViewController.class, R.string.kLoc_Human);
		find(board.getWindow().getDecorView(), w -> board.getString(R.string.kLoc_Clock).equals(w.getContentDescription())).performClick();
		// The board loses focus while the clock screen covers it, and gets it back after item 1
		// closes that screen.
		board.onWindowFocusChanged(false);
		ClockViewController clock = Robolectric.buildActivity(ClockViewController.class, shadowOf(board).getNextStartedActivity()).setup().get();
		find(clock, UISwitch.class).performClick();
		idle(100);
		ListView list = find(clock, UITableView.class);
		// Row 3 takes dialog choice 1. Rows 6 and 7 take 1:00 and 0:05, passed through the
		// picker's hour and minute fields as minutes and seconds.
		pick(list, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pick(list, 6);
		time(1, 0);
		pick(list, 7);
		time(0, 5);
		menu(clock, 1);
		board.onWindowFocusChanged(true);
		idle(100);
		assertArrayEquals(new String[] { "01:00", "01:00" }, clocks(board));
		Thread.sleep(1100);
		idle(100);
		String[] t = clocks(board);
		// mm:ss strings have fixed width, so compareTo orders them by time. After about 1 s
		// White's clock is below 01:00 while Black's has not moved.
		assertTrue(t[0].compareTo("01:00") < 0 && t[1].equals("01:00"));
		play(find(board, PlayBoardView.class), 47, 42);
		Thread.sleep(1100);
		idle(100);
		t = clocks(board);
		// After White moves, the 5 s increment lifts White to about 01:04, above 01:00, and
		// Black's clock starts falling.
		assertTrue(t[0].compareTo("01:00") > 0 && t[1].compareTo("01:00") < 0);
	}
}
