/*
 * Holds game state shared across screens in static fields and drives the native game through JNI.
 * That state covers who acts, the phase, the result and the player count. The class starts, saves,
 * loads and ends games, plays moves and reads PGN tag values. startNewGame and loadStateGame leave
 * phase at PHASE_PLAY and act at ACT_WAIT and refresh the shared posdata buffer. The single
 * instance formats results and, on update, copies posdata before notifying registered listeners.
 */
package eu.ixnoria.tjesgames;

import eu.ixnoria.lib.foundation.NSData;
import eu.ixnoria.lib.foundation.NSError;
import eu.ixnoria.lib.foundation.NSFileManager;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.ArrayList;
import java.util.List;

public class GameController {
	public static int clockType;
	public static boolean isAdvancedClock;
	public static int act;
	public static int phase;
	public static int players;
	public static String gameFen;
	public static int result;
    public static GameController _instance = null;
    /**
     * Created once when the class loads; copyPosdata and loadStateGame both write into this same
     * buffer.
     */
    public static long p_posdata = JNI.posdataCreate();
    
	public static final int ACT_WAIT = 0;
	public static final int ACT_THINK = 1;

	public static final int PHASE_PLAY = 0;
	public static final int PHASE_DONE = 1;
	
	public static final int RESULT_WIN_WHITE = 0;
	public static final int RESULT_WIN_BLACK = 1;
	public static final int RESULT_DRAW = 2;

	public static boolean weAreSlave = false;

	public static String acc_getLocalizedMove(String s) {
		return s;
	}
	
	public static String acc_move_string(long m) {
		return acc_getLocalizedMove(JNI.accMovestr(m));
	}

	public static GameController sharedInstance() {
        if (_instance == null) {
            _instance = new GameController();
        }
        return _instance;
	}

	public static boolean checkEndOfGame() {
		boolean gameOver = false;
		// When weAreSlave is set, the check returns false at once and leaves phase and result
		// untouched.
		if (weAreSlave) return gameOver;
		
		phase = PHASE_PLAY;
		int[] eval = {0};
		// eval is a one-element array so the native call can fill in the score; the score is only
		// used when exactEval returns true.
		boolean exact_eval = JNI.exactEval(eval);

		// no legal moves: the side to move loses
		if (JNI.lastMove() == JNI.firstMove()) {
			phase = PHASE_DONE;
			// With side 0 to move the result is 1 - 0 + 0 = RESULT_WIN_BLACK; with side 1 it is 0,
			// RESULT_WIN_WHITE. An exact evaluation of 0 turns either case into a draw.
			result = RESULT_WIN_BLACK - JNI.side() + RESULT_WIN_WHITE;
			if (exact_eval && eval[0] == 0) result = RESULT_DRAW;
		} else {
			if (exact_eval) {
				// With moves left, only an exact evaluation of 0 ends the game, as a draw;
				// otherwise phase stays PHASE_PLAY and result keeps its old value.
				if (eval[0] == 0) {
					phase = PHASE_DONE;
					result = RESULT_DRAW;
				}
			}
		}
		if (phase != PHASE_PLAY) gameOver = true;
		
		return gameOver;
	}

	public static void saveStateGame() {
		NSData data = GameController.sharedInstance().gameAsData();
		MNPath path = MNPath.internalPath("state.pgn");
		data.writeToFile_atomically(path, true);
	}

	public static void loadStateGame() {
		// When the file is missing or unreadable, text is null and no game state changes.
		String text = NSString.initWithContentsOfFile_encoding_error(MNPath.internalPath("state.pgn"), NSString.NSUTF8StringEncoding, null);
		
		if (text != null) {
			JNI.ourGameSet(JNI.gameRead(text));
			// If the text parses to no game (0), a new empty game is used so the following calls
			// have a game to work on.
			if (JNI.ourGame() == 0) JNI.ourGameNew();
			JNI.ourPtrNew();
			// The pointer is moved to its reference, moves are generated and the pointer refreshed
			// before the position is copied into p_posdata.
			JNI.ptrGotoRef(JNI.ourPtr());
			JNI.legalMovegen();
			JNI.ptrUpdate(JNI.ourPtr());
			GameController.phase = GameController.PHASE_PLAY;
			GameController.act = GameController.ACT_WAIT;
			JNI.posdataCopy(GameController.p_posdata);
		}
	}

	public static String getInitialPosition() {
		return "bbbbb/////////wwwww w 1 - -";
	}

	public static void copyPosdata() {
		JNI.posdataCopy(GameController.p_posdata);
	}

	public static String colorName(int color) {
		return MNKit.getString((color==0)?R.string.kLoc_White:R.string.kLoc_Black);
	}

	public static void startNewGame(String fenGiven) {
		boolean note = true;
		String fen = fenGiven;
		// Without a given FEN the built-in start position is used, and in the traditional variant
		// no FEN tag is written; a given FEN is always written.
		if (fen == null) {
	  		if (JNI.variantGet()==JNI.VARIANT_TRADITIONAL) note = false;
	  		fen = getInitialPosition();
		}
		gameFen = fen;
		JNI.gameReset(JNI.ourGame(), fen);
		if (note) JNI.gameFieldSet(JNI.ourGame(), JNI.PGN_FIELD_FEN, fen);

		int variant = JNI.variantGet();
		// Every variant other than traditional is recorded in the Variant tag by its name.
		switch (variant) {
			case JNI.VARIANT_TRADITIONAL:
				break;
			default: {
				String vName = JNI.gameVariantNames(variant);
				JNI.gameFieldSet(JNI.ourGame(), JNI.PGN_FIELD_VARIANT, vName);
				break;
			}
		}
		GameController.copyPosdata();

		// players == 1 means human against computer; any other count is set up as human against
		// human.
		if (GameController.players == 1) {
			JNI.setPlayerTypeHumanComputer();
		} else {
			JNI.setPlayerTypeHumanHuman();
		}

		if (Settings.flip == true) JNI.swapSides();
			
		GameController.phase = GameController.PHASE_PLAY;
		GameController.act = GameController.ACT_WAIT;
	}

	public NSData gameAsData() {

		// The native side writes to a temporary file in the files directory. That file is read
		// into memory before it is deleted, so the returned data outlives the file.
		JNI.ourPtrSave(NSString.stringByAppendingPathComponent(MNKit.context.getFilesDir().toString(),"file.tmp"));
		MNPath filePath = MNPath.internalPath("file.tmp");

		NSData data = NSData.dataWithContentsOfFile(filePath);
		
		NSError err = null;
		NSFileManager.defaultManager().removeItemAtPath_error(filePath, err);

		return data;
	}

	public static String formattedStringWhiteWin() {

		// Tablets get an en dash (U+2013) between the digits instead of a hyphen.
		if (MNDisplay.isTablet()==true) return String.format("1%C0", 0x2013);

		return "1-0";
	}

	public static String formattedStringBlackWin() {

		if (MNDisplay.isTablet()==true) return String.format("0%C1", 0x2013);

		return "0-1";
	}

	public static String formattedStringDraw() {

		// 0xbd is the one-half sign, so a draw reads ½–½ on tablets and ½-½ elsewhere.
		if (MNDisplay.isTablet()==true) return String.format("%C%C%C",(char )0xbd,(char )0x2013,(char)0xbd);

		return String.format("%C%C%C",(char)0xbd,'-',(char)0xbd);
	}

	public String formattedStringResult() {
		String s = pgnFieldValue(JNI.PGN_FIELD_RESULT);

		// Only the three finished results are reformatted; "*" and any other value pass through
		// unchanged.
		if (s.equals("")) {
			s = "*";
		} else
		if (s.equals("1-0")) {
			s = formattedStringWhiteWin();
		} else
		if (s.equals("0-1")) {
			s = formattedStringBlackWin();
		} else
		if (s.equals("1/2-1/2")) {
			s = formattedStringDraw();
		}

		return s;
	}
	
	public static String pgnLocalizedFieldName(int f) {
		int array[] = {
			R.string.kLoc_PGN_Event,
			R.string.kLoc_PGN_Site,
			R.string.kLoc_PGN_Date,
			R.string.kLoc_PGN_Round,
			R.string.kLoc_PGN_White,
			R.string.kLoc_PGN_Black,
			R.string.kLoc_PGN_Result,
			R.string.kLoc_PGN_WhiteElo,
			R.string.kLoc_PGN_BlackElo,
			R.string.kLoc_PGN_ECO,
			R.string.kLoc_PGN_FEN
		};

		// The White and Black tags show localized colour names; every other f indexes the array,
		// so it must lie in 0..10.
		if (f == JNI.PGN_FIELD_WHITE) {
			return colorName(0);
		}
		if (f == JNI.PGN_FIELD_BLACK) {
			return colorName(1);
		}
		
		return MNKit.getString(array[f]);
	}

	static public String pgnFieldDefaultValue(int f) {
		return JNI.gameDefaultFieldValue(f);
	}

	public String pgnFieldValue(int f) {
		String s;
		
		s = JNI.gameGetFieldValue(JNI.ourGame(),f);
		if (f == JNI.PGN_FIELD_RESULT) {
			if (s.equals("")) {
				s = "*";
			}
		}
		
		return s;
	}

	public String pgnFieldValueOrDefault(int f) {
		String s = JNI.gameGetFieldValue(JNI.ourGame(),f);
		// An empty value falls back to the native default for that tag.
		if (s.equals("")) s = JNI.gameDefaultFieldValue(f);
		return s;
	}

	public void playMove(long m, boolean tree) {
		// The move is played in the game and legal moves are regenerated. Then the pointer steps
		// over the move, with tree passed through, and is refreshed.
		JNI.gamePlaymove(m);
		JNI.legalMovegen();
		JNI.ptrDoMove(JNI.ourPtr(),m,tree);
		JNI.ptrUpdate(JNI.ourPtr());
	}

	public void capture() {
		copyPosdata();
	}
	
	private List<GameControllerListener> listeners = new ArrayList<GameControllerListener>();
	public void addListener(GameControllerListener listener) {
	    listeners .add(listener);
	}
	public void removeListener(GameControllerListener listener) {
	    listeners.remove(listener);
	}

	/**
	 * The position is copied before any listener runs, and listeners are called in the order they
	 * were added.
	 */
	public void update(Object data) {

		capture();
		
		// inform any observers and update them, too
		for (GameControllerListener listener : listeners) {
			listener.handleGameChanged();
		}
	}
}
