/*
 * Builds request URLs for the game web service, sends them and reports each reply through a
 * callback, and holds the command names, result codes and short JSON keys that requests and
 * replies use. A caller gets the shared instance, turns a command string into a URL with
 * urlWithAction and passes it to doit. doit starts a TGWSConnection whose completion handler shows
 * a warning dialog for conflict statuses 409 and 503 and then calls the callback with a success
 * flag and the raw reply.
 */
package eu.ixnoria.cloud;

import android.app.Activity;
import android.content.DialogInterface;

import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.tjesgamesfrysk.R;

public class TGWS {
	//
	// server stuff
	//
	final public static int API_LEVEL = 12;
	/**
	 * Commands starting with the email or invite names go to this host; every other command goes
	 * to SERVER_AWS.
	 */
	final static public String SERVER_MJN = "www.games-web.example/tgws";
	final static public String SERVER_AWS = "cloud-api.example";

	final static public boolean testServer = false;
	
	public static TGWS _instance = null;
	/**
	 * Builds the shared instance lazily on first call and returns that same object on every later
	 * call.
	 */
	static public TGWS sharedInstance() {
		if(_instance == null)
			_instance = new TGWS();
		return _instance;		
	}
	
	public String urlWithAction(String cmd) {
		String url;
		String server;
		// The check needs the "&" after the command name, so a bare "email" with no parameters
		// goes to SERVER_AWS; "invite&x=1" goes to SERVER_MJN.
		if(NSString.hasPrefix(cmd, CMD_EMAIL + "&") || NSString.hasPrefix(cmd, CMD_INVITE + "&"))
			server = SERVER_MJN;
		else
			server = SERVER_AWS;
		String api = "?api=" + API_LEVEL;
		String action = "&action=";
		
		// Every URL carries the API level first and the command text last, unescaped, so the
		// command's own "&" pairs become further query parameters.
		url = "https://" + server + "/index.php" + api + action + cmd;
		return url;
	}
	/**
	 * Receives success and the raw reply text; success is false whenever the reply is null or the
	 * connection flagged a conflict.
	 */
	public abstract static class Callback {
		public abstract void onResult(boolean success, String res);
	}
	public void doit(final Activity activity, String url, final Callback callback) {
		TGWSConnection tgwsconnection = new TGWSConnection() {
			@Override protected void onPostExecute(String res) {
				// A null reply and a flagged conflict each make the call a failure, even if the
				// reply has text.
				boolean success = res != null;
				success &= !conflict;
				// A conflict with a status other than 409 or 503 shows no dialog but is still
				// reported as failure.
				if(conflict) {
					switch(statusCode) {
					case 409: // conflict
						String title = MNKit.getString(R.string.kLoc_Warning);
						String message = MNKit.getString(R.string.kLoc_AN_Cloud_API);
						UIAlertView alert = new UIAlertView(activity);
						alert.setTitle(title);
						alert.setMessage(message);
						// The button's listener does nothing; the dialog only offers a way to
						// close it.
						alert.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface arg0, int arg1) {
								// do nothing ;-)
							}
						});
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.show();	
						break;
					case 503: // ServiceUnavailable
						title = MNKit.getString(R.string.kLoc_Warning);
						message = MNKit.getString(R.string.kLoc_Cloud_API_maintenance);
						alert = new UIAlertView(activity);
						alert.setTitle(title);
						alert.setMessage(message);
						alert.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface arg0, int arg1) {
								// do nothing ;-)
							}
						});
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.show();	
						break;
					}
				}
				// Runs after any dialog is shown, without waiting for it to be dismissed, so the
				// caller hears the result on every path.
				callback.onResult(success, res);
			}
		};
		// The reply arrives later in onPostExecute; doit itself returns at once.
		tgwsconnection.execute(url);
			
	}
	
	//
	// json
	//
	public final static String TIME_FORMAT 					= "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Command names are placed after "action=" by urlWithAction; callers append their own
	 * "&name=value" parameters.
	 */
	public final static String CMD_SIGNUP 					= "signup";
	public final static String CMD_AUTHENTICATE 			= "authenticate";
	public final static String CMD_CONFIRM_SIGNUP 			= "confirm_signup";
	public final static String CMD_POLL 					= "poll";
	
	public final static String CMD_GET_ACCOUNT 				= "get_account";
	public final static String CMD_GET_PROFILE 				= "get_profile";
	public final static String CMD_GET_FRIENDS 				= "get_friends";
	public final static String CMD_ADD_FRIEND 				= "add_friend";
	public final static String CMD_REMOVE_FRIEND 			= "remove_friend";
	public final static String CMD_LIST_ACCOUNTS 			= "list_accounts";
	public final static String CMD_FIND_EMAIL 				= "find_email";
	
	public final static String CMD_ADD_CHAT 				= "add_chat";
	public final static String CMD_GET_CHAT 				= "get_chat";
	public final static String CMD_READ_CHAT 				= "read_chat";

	public final static String CMD_CREATE_CHALLENGE 		= "create_challenge";
	public final static String CMD_REMOVE_CHALLENGE 		= "remove_challenge";
	public final static String CMD_ACCEPT_CHALLENGE 		= "accept_challenge";
	public final static String CMD_DECLINE_CHALLENGE 		= "decline_challenge";

	public final static String CMD_CREATE_GAME 				= "create_game";
	public final static String CMD_GAME 					= "game";
	public final static String CMD_ACK_FINISH 				= "ack_finish";
	public final static String CMD_FINISH_GAME 				= "finish_game";
	public final static String CMD_GET_REQUESTS 			= "get_requests";
	public final static String CMD_REQUEST_GAME 			= "request_game";
	public final static String CMD_TAKE_REQUEST 			= "take_request";
	public final static String CMD_UNREQUEST_GAME 			= "unrequest_game";

	public final static String CMD_PLAY_MOVE 				= "play_move";
	public final static String CMD_PLAY_MOVE2 				= "play_move2";

	public final static String CMD_STATE 					= "state";
	public final static String CMD_EMAIL 					= "email";
	public final static String CMD_INVITE 					= "invite";
	public final static String CMD_OFFER_DRAW 				= "offer_draw";
	public final static String CMD_DECLINE_DRAW 			= "decline_draw";

	//
	// device-stuff
	//
	public final static String CMD_REGISTER_DEVICE 			= "register_device";
	public final static String CMD_USER_DEVICES 			= "user_devices";
	public final static String CMD_ARCHIVE_USER 			= "archive_user";
	//
	// notifications stuff
	//
	public final static String CMD_RELEASE 					= "release";
	
	
	/**
	 * Numeric result codes from 0 to 14 that a reply can carry.
	 */
	public final static int RES_SUCCESS 					= 0;
	public final static int RES_FAILURE 					= 1;
	public final static int RES_USERNAME_ALREADY_EXISTS 	= 2;
	public final static int RES_EMAIL_ALREADY_EXISTS 		= 3;
	public final static int RES_USERNAME_DOES_NOT_EXIST 	= 4;
	public final static int RES_PASSWORD_INCORRECT 			= 5;
	public final static int RES_FIRST_LOGIN 				= 6;
	public final static int RES_TOKEN_ALREADY_REGISTERED 	= 7;
	public final static int RES_EMAIL_NOT_FOUND 			= 8;
	public final static int RES_NEW_RANDOM_GAME 			= 9;
	public final static int RES_NEW_PENDING_GAME 			= 10;
	public final static int RES_GAME_NOT_FOUND 				= 11;
	public final static int RES_GAME_ALREADY_ACCEPTED 		= 12;
	public final static int RES_WRONG_CNTR 					= 13;
	public final static int RES_ACCOUNT_CORRUPT 			= 14;
	
	/**
	 * Platform ids are not in name order: Apple sandbox is 2, Apple 3 and BlackBerry 4.
	 */
	public final static int PLATFORM_ANDROID 				= 1;
	public final static int PLATFORM_BLACKBERRY 			= 4;
	public final static int PLATFORM_APPLE_SANDBOX 			= 2;
	public final static int PLATFORM_APPLE 					= 3;
	
	
	public final static String ID 							= "id";
	/**
	 * Shares the key "p" with PASSWORD, so one JSON object cannot hold both under their own names.
	 */
	public final static String PLATFORM 					= "p";
	public final static String TOKEN 						= "t";
	public final static String ARN 							= "a";
	
	/**
	 * Same key string as TOKEN, so a timestamp and a token cannot sit in the same object.
	 */
	public final static String TIMESTAMP 					= "t";
	
	public final static String SPEL 						= "spel";
	// account
	public final static String USERNAME 					= "u";
	public final static String PASSWORD 					= "p";
	public final static String EMAIL 						= "e";
	/**
	 * Same key as RESULT; which one a reader means depends on the object being read.
	 */
	public final static String RATING 						= "r";
	public final static String BYEAR 						= "b";
	public final static String ADMIN 						= "a";
	/**
	 * The user list reads this key as text and parses it to an int; 1 means online.
	 */
	public final static String ONLINE 						= "on";
	//
	public final static String CHAT							= "chat";
	public final static String TEXT 						= "text";
	public final static String FROM 						= "from";
	
	public static final String NCHAT1 						= "nc1";
	public static final String NCHAT2 						= "nc2";
	public static final String NCHAT 						= "nc";
	
	// game = account + chat
	public final static String STATE 						= "s";
	public final static String OPPONENT 					= "o";
	public final static String COLOR 						= "col";
	public final static String RATED 						= "ra";
	public final static String MOVES 						= "m";
	public final static String INDEX 						= "i";
	
	public final static String WIDTH 						= "w";
	public final static String HEIGHT 						= "h";

	public final static String TIMECONTROL 					= "tc";

	public final static String RATING1OLD 					= "r1o";
	public final static String RATING1NEW 					= "r1n";
	public final static String RATING2OLD 					= "r2o";
	public final static String RATING2NEW 					= "r2n";
	public final static String RD 							= "rd";
	public final static String RESULT 						= "r";
	public final static String REF 							= "re";
	
	public final static String TIME1 						= "t1";
	public final static String TIME2 						= "t2";
	public final static String FEN 							= "fe";
	public final static String MOVES_CNTR 					= "mx";
	public final static String CHAT_CNTR 					= "cx";

	public final static String PTA 							= "pta";
	
	/**
	 * Game states from 0 to 4 in the order pending, challenge, playing, finishing, finished.
	 */
	public final static int STATE_PENDING 					= 0;
	public final static int STATE_CHALLENGE 				= 1;
	public final static int STATE_PLAYING 					= 2;
	public final static int STATE_FINISHING 				= 3;
	public final static int STATE_FINISHED 					= 4;
	
	//
	// game result
	//
	public static final int RESULT_UNDEFINED 				= 0;
	/**
	 * Result values 1 to 3 name the winner or a draw; 0 means no result yet.
	 */
	public static final int RESULT_WHITE_WON 				= 1;
	public static final int RESULT_BLACK_WON 				= 2;
	public static final int RESULT_DRAWN 					= 3;

	//
	// game refs
	//
	public static final int REF_WHITE 						= 1;
	public static final int REF_BLACK 						= 2;
	
	// user
	public final static String NUMWINS 						= "n+";
	/**
	 * Wins, losses and draws use "n" followed by a sign character as their keys.
	 */
	public final static String NUMLOSSES 					= "n-";
	public final static String NUMDRAWS 					= "n=";
	public final static String FRIENDS 						= "f";
	
	public final static String PLY 							= "ply";
	public final static String SIDE 						= "side";
	
	public final static String PSTATE 						= "ps";

	public final static String PLAYER1 						= "p1";
	public final static String PLAYER2 						= "p2";
	
	/**
	 * Player-state values 0 to 9; the later ones record how a game was ended, such as resignation,
	 * accepted draw or flag claim.
	 */
	public final static int PSTATE_MOVE 					= 0;
	public final static int PSTATE_DRAW_OFFER 				= 1;
	public final static int PSTATE_UNKNOWN 					= 2;
	public final static int PSTATE_DECLINED 				= 3;
	public final static int PSTATE_ABORTED 					= 4;
	public final static int PSTATE_RESIGNED 				= 5;
	public final static int PSTATE_DRAW_ACCEPTED 			= 6;
	public final static int PSTATE_FLAG_CLAIMED 			= 7;
	public final static int PSTATE_LEGAL_WIN 				= 8;
	public final static int PSTATE_LEGAL_DRAW 				= 9;

	/**
	 * Same key "f" as FRIENDS, so the two cannot share one JSON object.
	 */
	public final static String FAST 						= "f";
	
}
