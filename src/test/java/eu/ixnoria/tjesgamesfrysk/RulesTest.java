/*
 * Tests the native rules engine through JNI without any UI. moves sets up a position, in either
 * the row form or the W:W..:B.. list form, generates legal moves and returns them in list order
 * from firstMove up to lastMove. play parses one move, plays it and regenerates moves, so the next
 * check sees the new position's list.
 */
package eu.ixnoria.tjesgamesfrysk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() {
		JNI.init();
	}

	private static List<String> moves(String fen) {
		JNI.setupFenPosition(fen);
		JNI.legalMovegen();
		List<String> l = new ArrayList<>();
		for (int i = JNI.firstMove(); i < JNI.lastMove(); i++) l.add(JNI.movestr(JNI.movelist(i)));
		return l;
	}

	private static void play(String move) {
		int[] out = new int[1];
		JNI.ascii2move(move + "\n", out);
		assertTrue(move, out[0] != JNI.lastMove());
		JNI.playmove(JNI.movelist(out[0]));
		JNI.legalMovegen();
	}

	@Test
	public void startPositionMovesUndoAndFen() {
		assertEquals(Arrays.asList("46-41", "47-42", "47-41", "48-43", "48-42", "49-44", "49-43", "50-45", "50-44"),
				moves("bbbbb/////////wwwww w 1 - -"));
		play("46-41");
		assertEquals(1, JNI.side());
		assertEquals("bbbbb/5/5/5/5/5/5/5/w4/1wwww b 1 - -", JNI.board2fen());
		JNI.undomove();
		assertEquals(0, JNI.side());
		// undomove brings back the nine-move list without another legalMovegen.
		assertEquals(9, JNI.lastMove() - JNI.firstMove());
	}

	@Test
	public void captureOfHighestValueIsCompulsory() {
		// a king (199) beats one man (100), two men beat one king, on a tie the king captures
		assertEquals(Arrays.asList("33x22"), moves("W:W33,35:BK28,30"));
		assertEquals(Arrays.asList("35x15"), moves("W:W33,35:BK28,30,20"));
		assertEquals(Arrays.asList("50x39"), moves("W:WK50,33:B44,28"));
	}

	@Test
	public void manCrownsOnlyWhenItEndsOnTheFarRow() {
		assertEquals(Arrays.asList("12x21"), moves("W:W12:B7,11"));
		// The capture passes through square 1 but ends on 21, so the piece stays a man; bit 20
		// stands for square 21.
		play("12x1x21");
		assertEquals(1L << 20, JNI.boardWp());
		assertEquals(0L, JNI.boardWq());
		moves("W:W12:B7,2");
		play("12x3");
		assertEquals(1L << 2, JNI.boardWq());
		// Black has no pieces left, so its move list is empty.
		assertEquals(JNI.firstMove(), JNI.lastMove());
	}

	@Test
	public void kingMakesAtMostThreeMovesInARow() {
		moves("1b3/5/5/5/5/5/5/5/5/W3w w 1 46:2 -");
		play("46-41");
		// After 46-41 the tracked square becomes 41 (index 40) with a count of 3, and after
		// Black's reply only the man on 50 may move.
		assertEquals(40, JNI.epSq(0));
		assertEquals(3, JNI.transNum(0));
		play("2-7");
		for (String m : moves(JNI.board2fen())) assertTrue(m, m.startsWith("50-"));
		play("50-45");
		// A man's move clears the tracked square.
		assertEquals(JNI.NIL_SQUARE, JNI.epSq(0));
	}

	@Test
	public void twoKingsAgainstOneAndEndOfGame() {
		moves("B4/5/5/5/5/5/5/5/5/W3W w 1 6 -");
		// Starts at 1, so a draw verdict has to overwrite it with 0.
		int[] score = {1};
		assertTrue(JNI.rule15());
		assertEquals(1, JNI.rule15ply());
		assertFalse(JNI.exactEval(score));
		play("46-41");
		assertTrue(JNI.exactEval(score));
		assertEquals(0, score[0]);
		assertTrue(JNI.board2fen().endsWith(" 7 -"));
		// one king against one king is a draw, unless every move loses the king
		moves("W:WK47:BK5");
		assertTrue(JNI.exactEval(score));
		moves("W:WK46:BK5");
		assertFalse(JNI.exactEval(score));
		// no legal move: the side to move loses
		moves("W:W6:B1");
		assertEquals(JNI.firstMove(), JNI.lastMove());
	}
}
