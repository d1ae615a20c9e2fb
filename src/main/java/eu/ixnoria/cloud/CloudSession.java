/*
 * Keeps one process-wide session for an online two-player board game: the signed-in user's profile
 * and friends, the game lists sorted by status, and a flattened copy of the selected game. The
 * selected game is a JSON dictionary inside gamesArray. setGameIndex or setGameDict picks it, and
 * update_values copies its short keys into fields. Each tgws_* mutator then changes a field and
 * writes the same value back under its key, so the fields and the dictionary stay in step. Push
 * messages go out by asking TGWS for the recipient's devices and posting to each through AWS on
 * background tasks. Device registration stores the token and endpoint with TGWS, and saveGame
 * appends the engine's current game to a file.
 */
package eu.ixnoria.cloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

import eu.ixnoria.aws.AwsDeviceRegistrationService;
import eu.ixnoria.aws.AwsPushNotificationService;
import eu.ixnoria.google.gcm.GoogleDeviceTokenService;
import eu.ixnoria.lib.foundation.NSArray;
import eu.ixnoria.lib.foundation.NSData;
import eu.ixnoria.lib.foundation.NSDate;
import eu.ixnoria.lib.foundation.NSDateFormatter;
import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.tjesgames.GameController;
import eu.ixnoria.tjesgames.Global;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through sharedInstance. It is also the GCM registration callback, so a token
 * that arrives late still reaches storeTokenAws.
 */
public class CloudSession implements GoogleDeviceTokenService.Callback 
{
    private  static CloudSession mInstance      = null;
 
    /**
     * Checked by weMayStartNewGame against gamesArray.length() - 1, because slot 0 of gamesArray
     * is not a game.
     */
    public static final int CLOUD_PLAY_GAME_LIMIT     = 20;

    private  byte deviceTokenServiceCallback;

    // session variables   
    public   JSONObject mProfileDict;     
    /**
     * Filled from the profile's "f" string split on '#'. It is null until setProfileDict runs, so
     * isFriend needs that call first.
     */
    public   ArrayList<String> friendsArray;
    public   boolean isAdmin;
    public   boolean mayClaimFlag;
    public   String  opponent;              // opponent

    private  NSDateFormatter dateFormatter  = new NSDateFormatter();
    
    // game variables
    private  int mGameIndex;
    /**
     * The selected game's dictionary. Every tgws_* mutator writes into this same object, which is
     * also the one stored in gamesArray, so edits show up in the list without copying.
     */
    private  JSONObject mGameDict;
    public   NSDate stateTimestamp;
    /**
     * Reset to the current time whenever a game is loaded (update_values) or its clocks are set
     * (tgws_set_time).
     */
    public   NSDate gameTimestamp;
    
    // game variables 
    public   int game_id;
    public   boolean isFast;
    public   boolean isLesson;
    public   boolean showReason;       
    private  int rated;          
    private  int state;                     // state of the game
    private  int pstate;
    private  int result;       
    private  int time1, time2;      
    private  int ply;
    private  String moves;     
    private  int moves_cntr;
    private  int side;
    private  int pta;                       // player to act: 0: player 1, 1: player 2
    private  String chat;                   // the actual chat
    private  int chat_cntr;

    // session/games variables 
    public   JSONArray ourTurnArray;
    public   JSONArray theirTurnArray;
    public   JSONArray theirChallengeArray;
    public   JSONArray ourChallengeArray;
    public   JSONArray finishingArray;
    public   JSONArray finishedArray;
    public   JSONArray gamesArray;
    public   JSONArray fastArray;
    public   JSONArray pendingArray;
    public   String    username;
      
    /**
     * Private so the only instance comes from sharedInstance. The date pattern uses a 24-hour
     * clock.
     */
    private CloudSession() 
    {
        dateFormatter.setDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static CloudSession sharedInstance() 
    {
        if (mInstance == null) {
            mInstance = new CloudSession();
        }
        return mInstance;
    }
    
    /**
     * An "a" value of exactly 1 marks an admin; any other value, or a missing key read by MNJSON,
     * leaves isAdmin false.
     */
    public void setProfileDict(JSONObject dict)
    {
        mProfileDict = dict;
        isAdmin      = MNJSON.intForKey(dict, "a") == 1;
        friendsArray = arrayFromString(MNJSON.stringForKey(dict, "f"));
    }
    
    public void setGameIndex(int index)
    {
    	// The list index is shifted by one because gamesArray slot 0 holds no game. For example,
    	// setGameIndex(0) reads gamesArray[1], and setGameDict then stores "i" = 0 back in it.
    	mGameIndex = index + 1;
        JSONObject dict = MNJSON.objectAtIndex(gamesArray,  mGameIndex);
        setGameDict(dict);
    }

    public void setGameDict(JSONObject dict) 
    {
    	 // Stamps the dictionary with its zero-based list index before storing it. A JSONException
    	 // is ignored, so the dictionary is still stored and loaded without "i".
    	 try {
			dict.put("i", mGameIndex - 1);
		} catch (JSONException e) {
			
		}
         mGameDict = dict;
         
         // The dictionary goes back into the same slot before update_values reloads every field
         // from it. A caller that passes a new dictionary replaces the list entry too.
         MNJSON.setObjectAtIndex(gamesArray, mGameDict, mGameIndex);
         update_values();
    }

    public int rated()       { return rated; }
    public int state()       { return state; }
    public int pstate()      { return pstate; }
    public int result()      { return result; }
    public int time1()       { return time1; }
    public int time2()       { return time2; }
    public int ply()         { return ply; }
    public String moves()    { return moves; }
    public int moves_cntr()  { return moves_cntr; }
    public int side()        { return side; }
    public int pta()         { return pta; }
    public String chat()     { return chat; }
    public int chat_cntr()   { return chat_cntr; }

    /**
     * Called after tgws_finish_game has set STATE_FINISHING. It only advances the state and leaves
     * the counters and pta alone.
     */
    public void tgws_ack_finish() 
    {
        final JSONObject dict = mGameDict;
        
        state = TGWS.STATE_FINISHED;
        MNJSON.addKeyValue(dict, "s", state);
    }

    public void tgws_set_time(int _time1, int _time2) 
    {
        gameTimestamp = NSDate.date();
        
        final JSONObject dict = mGameDict;

        time1 = _time1;
        MNJSON.addKeyValue(dict, "t1", time1);

        time2 = _time2;
        MNJSON.addKeyValue(dict, "t2", time2);
    }

    /**
     * Records one move and hands the turn over. For example, with moves "#a1", ply 4, side 0 and
     * move "b2", the result is moves "#a1#b2", ply 5, side 1, pta 1. Every step writes its key so
     * a later upload of the dictionary carries all the changes.
     */
    public void tgws_play_move(String _move) 
    {
        final JSONObject dict = mGameDict;

        pstate = TGWS.PSTATE_MOVE;
        MNJSON.addKeyValue(dict, "ps", pstate);

        ply++;
        MNJSON.addKeyValue(dict, "ply", ply);

        moves += "#" + _move;
        MNJSON.addKeyValue(dict, "m", moves);

        moves_cntr++;
        MNJSON.addKeyValue(dict, "mx", moves_cntr);

        // side flips between 0 and 1, and pta follows it, so after our move the player to act is
        // the opponent.
        side = 1 - side;
        MNJSON.addKeyValue(dict, "side", side);

        pta = side;
        MNJSON.addKeyValue(dict, "pta", pta);
    }

    /**
     * Bumps "mx" but not ply or side. "mx" therefore counts every action (moves, draw offers,
     * finishes), while ply counts moves only.
     */
    public void tgws_offer_draw() 
    {
        final JSONObject dict = mGameDict;

        pstate = TGWS.PSTATE_DRAW_OFFER;
        MNJSON.addKeyValue(dict, "ps", pstate);

        moves_cntr++;
        MNJSON.addKeyValue(dict, "mx", moves_cntr);
    }

    /**
     * Puts the game into STATE_FINISHING with the given result. It hands pta to the other colour,
     * 1 - ourColor(), so the opponent is the one to act next.
     */
    public void tgws_finish_game(int _result) 
    {
        final JSONObject dict = mGameDict;

        state = TGWS.STATE_FINISHING;
        MNJSON.addKeyValue(dict, "s", state);
         
        result = _result;
        MNJSON.addKeyValue(dict, "r", result);

        moves_cntr++;
        MNJSON.addKeyValue(dict, "mx", moves_cntr);

        pta = 1 - ourColor();
        MNJSON.addKeyValue(dict, "pta", pta);
    }

    /**
     * Replaces the chat text and its counter outright with the values given, unlike
     * tgws_chat_sent, which appends.
     */
    public void tgws_chat_cntr(String _chat, int _chat_cntr) 
    {
        final JSONObject dict = mGameDict;

        this.chat = _chat;
        MNJSON.addKeyValue(dict, "chat", chat);

        this.chat_cntr = _chat_cntr;
        MNJSON.addKeyValue(dict, "cx", chat_cntr);
    }

    public void tgws_chat_sent(JSONObject line) 
    {
        final JSONObject dict = mGameDict;

        // chat holds a JSON array serialised as a string. It is parsed, the new line is appended,
        // and it is stored back as a string, then "cx" counts the added line.
        chat = MNJSON.arrayFromString(chat).put(line).toString();
        MNJSON.addKeyValue(dict, "chat", chat);

        chat_cntr++;
        MNJSON.addKeyValue(dict, "cx", chat_cntr);
    }

    public boolean isFriend(String username) 
    {
        return friendsArray.contains(username);
    }

    /**
     * Returns 0 when our username equals player 1 ("p1"). Any other case returns 1, including when
     * the username matches neither player.
     */
    public  int ourColor() 
    {
        final String player1 = MNJSON.stringForKey(mGameDict, "p1");

        return NSString.isEqualToString(player1, username) ? 0 : 1;
    }

    /**
     * Reads the state straight from the dictionary rather than the state field, then compares our
     * colour with side. For example, a playing game with side 1 and us as player 2 gives true.
     */
    public  boolean weMayMove() 
    {
        boolean we = false;
        
        final int state = MNJSON.intForKey(mGameDict, "s");
        if (state == TGWS.STATE_PLAYING) {
            final int ourColor = CloudSession.sharedInstance().ourColor();
            we = ourColor == side;
        }
        return we;
    }

    /**
     * Ratings are stored in tenths. For example, "r1n" = 15234 gives Math.round(1523.4) = 1523,
     * and the long result is cast to int.
     */
    public  int rating() 
    {
    	int rating;
    	final JSONObject dict = mGameDict;
    	
        if (ourColor() == 0)
            rating = MNJSON.intForKey(dict, "r1n");
        else
            rating = MNJSON.intForKey(dict, "r2n");

        return (int)Math.round(rating / 10.);
    }

    /**
     * The change from old to new rating, also in tenths. For example, 15220 to 15205 gives -15,
     * and Math.round(-1.5) is -1 because Math.round rounds halves upward.
     */
    public  int ratingDiff() 
    {
    	int _old, _new;
    	final JSONObject dict = mGameDict;

        if (ourColor() == 0) {
            _old = MNJSON.intForKey(dict, "r1o");
            _new = MNJSON.intForKey(dict, "r1n");
        } else {
            _old = MNJSON.intForKey(dict, "r2o");
            _new = MNJSON.intForKey(dict, "r2n");
        }
        
        int diff = _new - _old;
        return (int)Math.round(diff / 10.);
    }

    public boolean weMayStartNewGame() 
    {
        // The username "adminplayer" bypasses the limit. Otherwise, with 21 entries in gamesArray
        // (20 games) the test is 20 < 20, which is false, so a new game is refused.
        return NSString.isEqualToString(username, "adminplayer") || gamesArray.length() - 1 < CLOUD_PLAY_GAME_LIMIT;
    }

    public void warnGameLimitReached(Activity activity) 
    {
        final String title = MNKit.getString(R.string.kLoc_Game_limit_title);
        final String message = MNKit.getString(R.string.kLoc_Game_limit_message);
        
        UIAlertView alert = new UIAlertView(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        // The Dismiss listener is empty; the dialog closes and nothing else happens.
        alert.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}});  
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        
        alert.show();              
    }

    public void registerForNotifications(Activity activity) 
    {
        // A token saved by an earlier GCM registration skips GCM and goes straight to AWS. An
        // empty token starts GCM registration, which reports back through onGCMRegistration.
        if (!Settings.app42token.equals("")) {
        	storeTokenAws(activity, sharedInstance().username, Settings.app42token);
        } else {
            GoogleDeviceTokenService.register(activity, "YOUR_GCM_SENDER_ID", this);
        }
    }

    public void sendPush_toUser(final String message, String toUsername) 
    {
    	TGWS tgws = TGWS.sharedInstance();
        // Asks TGWS for every registered device of the recipient; the action string carries the
        // username as given.
        final String url = tgws.urlWithAction("user_devices&spel=4&username=" + toUsername);
       
        tgws.doit(null, url, new TGWS.Callback() {
	        public void onResult(boolean succes, String response) {
	            // A failed lookup ends quietly, so no push is sent and the caller is not told.
	            if (!succes) {
	                return;
	            }
	            JSONArray array = MNJSON.arrayFromString(response);
	            
	            for (int i = 0; i < array.length(); i ++) {
	                final JSONObject dct = MNJSON.objectAtIndex(array, i);
	                final int platform   = MNJSON.intForKey(dct, "p");
	                final String token   = MNJSON.stringForKey(dct, "t");
	                final String arn     = MNJSON.stringForKey(dct, "a");
     
	                Log.v("Tjesgames", platform + " " + token + " " + arn);

             	    // Apple and BlackBerry devices are skipped; every other device returned gets
             	    // its own push.
             	    if (platform == TGWS.PLATFORM_APPLE || platform == TGWS.PLATFORM_BLACKBERRY)
                        continue;

                    // AWS push
                    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... arg0) {
                            try {
                                AwsPushNotificationService.sendPushMessageToUser(platform, token, arn, message);
                            } catch (IOException e) { }
                            return true;
                        }
                    };
                    task.execute(null, null, null);
                }
	        }
        });
    }

    //===========================================================
	//    private
	//===========================================================

    private void update_values() 
    {
        // Loads every game field from the selected dictionary, using the same short keys that the
        // tgws_* mutators write back.
        gameTimestamp  = NSDate.date();
        
        final JSONObject dict = mGameDict;

        game_id        = MNJSON.intForKey(dict, "id");
        isFast         = MNJSON.intForKey(dict, "f") == 1;
        rated          = MNJSON.intForKey(dict, "ra");
        state          = MNJSON.intForKey(dict, "s");
        pstate         = MNJSON.intForKey(dict, "ps");
        result         = MNJSON.intForKey(dict, "r");
        time1          = MNJSON.intForKey(dict, "t1");
        time2          = MNJSON.intForKey(dict, "t2");
        ply            = MNJSON.intForKey(dict, "ply");
        moves          = MNJSON.stringForKey(dict, "m");
        moves_cntr     = MNJSON.intForKey(dict, "mx");
        side           = MNJSON.intForKey(dict, "side");
        pta            = MNJSON.intForKey(dict, "pta");
        chat           = MNJSON.stringForKey(dict, "chat");
        chat_cntr      = MNJSON.intForKey(dict, "cx");
    }

	/**
	 * Runs on a background thread: registers the token with SNS, reads the endpoint ARN it
	 * produced, then records both with TGWS. SNS gets the username passed in, while TGWS gets the
	 * session's current username.
	 */
	private void storeTokenAws(final Activity activity, final String username, final String token) 
	{
	    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
	        @Override
	        protected Object doInBackground(Object... arg0) 
	        {
	            // Register with SNS and get endpoint arn
	            AwsDeviceRegistrationService reg = new AwsDeviceRegistrationService();
	            reg.registerWithSNS(activity, username, token);
	            String arn = reg.retrieveEndpointArn();
	           
	            // Store token and arn in TGWS
	            storeTokenTgws(activity, CloudSession.sharedInstance().username, token, arn);
	          
	            return true;
	        }
	    };
	    task.execute(null, null, null);
	}

	private void storeTokenTgws(Activity activity, final String username, final String token, final String arn) 
	{
		// The screen size in pixels comes from the default display and is sent along with the
		// device registration.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int width = size.x;
		final int height = size.y;

	    TGWS tgws = TGWS.sharedInstance();
		final String url = tgws.urlWithAction("register_device&spel=4&username=" + username + "&platform=" + TGWS.PLATFORM_ANDROID + "&token=" + token + "&arn=" + arn + "&width=" + width + "&height=" + height);
	    tgws.doit(activity, url, new TGWS.Callback() {
	        public void onResult(boolean succes, String response) {
	            if (!succes) {
	                return;
	            }
	            // The reply's "retval" is parsed, but every value, success included, leads to no
	            // further action.
	            int retval = MNJSON.intForKey(MNJSON.objectFromString(response), "retval");
	            switch (retval) {
	            case TGWS.RES_SUCCESS:
	                break;
	            default:
	                break;
	            }
	        }
	    });
	}

    //===========================================================
    //    notifications
    //===========================================================

	public void sendChallengeNotificationToUser(String toUsername)
	{
		// Each notification fills a localized template with our own username as the sender.
		// toUsername only selects whose devices receive it.
		final Formatter formatter = new Formatter();
		// Our username is formatted into the message, and toUsername names the recipient whose
		// devices are looked up.
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_New_challenge), username).toString();
		formatter.close();
		
        sendPush_toUser(str, toUsername);
	}

	/**
	 * Same pattern as the other notifications, differing only in the template resource used.
	 */
	public void sendChallengeAcceptedNotificationToUser(String toUsername)
	{
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_Challenge_accepted), username).toString();
		formatter.close();
		
		sendPush_toUser(str, toUsername);
	}
	
	public void sendChallengeDeclinedNotificationToUser(String toUsername)
	{
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_Challenge_declined), username).toString();
		formatter.close();
		
		sendPush_toUser(str, toUsername);
	}
	
	public void sendGameStartNotificationToUser(String toUsername)
	{
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_New_game), username).toString();
		formatter.close();
		
		sendPush_toUser(str, toUsername);
	}
 
	public void sendMoveNotification_toUser(String move, String toUsername)
	{
		final Formatter formatter = new Formatter();
		// This template takes two arguments in order: the move text first, then our username.
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_New_move), move, username).toString();
		formatter.close();
		
        sendPush_toUser(str, toUsername);
	}
    
	public void sendDrawOfferNotificationToUser(String toUsername)
    {
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_Draw_offer), username).toString();
		formatter.close();
		
        sendPush_toUser(str, toUsername);
	}
    
	public void sendChatNotificationToUser(String toUsername)
    {
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_New_chat), username).toString();
		formatter.close();

		sendPush_toUser(str, toUsername);
	}
    
	public void sendAbortNotificationToUser(String toUsername)
    {
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_Abort), username).toString();
		formatter.close();

		sendPush_toUser(str, toUsername);
	}

	public void sendResignNotificationToUser(String toUsername)
    {
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_Resign), username).toString();
		formatter.close();

		sendPush_toUser(str, toUsername);
	}
    
	public void sendFlagNotificationToUser(String toUsername)
    {
		final Formatter formatter = new Formatter();
		final String str = formatter.format(MNKit.getString(R.string.kLoc_AN_Flag), username).toString();
		formatter.close();
		
		sendPush_toUser(str, toUsername);
	}

    public void saveGame() 
    {
       // Returns without writing when the engine's game has no plies, so empty games never reach
       // the file.
       if (JNI.ourGamePlyCount() == 0)
            return;

        final long p_game = JNI.ourGame();
        final JSONObject dict = mGameDict;
        // Fills the engine game's PGN header fields before serialising it. White and Black are
        // players 1 and 2 from the dictionary.
        JNI.gameFieldSet(p_game, JNI.PGN_FIELD_EVENT, "Multi");
        JNI.gameFieldSet(p_game, JNI.PGN_FIELD_SITE, "app");

        final String p1    = MNJSON.stringForKey(dict, "p1");
        final String p2    = MNJSON.stringForKey(dict, "p2");
        final int r        = MNJSON.intForKey(dict, "r");

        JNI.gameFieldSet(p_game, JNI.PGN_FIELD_WHITE, p1);
        JNI.gameFieldSet(p_game, JNI.PGN_FIELD_BLACK, p2);

        // Maps the stored result to PGN notation: white won gives "1-0", black won gives "0-1",
        // drawn gives "1/2-1/2", and any other value, such as an unfinished game, gives "*".
        if      (r == TGWS.RESULT_WHITE_WON)  JNI.gameFieldSet(p_game, JNI.PGN_FIELD_RESULT, "1-0");
        else if (r == TGWS.RESULT_BLACK_WON)  JNI.gameFieldSet(p_game, JNI.PGN_FIELD_RESULT, "0-1");
        else if (r == TGWS.RESULT_DRAWN)  JNI.gameFieldSet(p_game, JNI.PGN_FIELD_RESULT, "1/2-1/2");
        else              JNI.gameFieldSet(p_game, JNI.PGN_FIELD_RESULT, "*");

        NSData data = GameController.sharedInstance().gameAsData();
        NSString.initWithData_encoding(data, 4);
            
              String fileName = "Multi.pdn";
        // The file lives in the app's data directory under the external path.
        // appendData_toFileAtPath adds each saved game after the earlier ones instead of
        // overwriting them.
        final MNPath path     = MNPath.externalPath(Global.dataDir() + File.separator + fileName);
        
        NSFileHandle.appendData_toFileAtPath(data, path);
    }

    /**
     * Splits a '#'-separated list whose text starts with '#', as moves and the friends string do.
     * The leading separator yields an empty first piece, which remove(0) drops; for example
     * "#ann#bob" gives ann and bob.
     */
    public static ArrayList<String>arrayFromString(String str)
    {
        String[] array = NSString.componentsSeparatedByString(str, "#");
        
        ArrayList<String> arrayList = NSArray.arrayListFromArray(array);
        arrayList.remove(0);
        
        return arrayList;
    }

    //===========================================================
	//    GoogleDeviceTokenService.Callback
	//===========================================================

	
	@Override
	public void onGCMRegistration(Activity activity, String token) 
	{
        // Saving the token in Settings lets later registerForNotifications calls skip GCM and go
        // straight to AWS.
        Settings.app42token = token;
        storeTokenAws(activity, sharedInstance().username, Settings.app42token);
	}

	/**
	 * Registration errors are ignored: nothing is retried or reported, and no token is stored.
	 */
	@Override
	public void onGCMError() 
	{
		 
	}

}
