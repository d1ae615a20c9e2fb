/*
 * Drives UITableView with synthetic touches on real screens. A header row must ignore taps while a
 * cell tap reaches the delegate and starts the next activity. A horizontal swipe on a row reveals
 * a menu whose tap deletes the file behind that row. Touches go through dispatchTouchEvent, and
 * the main looper clock is advanced after each one so delayed handlers run before the next step.
 */
package eu.ixnoria.lib.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.tjesgames.DatabasesViewController;
import eu.ixnoria.tjesgames.UserDatabasesViewController;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UITableViewTest {

	private static void touch(UITableView table, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		table.dispatchTouchEvent(ev);
		ev.recycle();
		// After a release the clock moves 1000 ms, so any delayed work posted on ACTION_UP has
		// fired; down and move events advance only 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1000 : 50));
	}

	@Test
	public void headerRowIsShownAndTapOnCellReachesDelegate() {
		DatabasesViewController screen = Robolectric.buildActivity(DatabasesViewController.class).setup().visible().get();
		UITableView table = screen.tableView;
		// The screen lists one header and one cell, and the cell's label repeats the header's
		// text.
		assertEquals(2, table.getChildCount());
		assertTrue(table.getChildAt(0) instanceof UITableViewHeader);
		UITableViewCell cell = (UITableViewCell) table.getChildAt(1);
		assertEquals(((TextView) table.getChildAt(0)).getText(), cell.textLabel.getText());

		View header = table.getChildAt(0);
		touch(table, MotionEvent.ACTION_DOWN, 20, header.getBottom() / 2f);
		touch(table, MotionEvent.ACTION_UP, 20, header.getBottom() / 2f);
		// Tapping the header row must start no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());

		float y = (cell.getTop() + cell.getBottom()) / 2f;
		touch(table, MotionEvent.ACTION_DOWN, 20, y);
		touch(table, MotionEvent.ACTION_UP, 20, y);
		assertEquals(UserDatabasesViewController.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swipeShowsMenuAndItsTapReachesDelegate() throws Exception {
		// An empty games.pdn in FRYSK on external storage gives the user databases screen exactly
		// one row to swipe.
		File dir = new File(Environment.getExternalStorageDirectory(), "FRYSK");
		dir.mkdirs();
		File file = new File(dir, "games.pdn");
		assertTrue(file.createNewFile());
		UserDatabasesViewController screen = Robolectric.buildActivity(UserDatabasesViewController.class).setup().visible().get();
		UITableView table = screen.tableView;
		View row = table.getChildAt(0);
		float y = (row.getTop() + row.getBottom()) / 2f, right = row.getRight();
		// The menu width is 90 dp converted to pixels; the swipe below travels exactly that far.
		int menuWidth = MNDisplay.dp2px(90);

		// The swipe starts 10 px inside the right edge and passes a 30 px move before ending
		// menuWidth further left. The row must rest translated by -menuWidth, within half a pixel.
		touch(table, MotionEvent.ACTION_DOWN, right - 10, y);
		touch(table, MotionEvent.ACTION_MOVE, right - 40, y);
		touch(table, MotionEvent.ACTION_MOVE, right - 10 - menuWidth, y);
		touch(table, MotionEvent.ACTION_UP, right - 10 - menuWidth, y);
		assertEquals(-menuWidth, row.getTranslationX(), 0.5f);
		// Revealing the menu alone must not delete anything.
		assertTrue(file.exists());

		// A tap 20 px inside the right edge lands on the revealed menu, which must delete the file
		// and leave the adapter empty.
		touch(table, MotionEvent.ACTION_DOWN, right - 20, y);
		touch(table, MotionEvent.ACTION_UP, right - 20, y);
		assertFalse(file.exists());
		assertEquals(0, table.getAdapter().getCount());
	}
}
