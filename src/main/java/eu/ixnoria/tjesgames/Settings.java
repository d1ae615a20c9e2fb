/*
 * Keeps the app's preferences in static fields that other classes read and write directly. The
 * static block and defaultSettings give them starting values, and defaultSettings also pushes
 * default clock, player and variant values into GameController and the native JNI layer.
 * saveSettings and loadSettings move the fields and the JNI-held clock values to and from the
 * default SharedPreferences under matching keys, and loading also spots a version change.
 * saveState and loadState pair the GameController game state with the three app42 strings, which
 * the settings pair never touches.
 */
package eu.ixnoria.tjesgames;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.tjesgamesfrysk.JNI;

@SuppressWarnings("unused")
public class Settings {
	public static String			TAG;
	/**
	 * Kept as an int rather than a boolean: SettingsViewController installs its crash handler only
	 * when this equals 1, and any other value clears the handler.
	 */
	public static int 				allowCrashReports;
	public static boolean			useSound;
	public static int				playingStrength;
	public static boolean			showCoordinates;
	public static boolean			showFileRankIndicator;
	public static boolean			showLegalMoves;
	public static boolean			useSmartMove;
	public static boolean			fastAnimation;
	public static boolean			showLastMove;
	public static boolean			flip;
	public static int				piecesFont;
	public static final int			ORIENTATION_STANDARD		= 0;
	public static final int			ORIENTATION_SIDEBYSIDE		= 1;
	public static final int			ORIENTATION_OPPOSITE		= 2;
	public static final int			ORIENTATION_SYMMETRICAL		= 3;
	/**
	 * Set here only by the static block and defaultSettings; neither saveSettings nor loadSettings
	 * stores it.
	 */
	public static int				piecesOrientation;
	public static int				chess960Nr;
	public static int				chess256Nr;
	/**
	 * The three app42 strings have no value in the static block, so they stay null until
	 * defaultSettings or loadState assigns them.
	 */
	public static String			app42token;
	public static String			app42arn;
	public static String			app42username;
	
	static {
		// Gives the same field values as defaultSettings but changes nothing outside this class.
		TAG = "Tjesgames";
		allowCrashReports = 0;
		useSound = true;
		playingStrength = 0;
		showCoordinates = false;
		showFileRankIndicator = false;
		showLegalMoves = true;
		useSmartMove = false;
		fastAnimation = false;
		showLastMove = false;
		flip = false;
		piecesFont = 0;
		piecesOrientation = 0;
	}
	
	/**
	 * Leaves piecesFont as it is, unlike the other display fields.
	 */
	public static void defaultSettings() {
		Settings.allowCrashReports = 0;
		Settings.useSound = true;
		Settings.playingStrength = 0;
		Settings.showCoordinates = false;
		Settings.showFileRankIndicator = false;
		Settings.showLegalMoves = true;
		Settings.useSmartMove = false;
		Settings.fastAnimation = false;
		Settings.showLastMove = false;
		Settings.flip = false;
		Settings.piecesOrientation = ORIENTATION_STANDARD;
		
		/* game settings */
		GameController.clockType = JNI.CLOCK_STANDARD;
		GameController.isAdvancedClock = false;
		// Both sides get the same initial time and a zero increment, so the default clock is
		// symmetric.
		JNI.timeInitSet(0, 180000);
		JNI.timeInitSet(1, 180000);
		JNI.timeIncSet(0, 0);
		JNI.timeIncSet(1, 0);
		JNI.useClockSet(false);
		
		/* new game */
		JNI.gameClockSetType(GameController.clockType);
		// The running game clock is set apart from the configured initial time above; both get the
		// same value here.
		JNI.gameClockSetTime(0, 180000);
		JNI.gameClockSetTime(1, 180000);
		// One player plus the human-versus-computer call gives a game against the engine.
		GameController.players = 1;
		JNI.setPlayerTypeHumanComputer();
		JNI.variantSet(JNI.VARIANT_TRADITIONAL);
		Settings.app42token = "";
		Settings.app42arn = "";
		Settings.app42username = "";
	}
	
	/**
	 * Keys must match those read in loadSettings. Clock values are read from JNI rather than from
	 * Java fields, so they reflect the native state at the moment of saving.
	 */
	public static void saveSettings(Context context) {
		SharedPreferences 	prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		PackageInfo 		packageinfo = null;
		
        try {
        	packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String 			softwareVersion = packageinfo.versionName;
        // Stored so the next loadSettings can compare it with the installed version.
        editor.putString("softwareVersion", softwareVersion);

		editor.putInt("allowCrashReports", Settings.allowCrashReports);
		editor.putBoolean("useSound", Settings.useSound);
		editor.putInt("playingStrength", Settings.playingStrength);
		editor.putBoolean("showCoordinates", Settings.showCoordinates);
		editor.putBoolean("showFileRankIndicator", Settings.showFileRankIndicator);
		editor.putBoolean("showLegalMoves", Settings.showLegalMoves);
		editor.putBoolean("useSmartMove", Settings.useSmartMove);
		editor.putBoolean("fastAnimation", Settings.fastAnimation);
		editor.putBoolean("showLastMove", Settings.showLastMove);
		editor.putBoolean("flip", Settings.flip);

        /* game settings */
		editor.putInt("clockType", GameController.clockType);
		editor.putBoolean("isAdvancedClock", GameController.isAdvancedClock);
		editor.putInt("whiteTimePerGame", JNI.timeInitGet(0));
		editor.putInt("blackTimePerGame", JNI.timeInitGet(1));
		editor.putInt("whiteIncPerMove", JNI.timeIncGet(0));
		editor.putInt("blackIncPerMove", JNI.timeIncGet(1));
		editor.putInt("time_move", JNI.timeMoveGet());
		editor.putBoolean("useClock", JNI.useClockGet());
		// Saves the clock's current times as well as the configured per-game times.
		editor.putInt("timeWhite", JNI.gameClockGetTime(0));
		editor.putInt("timeBlack", JNI.gameClockGetTime(1));
		editor.putInt("variant", JNI.variantGet());
		editor.putInt("piecesFont", Settings.piecesFont);
        
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
	}
	
	/**
	 * Call order matters: StrengthModel.count must already work, and the JNI getters used as
	 * defaults return whatever the native layer holds before loading.
	 */
	public static void loadSettings(Context context) {
		SharedPreferences 	prefs = PreferenceManager.getDefaultSharedPreferences(context);
		PackageInfo 		packageinfo = null;
		
        try {
        	packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String 			softwareVersion = packageinfo.versionName;
        // With nothing stored this falls back to "1.0", so a first run of any version named
        // otherwise also sets doShowNewFeatures.
        String			lastSoftwareVersion = prefs.getString("softwareVersion", "1.0");
        if (!NSString.isEqualToString(softwareVersion, lastSoftwareVersion)) {		// if it is a new version
        	Log.v("Tjesgames", "last version:"+lastSoftwareVersion);
        	Log.v("Tjesgames", "new version:"+softwareVersion);
        	Global.doShowNewFeatures = true;
        }

        Settings.allowCrashReports = prefs.getInt("allowCrashReports", 0);
		Settings.useSound = prefs.getBoolean("useSound", true);
		Settings.playingStrength = prefs.getInt("playingStrength", 0);
		// Only the upper bound is tested; for example, count() of 5 and a stored 7 gives level 0.
		if (Settings.playingStrength >= StrengthModel.count())	// stored level is out of range
        	Settings.playingStrength = 0;
		// Runs after the clamp; the view controller also calls it right after changing
		// playingStrength.
		StrengthModel.setValue();
		Settings.showCoordinates = prefs.getBoolean("showCoordinates", false);
		Settings.showFileRankIndicator = prefs.getBoolean("showFileRankIndicator", false);
		Settings.showLegalMoves = prefs.getBoolean("showLegalMoves", true);
		Settings.useSmartMove = prefs.getBoolean("useSmartMove", false);
		Settings.fastAnimation = prefs.getBoolean("fastAnimation", false);
		Settings.showLastMove = prefs.getBoolean("showLastMove", false);
		Settings.flip = prefs.getBoolean("flip", false);

        /* game settings */
		GameController.clockType = prefs.getInt("clockType", JNI.CLOCK_STANDARD);
		GameController.isAdvancedClock = prefs.getBoolean("isAdvancedClock", false);
		
		// Each default is the current JNI value, so a missing key writes back what the native side
		// already holds and leaves it unchanged.
		JNI.timeInitSet(0, prefs.getInt("whiteTimePerGame", JNI.timeInitGet(0)));
		JNI.timeInitSet(1, prefs.getInt("blackTimePerGame", JNI.timeInitGet(1)));
		JNI.timeIncSet(0, prefs.getInt("whiteIncPerMove", JNI.timeIncGet(0)));
		JNI.timeIncSet(1, prefs.getInt("blackIncPerMove", JNI.timeIncGet(1)));
		JNI.timeMoveSet(prefs.getInt("time_move", JNI.timeMoveGet()));
		// Unlike the neighbouring clock values, a missing key here turns the clock off rather than
		// keeping the JNI value.
		JNI.useClockSet(prefs.getBoolean("useClock", false));

		// set default values for a new game
		JNI.gameClockSetType(GameController.clockType);
		// The clock type loaded above is applied before the times.
		JNI.gameClockSetTime(0, prefs.getInt("timeWhite", JNI.gameClockGetTime(0)));
		JNI.gameClockSetTime(1, prefs.getInt("timeBlack", JNI.gameClockGetTime(1)));

		JNI.variantSet(prefs.getInt("variant", JNI.VARIANT_TRADITIONAL));
		// Restored here even though defaultSettings never resets it.
		Settings.piecesFont = prefs.getInt("piecesFont", 0);
	}

	/**
	 * The game state is saved first, then the app42 strings are committed on their own, apart from
	 * saveSettings.
	 */
	public static void saveState(Context context) {
		/* game state */
		GameController.saveStateGame();
		/* app settings */
		SharedPreferences 	prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("app42token", Settings.app42token);
		editor.putString("app42arn", Settings.app42arn);
		editor.putString("app42username", Settings.app42username);
		editor.commit();
	}

	/**
	 * Missing keys give empty strings, so the app42 fields are never null after this.
	 */
	public static void loadState(Context context) {
		/* game state */
		GameController.loadStateGame();
		/* app settings */
		SharedPreferences 	prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Settings.app42token = prefs.getString("app42token", "");
		Settings.app42arn = prefs.getString("app42arn", "");
		Settings.app42username = prefs.getString("app42username", "");
	}
}
