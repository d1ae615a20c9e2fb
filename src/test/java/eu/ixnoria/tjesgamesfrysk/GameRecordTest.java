package eu.ixnoria.tjesgamesfrysk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.tjesgames.Database;
import eu.ixnoria.tjesgames.GameController;
import eu.ixnoria.tjesgames.TjesNode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Game records: PDN written by ourPtrSave and read back, the notation row table, main line and delete. */
@RunWith(RobolectricTestRunner.class)
public class GameRecordTest {

	private long variation;

	/**
	 * ascii2move writes the matching move index into i[0]; lastMove there means no legal move
	 * matched, so a typo fails with the move as the message.
	 */
	private static void play(String move, boolean tree) {
		int[] i = new int[1];
		JNI.ascii2move(move, i);
		assertTrue(move, i[0] != JNI.lastMove());
		GameController.sharedInstance().playMove(JNI.movelist(i[0]), tree);
	}

	/** The app's start, then 1. 46-41 5-10 {comment} 2. 41-37 (2. 47-42) 10-14 entered on the board. */
	@Before
	public void enterGame() {
		JNI.init();
		JNI.ourGameNew();
		JNI.ourPtrNew();
		JNI.setupInitialPositionForGame(JNI.ourGame());
		GameController.startNewGame(null);
		for (String m : new String[] { "46-41", "5-10", "41-37" }) play(m, true);
		// Path index 2 is the 5-10 node, index 0 being the root; the braces and quotes exercise
		// comment escaping on save.
		JNI.nodeCommentSet(JNI.ourPtrPath(2), "Fryslân {\"goed\"}");
		JNI.ourPtrMoveBackward();
		play("47-42", true);
		variation = JNI.ptrNode(JNI.ourPtr());
		// Replaying 41-37 after stepping back reuses the existing child: the expected tree holds
		// 41-37 once, with 47-42 as its sibling.
		JNI.ourPtrMoveBackward();
		play("41-37", true);
		play("10-14", true);
	}

	/**
	 * The first child continues the line after a space, and each later sibling follows in
	 * parentheses after the first child's whole subtree, so 5-10 with children 41-37 (then 10-14)
	 * and 47-42 gives 5-10{...} 41-37{} 10-14{} (47-42{}).
	 */
	private static String tree(long n) {
		StringBuilder s = new StringBuilder(JNI.nodeStr(n) + TjesNode.excl_names[JNI.exclGet(n)] + "{" + JNI.nodeCommentGet(n) + "}");
		long first = JNI.nodeChild(n);
		for (long c = first; c != 0; c = JNI.nodeSibling(c)) s.append(c == first ? " " + tree(c) : " (" + tree(c) + ")");
		return s.toString();
	}

	@Test
	public void savedStateRestoresAndListsInDatabase() throws Exception {
		MNKit.context = RuntimeEnvironment.getApplication();
		JNI.gameFieldSet(JNI.ourGame(), JNI.PGN_FIELD_WHITE, "Anna \"A\"");
		JNI.gameFieldSet(JNI.ourGame(), JNI.PGN_FIELD_RESULT, "1-0");
		JNI.nodeCommentSet(JNI.gameRoot(JNI.ourGame()), "start");
		GameController.saveStateGame();
		JNI.ourGameNew();
		JNI.ourPtrNew();
		GameController.loadStateGame();
		// The inner closing brace of the 5-10 comment comes back as ')' after the round trip.
		String expected = "{start} 46-41{} 5-10{Fryslân {\"goed\")} 41-37{} 10-14{} (47-42{})";
		long read = JNI.ourGame();
		assertEquals(expected, tree(JNI.gameRoot(read)));
		assertEquals(4, JNI.ptrDepth(JNI.ourPtr()));
		assertEquals("Anna \"A\"", JNI.gameGetFieldValue(read, JNI.PGN_FIELD_WHITE));
		assertEquals("", JNI.gameGetFieldValue(read, JNI.PGN_FIELD_EVENT));
		assertEquals("1-0", JNI.gameGetFieldValue(read, JNI.PGN_FIELD_RESULT));

		String text = NSString.initWithContentsOfFile_encoding_error(MNPath.internalPath("state.pgn"), 4, null);
		// Two copies of the saved text, the second with result 0-1, form a two-game database; here
		// the constructor gets PDN text, further down a file path.
		Database db = new Database(text + text.replace("1-0", "0-1"));
		assertTrue(db.isValid);
		assertEquals(2, JNI.gamesSize(db.p_games));
		long second = JNI.gamesGame(db.p_games, 1);
		assertEquals("0-1", JNI.gameGetFieldValueOrDefault(second, JNI.PGN_FIELD_RESULT));
		assertEquals("????.??.??", JNI.gameGetFieldValueOrDefault(second, JNI.PGN_FIELD_DATE));
		assertEquals(expected, tree(JNI.gameRoot(JNI.gamesReadGameFromString(db.source, JNI.gameIdx(second)))));

		// a Latin-1 file from elsewhere with annotations, a NAG and an unterminated comment
		Files.write(new File(MNKit.context.getFilesDir(), "latin.pdn").toPath(),
				"[White \"Fryslân\"]\n1. 46-41! 5-10 $2 {open".getBytes(StandardCharsets.ISO_8859_1));
		Database latin = new Database(MNPath.internalPath("latin.pdn"));
		// The file is still read though not valid: the header decodes from Latin-1, $2 shows as ?,
		// and the unterminated comment keeps its text.
		assertFalse(latin.isValid);
		assertEquals("Fryslân", JNI.gameGetFieldValue(JNI.gamesGame(latin.p_games, 0), JNI.PGN_FIELD_WHITE));
		assertEquals("{} 46-41!{} 5-10?{open}", tree(JNI.gameRoot(JNI.gamesReadGameFromString(latin.source, 0))));
	}

	@Test
	public void rowTableMainLineAndDelete() {
		long ptr = JNI.ourPtr();
		int[] rows = new int[JNI.ourPtrRow2pathSize()];
		for (int i = 0; i < rows.length; i++) rows[i] = JNI.ourPtrRow2path(i);
		// "1. 46-41 5-10", comment of 5-10, "2. 41-37", variations after 41-37, "2. ..... 10-14"
		assertArrayEquals(new int[] { 2, 5, 6, -3, 8 }, rows);

		// Annotate: step to the variation through the notation, make it the main line
		JNI.ourPtrMoveBackward();
		// From 10-14, two steps back reach 5-10, and playing 47-42 follows the existing side line
		// instead of adding a node, as the check against variation shows.
		JNI.ourPtrMoveBackward();
		play("47-42", true);
		assertEquals(variation, JNI.ptrNode(ptr));
		JNI.makeMainLine(JNI.ptrNode(ptr));
		// ptrUpdate refreshes the pointer after the tree changes; afterwards 47-42 is the first
		// child of 5-10 and the row table has four rows.
		JNI.ptrUpdate(ptr);
		assertEquals(variation, JNI.nodeChild(JNI.ourPtrPath(2)));
		assertEquals(4, JNI.ourPtrRow2pathSize());

		// delete the current move as NotationViewController does
		long node = JNI.ptrNode(ptr);
		JNI.ourPtrMoveBackward();
		JNI.legalMovegen();
		JNI.removeChild(JNI.ptrNode(ptr), node);
		JNI.ptrUpdate(ptr);
		assertEquals(2, JNI.ptrDepth(ptr));
		assertEquals(2, JNI.ply());
		assertEquals("41-37", JNI.nodeStr(JNI.ourPtrPath(3)));
		assertEquals("10-14", JNI.nodeStr(JNI.ourPtrPath(4)));
		assertTrue(JNI.nodeIsOnlyChild(JNI.ourPtrPath(3)));
		assertEquals(4, JNI.ourGamePlyCount());
	}
}
