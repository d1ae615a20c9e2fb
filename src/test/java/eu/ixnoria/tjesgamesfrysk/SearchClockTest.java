/*
 * Tests the native search and the game clock through JNI. setUp resets the engine, sets the time
 * per move to 0 and clears the static stop flag that one test sets. search sets the allowed time,
 * runs bruteForceSearch and checks that the returned index lies within the current move list.
 */
package eu.ixnoria.tjesgamesfrysk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.ixnoria.tjesgames.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchClockTest {

	@Before
	public void setUp() {
		JNI.init();
		JNI.timeMoveSet(0);
		Engine._stop_requested = false;
	}

	private static int search() {
		JNI.setAllowedTime();
		int i = JNI.bruteForceSearch();
		assertTrue(i >= JNI.firstMove() && i < JNI.lastMove());
		return i;
	}

	@Test
	public void searchFindsTheOnlyWinAndLeavesThePosition() {
		String fen = "3b1/1b3/4W/3w1/5/5/2w2/5/5/5 w 1 - -";
		JNI.setupFenPosition(fen);
		JNI.legalMovegen();
		JNI.strengthDepthSet(4);
		assertEquals("19-14", JNI.movestr(JNI.movelist(search())));
		// The search leaves the board and its eight-move list as it found them.
		assertEquals(fen, JNI.board2fen());
		assertEquals(8, JNI.lastMove() - JNI.firstMove());
	}

	@Test
	public void engineGameUsesLegalIndicesAndStopsOnRequest() {
		JNI.strengthDepthSet(2);
		for (int ply = 0; ply < 40 && JNI.lastMove() > JNI.firstMove(); ply++) {
			JNI.playmove(JNI.movelist(search()));
			JNI.legalMovegen();
		}
		JNI.setupFenPosition("bbbbb/////////wwwww w 1 - -");
		JNI.legalMovegen();
		// With the stop flag already set, a search at depth -1 must still return a legal index,
		// and within 1000 units of JNI.Time.
		JNI.strengthDepthSet(-1);
		Engine._stop_requested = true;
		int t = JNI.Time();
		search();
		assertTrue(JNI.Time() - t < 1000);
	}

	@Test
	public void eachClockTypeChargesByItsRule() throws InterruptedException {
		// White moves for about 100 ms, then Black for about 40 ms, with an increment/delay of 60 ms
		for (int type = 0; type < 5; type++) {
			JNI.gameClockSetType(type);
			JNI.timeIncSet(0, 60);
			JNI.timeIncSet(1, 60);
			JNI.gameClockSetTime(0, 10000);
			JNI.gameClockSetTime(1, 10000);
			JNI.gameClockSetSide(0);
			int t0 = JNI.Time();
			JNI.gameClockStart();
			Thread.sleep(100);
			JNI.gameClockSwap();
			int t1 = JNI.Time();
			Thread.sleep(40);
			JNI.gameClockStop();
			int t2 = JNI.Time(), w = t1 - t0, b = t2 - t1;
			// With w=100 and b=40: type 0 gives -100,-40; type 1 adds 60 only to White, whose turn
			// ended with the swap: -40,-40; type 2 refunds up to 60 of White's use: -40,-40; type
			// 3 frees the first 60 of each turn: -40,0; type 4 credits each side's use to the
			// other: -60,+60.
			int[] e = { -w, -b };
			if (type == 1) e = new int[] { 60 - w, -b };
			if (type == 2) e = new int[] { -w + Math.min(60, w), -b };
			if (type == 3) e = new int[] { -Math.max(0, w - 60), -Math.max(0, b - 60) };
			if (type == 4) e = new int[] { -w + b, -b + w };
			// The tolerance of 15 allows for sleep and timer jitter.
			assertEquals("type " + type, 10000 + e[0], JNI.gameClockGetTime(0), 15);
			assertEquals("type " + type, 10000 + e[1], JNI.gameClockGetTime(1), 15);
			assertFalse(JNI.gameClockIsRunning());
		}
	}
}
