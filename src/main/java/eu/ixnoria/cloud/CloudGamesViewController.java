/*
 * Lists the signed-in player's online games in up to eight categories and lets the player act on
 * each one. update() fetches the game state from TGWS and parks the parsed array in new_array. The
 * table's numberOfSectionsInTableView later swaps that array into CloudSession.gamesArray, and
 * process_games sorts it into the eight per-category JSON arrays kept in CloudSession.
 * sectionEnabled and mapSection hide empty categories. Tapping a row opens a challenge dialog, or
 * replays the game's moves through JNI and opens the board. A 15-second timer repeats update()
 * while the screen is visible, and the active flag blocks a second tap until a dialog is dismissed
 * or fresh data is processed.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import eu.ixnoria.lib.foundation.NSDate;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.foundation.NSTimer;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIBarButtonItem;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgames.BoardViewController;
import eu.ixnoria.tjesgames.GameController;
import eu.ixnoria.tjesgames.Global;
import eu.ixnoria.tjesgames.MainViewController;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Table screen whose data source and delegate are anonymous classes created in onCreate. They
 * share the category arrays in CloudSession and the sectionEnabled map, which is rebuilt every
 * time the table asks for its section count.
 */
public class CloudGamesViewController extends UITableViewController {
    /**
     * Set to the newest instance in onCreate so other code can reach this screen; it is never
     * cleared here.
     */
    public static CloudGamesViewController   instance = null;
    /**
     * Number of game categories. Indices 0 to 7 are fast, pending, their challenges, our turn,
     * finishing, our challenges, their turn and finished, in the order used by every switch below.
     */
    private static final int N_SECTIONS=8;
    private static byte androidAppActivity;
    private byte uiViewController;
    private MenuItem addMenuItem;
    /**
     * Posts update() back onto the thread that created this activity after TGWS callbacks; it is
     * bound to that thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * active is a one-tap latch: row selection clears it, and Dismiss buttons or process_games set
     * it again. updateEnabled gates update() and the swap-in of fetched data, so responses that
     * arrive after the screen is left are dropped.
     */
    private boolean active,updateEnabled;
    /**
     * Seconds to add to device-relative intervals so they match server time; recomputed on each
     * successful update() and zero until then.
     */
    private double clockOffset;
    private NSTimer clockTimer;
    /**
     * Per category, whether it has any rows; filled by numberOfSectionsInTableView and read by
     * mapSection, so the section count must be asked for before rows or cells are mapped.
     */
    private final boolean []sectionEnabled = new boolean[N_SECTIONS];
    /**
     * Latest fetched game list waiting to be applied; written on the UI thread by update() and
     * consumed, then set back to null, by numberOfSectionsInTableView.
     */
    private JSONArray new_array=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The table and action bar are set up first, then the category arrays are reset, so the
        // data source never sees a null array before the first fetch completes.
        super.onCreate(savedInstanceState);
        instance = this;
        active = true;
        clockOffset = 0;
        clockTimer = null;
        view.setBackgroundColor(Color.WHITE);
        setContentView();
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(R.string.kLoc_Games);
        // All eight category arrays start empty, so the first table pass reports zero sections
        // until viewDidAppear or a fetch fills them.
        CloudSession.sharedInstance().fastArray         = new JSONArray();
        CloudSession.sharedInstance().pendingArray      = new JSONArray();
        CloudSession.sharedInstance().theirChallengeArray     = new JSONArray();
        CloudSession.sharedInstance().ourTurnArray      = new JSONArray();
        CloudSession.sharedInstance().finishingArray    = new JSONArray();
        CloudSession.sharedInstance().ourChallengeArray     = new JSONArray();
        CloudSession.sharedInstance().theirTurnArray    = new JSONArray();
        CloudSession.sharedInstance().finishedArray     = new JSONArray();

        tableView.setBackgroundColor(Color.TRANSPARENT);
        tableView.setDataSource(new UITableViewDataSource() {
            // Counts the categories that have rows. Before counting, it applies any pending fetch:
            // the new list becomes gamesArray, it is re-sorted, the add button is enabled and
            // another reload is requested, which asks this method again with new_array already
            // null. Example: with only ourTurn and finished non-empty, sectionEnabled is
            // {F,F,F,T,F,F,F,T} and 2 is returned.
            public int numberOfSectionsInTableView() {
                if (new_array!=null) {
                    CloudSession.sharedInstance().gamesArray = new_array;
                    new_array = null;
                    process_games();
                    // Enabling the add button here means it stays disabled until a game list has
                    // been applied at least once, matching onCreateOptionsMenu.
                    addMenuItem.setEnabled(true);
                    uitvc_this.tableView.reloadData();
                }
                int rc=0,i=0;
                // The order of these eight assignments must match the category indices used by
                // every switch in this class, because i advances once per line.
                sectionEnabled[i++]=CloudSession.sharedInstance().fastArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().pendingArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().theirChallengeArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().ourTurnArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().finishingArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().ourChallengeArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().theirTurnArray.length()!=0;
                sectionEnabled[i++]=CloudSession.sharedInstance().finishedArray.length()!=0;
                for (i=0;i<N_SECTIONS;i++) {
                    if (sectionEnabled[i]) rc++;
                }
                return rc;
            }

            // Row count of a visible section, after translating it to its category. A category
            // outside 0 to 7 yields 0 rows.
            public int numberOfRowsInSection(int section) {
                section = mapSection(section);
                switch (section) {
                    case 0: return CloudSession.sharedInstance().fastArray.length();
                    case 1: return CloudSession.sharedInstance().pendingArray.length();
                    case 2: return CloudSession.sharedInstance().theirChallengeArray.length();
                    case 3: return CloudSession.sharedInstance().ourTurnArray.length();
                    case 4: return CloudSession.sharedInstance().finishingArray.length();
                    case 5: return CloudSession.sharedInstance().ourChallengeArray.length();
                    case 6: return CloudSession.sharedInstance().theirTurnArray.length();
                    case 7: return CloudSession.sharedInstance().finishedArray.length();
                }
                return 0;
            }

            // Both challenge categories (2 and 5) share one header text, and both finished
            // categories (4 and 7) share another, so one visible header can appear twice. Category
            // 0 uses a fixed literal rather than a string resource.
            public String titleForHeaderInSection(int section) {
                section = mapSection(section);
                switch (section) {
                    case 0: return "Sneldammen";
                    case 1: return MNKit.getString(R.string.kLoc_Pending_games);
                    case 2: return MNKit.getString(R.string.kLoc_Challenges);
                    case 3: return MNKit.getString(R.string.kLoc_Your_move);
                    case 4: return MNKit.getString(R.string.kLoc_Finished_games);
                    case 5: return MNKit.getString(R.string.kLoc_Challenges);
                    case 6: return MNKit.getString(R.string.kLoc_Their_move);
                    case 7: return MNKit.getString(R.string.kLoc_Finished_games);
                }
                return "";
            }

            // Builds a new cell for each request. It picks the category array, reads the game
            // object, works out the opponent by comparing our username with p1 (the white player),
            // and fills the text, background and an optional icon from the category.
            public View cellForRowAtIndexPath(NSIndexPath indexPath) {
                int section = indexPath.section();
                int row     = indexPath.row();

                section = mapSection(section);
                CloudGamesTableViewCell cell = new CloudGamesTableViewCell(uivc_this);
                JSONArray array=null;
                switch (section) {
                    case 0: array = CloudSession.sharedInstance().fastArray; break;
                    case 1: array = CloudSession.sharedInstance().pendingArray; break;
                    case 2: array = CloudSession.sharedInstance().theirChallengeArray; break;
                    case 3: array = CloudSession.sharedInstance().ourTurnArray; break;
                    case 4: array = CloudSession.sharedInstance().finishingArray; break;
                    case 5: array = CloudSession.sharedInstance().ourChallengeArray; break;
                    case 6: array = CloudSession.sharedInstance().theirTurnArray; break;
                    case 7: array = CloudSession.sharedInstance().finishedArray; break;
                }
                // The object's "i" is the game's position in gamesArray, written by process_games;
                // here it is read into id.
                JSONObject obj = MNJSON.objectAtIndex(array,row);
                String p1 = MNJSON.stringForKey(obj,"p1");
                String p2 = MNJSON.stringForKey(obj,"p2");
                int id = MNJSON.intForKey(obj, "i");
                String myUserName = CloudSession.sharedInstance().username;
                boolean weAreWhite = NSString.isEqualToString(myUserName, p1);
                String opponent = weAreWhite?p2:p1;
                // tc is the time allowance in days, because it is multiplied by 86400 seconds
                // below. "t" is a Unix timestamp in seconds kept as a string.
                int tc = MNJSON.intForKey(obj,"tc");
                String timestamp = MNJSON.stringForKey(obj,"t");
                boolean rated = MNJSON.intForKey(obj,"ra")==1;
                int t = NSString.intValue(timestamp);
                NSDate date = NSDate.dateWithTimeIntervalSince1970(t);
                // The stored time is converted to seconds relative to now, and clockOffset
                // corrects for the difference between device and server clocks. Example: if the
                // server runs 30 seconds ahead, clockOffset is -30, so a game stamped at server
                // time now gives dt close to 0 rather than 30.
                double dt = date.timeIntervalSinceNow()+clockOffset;
                // Pending and finished games show elapsed time, the others the time left
                if (section==1 || section==4 || section==7) dt=-dt;
                else dt += tc*24*60*60;
                String txt;
                // Pending games always show a duration. In other categories a negative dt means
                // the allowance has run out. Example: tc = 3 and the last stamp 2 hours ago gives
                // dt = -7200 + 259200 = 252000, which is 2 days and 22 hours.
                if ((section==1 || dt>=0)) {
                    String st,mi,ho,da;
                    // These breakdowns assume dt is not negative, which the condition above
                    // guarantees except for a pending game stamped in the future.
                    int st_i = (int)dt % 60;
                    int mi_i = ((int)dt / 60) % 60;
                    int ho_i = ((int)dt / 3600) % 24;
                    int da_i = ((int)dt / 86400);
                    da = ""+da_i+" "+(da_i==1?MNKit.getString(R.string.kLoc_day):MNKit.getString(R.string.kLoc_days));
                    ho = ""+ho_i+" "+(ho_i==1?MNKit.getString(R.string.kLoc_hour):MNKit.getString(R.string.kLoc_hours));
                    mi = ""+mi_i+" "+(mi_i==1?MNKit.getString(R.string.kLoc_minute):MNKit.getString(R.string.kLoc_minutes));
                    st = ""+st_i+" "+(st_i==1?MNKit.getString(R.string.kLoc_second):MNKit.getString(R.string.kLoc_seconds));
                    // Only the two largest non-zero units are shown. Example: 3725 seconds gives 0
                    // days and 1 hour, so the text is "1 hour 2 minutes" and the seconds are
                    // dropped.
                    if (da_i!=0) txt = da+" "+ho;
                    else if (ho_i!=0) txt = ho+" "+mi;
                    else if (mi_i!=0) txt = mi+" "+st;
                    else txt = st;
                }
                else {
                    // Shown instead of a duration when the time left has gone below zero.
                    txt = NSString.exclamationString(MNKit.getString(R.string.kLoc_Out_of_time));
                }
                // The result is turned into text from our side's view. We are white when our
                // username equals p1, so white winning reads as Won for white and Lost for black,
                // and black winning reads the other way round. An unknown code gives an empty
                // string.
                int result = MNJSON.intForKey(obj,"r");
                String resultText;
                switch (result) {
                    case TGWS.RESULT_UNDEFINED: resultText = "-"; break;
                    case TGWS.RESULT_WHITE_WON:
                    case TGWS.RESULT_BLACK_WON:
                        // Compares two booleans: whether we are white, and whether white won. They
                        // agree exactly when our side won.
                        resultText = NSString.isEqualToString(CloudSession.sharedInstance().username,p1)==(result==TGWS.RESULT_WHITE_WON)?MNKit.getString(R.string.kLoc_Won):MNKit.getString(R.string.kLoc_Lost);
                        break;
                    case TGWS.RESULT_DRAWN: resultText = MNKit.getString(R.string.kLoc_Drawn); break;
                    default: resultText = ""; break;
                }
                // The row text depends on the category: the opponent plus tc and rated for fast
                // games and challenges, a waiting message for pending games, both player names for
                // games in progress, and the result plus the elapsed time for finished ones.
                switch (section) {
                    case 0:
                        cell.textLabel.setText(opponent);
                        cell.detailTextLabel.setText(""+tc+" "+(rated?"rated":"unrated"));
                        break;
                    case 1:
                        cell.textLabel.setText(MNKit.getString(R.string.kLoc_Waiting_for_an_opponent));
                        cell.detailTextLabel.setText(txt);
                        break;
                    case 2:
                    case 5:
                        cell.textLabel.setText(opponent);
                        cell.detailTextLabel.setText(""+tc+" "+(rated?"rated":"unrated"));
                        break;
                    case 3:
                    case 6:
                        cell.textLabel.setText(p1+" "+NSString.minus+" "+p2);
                        cell.detailTextLabel.setText(txt);
                        break;
                    case 4:
                    case 7:
                        cell.textLabel.setText(p1+" "+NSString.minus+" "+p2);
                        cell.detailTextLabel.setText(resultText+" ("+txt+" "+MNKit.getString(R.string.kLoc_ago)+")");
                        break;
                }

                // Background tint per category. Categories 0 and 2 to 4 share one color, and
                // categories 5 and 6 share another.
                switch (section) {
                    case 0: cell.setBackgroundColor(0xffc8f4d6); break;
                    case 1: cell.setBackgroundColor(0xffcdeffc); break;
                    case 2:
                    case 3:
                    case 4: cell.setBackgroundColor(0xffc8f4d6); break;
                    case 5:
                    case 6: cell.setBackgroundColor(0xffffdfc3); break;
                    case 7: cell.setBackgroundColor(0xffdddddf); break;
                }
                // done stays true unless a draw-offer warning icon is set. The warning only
                // applies to games where it is our move, and it takes the icon slot before the
                // chat check below.
                boolean done = true;
                if (done && section==3) {
                    int pstate = MNJSON.intForKey(obj,"ps");
                    if (pstate==TGWS.PSTATE_DRAW_OFFER) {
                        cell.chatImageView.setImageResource(R.drawable.ic_action_warning);
                        done = false;
                    }
                }
                if (done) {
                    // A chat icon appears when our side's counter (nc1 for white, nc2 for black)
                    // is below the game's nc counter. Missing keys read as whatever intForKey
                    // returns for them.
                    int nc = MNJSON.intForKey(obj,"nc");
                    int nc1 = MNJSON.intForKey(obj,"nc1");
                    int nc2 = MNJSON.intForKey(obj,"nc2");
                    int my_nc = weAreWhite?nc1:nc2;
                    if (my_nc<nc) cell.chatImageView.setImageResource(R.drawable.ic_action_chat);
                }

                return cell;
            }

            // Only finished games (category 7) can be swiped, so the delete menu built in
            // setMenuCreator is offered only there.
            public boolean isSwipeEnabledRowAtIndexPath(NSIndexPath indexPath) {
                int section = indexPath.section();
                int row     = indexPath.row();

                section = mapSection(section);
                return section==7;
            }

        });
        tableView.setDelegate(new UITableViewDelegate() {
            // Handles a tap on a game row. The active latch ignores further taps until the flow
            // re-arms it. The tapped game becomes the session's current game before any dialog or
            // board is shown.
            public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
                int section = indexPath.section();
                int row     = indexPath.row();

                if (active) {
                    active=false;
                    section = mapSection(section);

                    JSONArray array=null;
                    switch (section) {
                        case 0: array = CloudSession.sharedInstance().fastArray; break;
                        case 1: array = CloudSession.sharedInstance().pendingArray; break;
                        case 2: array = CloudSession.sharedInstance().theirChallengeArray; break;
                        case 3: array = CloudSession.sharedInstance().ourTurnArray; break;
                        case 4: array = CloudSession.sharedInstance().finishingArray; break;
                        case 5: array = CloudSession.sharedInstance().ourChallengeArray; break;
                        case 6: array = CloudSession.sharedInstance().theirTurnArray; break;
                        case 7: array = CloudSession.sharedInstance().finishedArray; break;
                    }
                    JSONObject obj = MNJSON.objectAtIndex(array,row);
                    final int index = MNJSON.intForKey(obj, "i");
                    // game_id and isFast are read from the session only after setGameIndex, so
                    // they reflect whatever that call leaves there. The server actions below use
                    // game_id, not the row index.
                    CloudSession.sharedInstance().setGameIndex(index);
                    // Records which state fetch this game was opened from, by copying the time of
                    // the last successful update().
                    CloudSession.sharedInstance().gameTimestamp = CloudSession.sharedInstance().stateTimestamp;
                    String p1 = MNJSON.stringForKey(obj,"p1");
                    String p2 = MNJSON.stringForKey(obj,"p2");
                    String myUserName = CloudSession.sharedInstance().username;
                    boolean weAreWhite = NSString.isEqualToString(myUserName, p1);
                    final String opponent = weAreWhite?p2:p1;
                    CloudSession.sharedInstance().opponent = opponent;
                    final int game_id = CloudSession.sharedInstance().game_id;
                    final boolean isFast = CloudSession.sharedInstance().isFast;
                    int tc = MNJSON.intForKey(obj,"tc");
                    boolean rated = MNJSON.intForKey(obj,"ra")==1;
                    // Pending game: the player can withdraw the request or dismiss the dialog.
                    // Delete does not reset active; the latch is re-armed only when process_games
                    // runs after the refresh.
                    if (section==1) {
                        final String title = MNKit.getString(R.string.kLoc_Challenge_NOUN);
                        String msg = ""+tc+" "+(rated?"rated":"unrated");
                        final UIAlertView alertView = new UIAlertView(uivc_this);
                        alertView.setTitle(title);
                        alertView.setMessage(msg);
                        {
                            alertView.setNegativeButton(R.string.kLoc_Delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TGWS tgws = TGWS.sharedInstance();
                                    // On RES_SUCCESS the list is refreshed on the UI thread; any
                                    // other return value leaves the screen as it is.
                                    String url = tgws.urlWithAction("unrequest_game&spel=4&id=" + game_id);
                                    tgws.doit(uivc_this, url, new TGWS.Callback() {
                                        @Override
                                        public void onResult(boolean success, String output) {
                                            if (success) {
                                                JSONObject obj = MNJSON.objectFromString(output);
                                                int retval = MNJSON.intForKey(obj, "retval");
                                                switch (retval) {
                                                    case TGWS.RES_SUCCESS: runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            update();
                                                        }
                                                    });
                                                    default:
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                            alertView.setNeutralButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing without acting re-enables row taps straight away,
                                    // since no refresh will come to re-arm active.
                                    active = true;
                                }
                            });
                            alertView.setIcon(android.R.drawable.ic_dialog_alert);
                            alertView.show();
                        }
                    }
                    else if (section==2) {
                        final String title = MNKit.getString(R.string.kLoc_Challenge_NOUN);
                        final String msg = opponent+" "+tc+" "+(rated?"rated":"unrated");
                        final TGWS tgws = TGWS.sharedInstance();
                        final UIAlertView alertView = new UIAlertView(uivc_this);
                        alertView.setTitle(title);
                        alertView.setMessage(msg);
                        {
                            // The opponent is copied into a final local so the callbacks can use
                            // it after this method returns.
                            final String opponentName=opponent;
                            alertView.setPositiveButton(R.string.kLoc_Accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String urlstring = tgws.urlWithAction("accept_challenge&spel=4&id=" + game_id);
                                    tgws.doit(uivc_this, urlstring, new TGWS.Callback() {
                                        @Override
                                        public void onResult(boolean success, String output) {
                                            if (success) {
                                                JSONArray array = MNJSON.arrayFromString(output);
                                                CloudSession.sharedInstance().sendChallengeAcceptedNotificationToUser(opponentName);
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        update();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                            // Our side as the server expects it: 0 when we are white (p1), 1
                            // otherwise. It is sent as the who parameter when declining.
                            final int side = weAreWhite?0:1;
                            alertView.setNegativeButton(R.string.kLoc_Decline, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String urlstring;
                                    // The decline request names both the game and our side.
                                    urlstring = tgws.urlWithAction("decline_challenge&spel=4&id=" + game_id + "&who=" + side);
                                    tgws.doit(uivc_this, urlstring, new TGWS.Callback() {
                                        @Override
                                        public void onResult(boolean success, String output) {
                                            if (success) {
                                                JSONArray array = MNJSON.arrayFromString(output);
                                                CloudSession.sharedInstance().sendChallengeDeclinedNotificationToUser(opponentName);
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        update();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                            alertView.setNeutralButton(R.string.kLoc_Decide_later, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    active = true;
                                }
                            });
                            alertView.setIcon(android.R.drawable.ic_dialog_alert);
                            alertView.show();
                        }
                    }
                    else {
                        // Every remaining category goes to the board, except our own challenges in
                        // category 5. showReason is set only for finishing games, so the board can
                        // tell why the game ended.
                        CloudSession.sharedInstance().showReason = section==4;
                        if (section==4) {
                            // For a finishing game the server is told it has been seen. The board
                            // still opens right after, without waiting for this reply, and
                            // tgws_ack_finish runs only when the server returns RES_SUCCESS.
                            TGWS tgws = TGWS.sharedInstance();
                            String urlstring = tgws.urlWithAction("ack_finish&spel=4&id="+game_id);
                            tgws.doit(uivc_this,urlstring,new TGWS.Callback() {
                                @Override
                                public void onResult(boolean success, String output) {
                                    if (success) {
                                        JSONObject obj = MNJSON.objectFromString(output);
                                        int retval = MNJSON.intForKey(obj,"retval");
                                        switch (retval) {
                                            case  TGWS.RES_SUCCESS: CloudSession.sharedInstance().tgws_ack_finish(); break;
                                        }
                                    }
                                }
                            });
                        }
                        // Our own open challenge: the only action offered is to delete it, sent
                        // with our side so the server knows which player withdraws.
                        if (section==5) {
                            final String title = MNKit.getString(R.string.kLoc_Challenge_NOUN);
                            final String msg = opponent+" "+tc+" "+(rated?"rated":"unrated");
                            final UIAlertView alertView = new UIAlertView(uivc_this);
                            alertView.setTitle(title);
                            alertView.setMessage(msg);
                            {
                                final int side = weAreWhite?0:1;
                                alertView.setNegativeButton(R.string.kLoc_Delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final TGWS tgws = TGWS.sharedInstance();
                                        String urlstring = tgws.urlWithAction("remove_challenge&spel=4&id=" + game_id + "&who=" + side);
                                        tgws.doit(uivc_this, urlstring, new TGWS.Callback() {
                                            @Override
                                            public void onResult(boolean success, String output) {
                                                if (success) {
                                                    JSONArray array = MNJSON.arrayFromString(output);
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            update();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                                alertView.setNeutralButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        active = true;
                                    }
                                });
                                alertView.setIcon(android.R.drawable.ic_dialog_alert);
                                alertView.show();
                            }
                        }
                        else {
                            boolean mayClaimFlag=false;
                            // A flag can only be claimed in a game where it is their move and
                            // their time has run out. Example: tc = 1 and the last stamp 25 hours
                            // ago gives -90000 + 86400 = -3600, which is below zero, so
                            // mayClaimFlag is true.
                            if (section==6) {
                                String timestamp = MNJSON.stringForKey(obj, "t");
                                final int t = NSString.intValue(timestamp);
                                NSDate date = NSDate.dateWithTimeIntervalSince1970(t);
                                double dt = date.timeIntervalSinceNow() + clockOffset;
                                if (dt+tc*24*60*60<0) {
                                    mayClaimFlag=true;
                                }
                            }

                            CloudSession.sharedInstance().mayClaimFlag = mayClaimFlag;

                            // The engine is reset to a two-human, casual, no-clock,
                            // traditional-variant game before startNewGame, so the replay below
                            // starts from the initial position.
                            Global.engine = false;
                            GameController.players = 2;
                            JNI.setPlayerTypeHumanHuman();
                            Global.mode = Global.MODE_CASUAL;
                            JNI.useClockSet(false);
                            JNI.variantSet(JNI.VARIANT_TRADITIONAL);
                            GameController.startNewGame(null);
                            String s = MNJSON.stringForKey(obj,"m");
                            // "m" holds the game's move list as one string, which
                            // CloudSession.arrayFromString splits into one entry per move.
                            final ArrayList<String> moves = CloudSession.arrayFromString(s);
                            int []field = new int[1];
                            // Replay the moves of the game on a fresh board
                            for (int i=0;i<moves.size();i++) {
                                String move = moves.get(i);
                                // ascii2move writes the decoded move into field[0]. The
                                // one-element array serves as an output parameter.
                                JNI.ascii2move(move, field);
                                int m = field[0];
                                // A move equal to the engine's last move is skipped, so a move
                                // listed twice in a row is not played twice. Each move that is
                                // played goes through both ptrDoMove and playmove, and then the
                                // legal moves are regenerated for the next one.
                                if (m!=JNI.lastMove()) {
                                    long moveP = JNI.movelist(m);
                                    JNI.ptrDoMove(JNI.ourPtr(), moveP, false);
                                    JNI.playmove(moveP);
                                    JNI.legalMovegen();
                                }
                            }
                            // After the replay, the engine's position is copied into
                            // GameController.p_posdata for the board to use.
                            JNI.ptrUpdate(JNI.ourPtr());
                            JNI.posdataCopy(GameController.p_posdata);
                            long game = JNI.ourGame();
                            // Game header fields are filled for the replayed game, with p1 as
                            // white and p2 as black.
                            JNI.gameFieldSet(game, JNI.PGN_FIELD_EVENT, "Multi");
                            JNI.gameFieldSet(game, JNI.PGN_FIELD_SITE, "app");
                            JNI.gameFieldSet(game, JNI.PGN_FIELD_WHITE, p1);
                            JNI.gameFieldSet(game, JNI.PGN_FIELD_BLACK, p2);
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH counts from 0, so 1 is added to get the month number;
                            // the pattern pads to YYYY.MM.DD.
                            String date = String.format("%04d.%02d.%02d", year, month + 1, day);
                            JNI.gameFieldSet(game, JNI.PGN_FIELD_DATE, date);

                            // Polling stops feeding new data while the board is shown.
                            // viewDidAppear turns updateEnabled on again on return.
                            updateEnabled = false;
                            // Any parse error collected by MNJSON during this flow is shown with
                            // the game index, our color and both players, and is then cleared so
                            // it is reported only once.
                            if (!MNJSON.error.isEmpty()) {
                                int color = CloudSession.sharedInstance().ourColor();
                                String title = MNKit.getString(R.string.kLoc_Alert);
                                String msg = ""+index+": "+color+" "+p1+" - "+p2+"\n"+MNJSON.error;
                                UIAlertView alertView = new UIAlertView(uivc_this);
                                alertView.setTitle(title);
                                alertView.setMessage(msg);
                                String positiveCaption = NSString.exclamationString(MNKit.getString(R.string.kLoc_Dismiss));

                                alertView.setPositiveButton(positiveCaption, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertView.setIcon(android.R.drawable.ic_dialog_alert);
                                alertView.show();
                                MNJSON.error = "";
                            }

                            Intent myIntent = new Intent(uivc_this,BoardViewController.class);
                            // The board screen is opened with kind 8. The value is read by
                            // BoardViewController.
                            myIntent.putExtra("kind",8);
                            pushIntent(myIntent);
                        }
                    }
                }

            }

            // Handles the swipe menu on finished games. Menu index 0 is the single delete item
            // added in setMenuCreator. The game is looked up by its "id" key, and our side is sent
            // as 0 for white or 1 for black.
            public void didSelectSwipeMenuAtIndexPath(UITableView tableView, NSIndexPath indexPath, int index) {
                int section = indexPath.section();
                int row     = indexPath.row();

                section = mapSection(section);
                JSONArray array=null;
                switch (section) {
                    case 0: array = CloudSession.sharedInstance().fastArray; break;
                    case 1: array = CloudSession.sharedInstance().pendingArray; break;
                    case 2: array = CloudSession.sharedInstance().theirChallengeArray; break;
                    case 3: array = CloudSession.sharedInstance().ourTurnArray; break;
                    case 4: array = CloudSession.sharedInstance().finishingArray; break;
                    case 5: array = CloudSession.sharedInstance().ourChallengeArray; break;
                    case 6: array = CloudSession.sharedInstance().theirTurnArray; break;
                    case 7: array = CloudSession.sharedInstance().finishedArray; break;
                }
                JSONObject obj = MNJSON.objectAtIndex(array,row);
                final int id = MNJSON.intForKey(obj,"id");
                String p1 = MNJSON.stringForKey(obj,"p1");
                String my_username = CloudSession.sharedInstance().username;
                boolean weAreWhite = NSString.isEqualToString(my_username, p1);
                int my_color = weAreWhite?0:1;
                switch (index) {
                    case 0:
                        // delete
                        handleDelete(id,my_color);
                        break;
                }
            }
        });
        // Every swipeable row gets one delete item of fixed width.
        tableView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(MNDisplay.dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        });

        // The toolbar with the users, friends and profile buttons is built last and then made
        // visible.
        setToolbar();
        toolbar.setVisibility(View.VISIBLE);
    }
    // Maps a visible table section to its category index, skipping empty categories
        private int mapSection(int section) {
        // Walks the categories in order and counts only the enabled ones until the count reaches
        // the visible index. Example: with sectionEnabled {F,T,F,T,F,F,F,T}, visible section 2
        // maps to category 7. If no match is found, the section is returned unchanged.
        int cnt=0;
        for (int i=0;i<N_SECTIONS;i++) {
            if (sectionEnabled[i]) {
                if (cnt++==section) {
                    return i;
                }
            }
        }
        return section;
    }

    /**
     * Requests the current game list for the username in Settings. Nothing is sent while
     * updateEnabled is false, which also stops timer ticks after viewDidDisappear.
     */
    private void update() {
        if (!updateEnabled) return;
        TGWS tgws = TGWS.sharedInstance();
        String url = tgws.urlWithAction("state&spel=4&username=" + Settings.app42username);

        tgws.doit(uivc_this,url,new TGWS.Callback() {
            @Override
            public void onResult(boolean success, String output) {
                if (success) {
                    // Stamped before parsing, so gameTimestamp in a later row tap records when
                    // this response arrived.
                    CloudSession.sharedInstance().stateTimestamp = NSDate.date();

                    // Element 0 of the response is a header carrying the server time "t". The
                    // games follow from index 1, which is why process_games starts there.
                    JSONArray array = MNJSON.arrayFromString(output);
                    JSONObject obj = MNJSON.objectAtIndex(array,0);
                    String timestamp = MNJSON.stringForKey(obj,"t");
                    int t = NSString.intValue(timestamp);
                    NSDate date = NSDate.dateWithTimeIntervalSince1970(t);
                    // clockOffset is the server time minus the device time, in seconds. Cell
                    // timers add it so that countdowns follow the server clock.
                    clockOffset = -date.timeIntervalSinceNow();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // updateEnabled is checked again because the screen may have been left
                            // while the request was in flight. The reload leads
                            // numberOfSectionsInTableView to apply new_array.
                            if (updateEnabled) {
                                new_array = array;
                                uitvc_this.tableView.reloadData();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the eight category arrays from gamesArray. Each game lands in exactly one category
     * by its status "s", and an unknown status lands in none. Games with our username as p1 count
     * as ours as white.
     */
    private void process_games() {
        CloudSession.sharedInstance().fastArray         = new JSONArray();
        CloudSession.sharedInstance().pendingArray      = new JSONArray();
        CloudSession.sharedInstance().theirChallengeArray     = new JSONArray();
        CloudSession.sharedInstance().ourTurnArray      = new JSONArray();
        CloudSession.sharedInstance().ourChallengeArray = new JSONArray();
        CloudSession.sharedInstance().theirTurnArray    = new JSONArray();
        CloudSession.sharedInstance().finishingArray    = new JSONArray();
        CloudSession.sharedInstance().finishedArray     = new JSONArray();

        String myUserName = CloudSession.sharedInstance().username;
        JSONArray array = CloudSession.sharedInstance().gamesArray;
        if (array!=null) {
            for (int i = 1; i < array.length(); i++) {
                JSONObject obj = MNJSON.objectAtIndex(array, i);
                // "i" is set to the game's position without the header entry: element 1 gets 0.
                // The row-tap handler hands this value to setGameIndex.
                MNJSON.addKeyValue(obj, "i", i - 1);
                String p1 = MNJSON.stringForKey(obj, "p1");
                int status = MNJSON.intForKey(obj, "s");
                final boolean weAreWhite = NSString.isEqualToString(p1, myUserName);
                switch (status) {
                    case TGWS.STATE_PENDING:
                        MNJSON.addObject(CloudSession.sharedInstance().pendingArray, obj);
                        break;
                    case TGWS.STATE_CHALLENGE: {
                        int color = MNJSON.intForKey(obj, "col");
                        // col is compared by parity: an even col goes with the white player.
                        // Example: col 2 and we are p1 makes the challenge ours; col 3 and we are
                        // p1 makes it theirs.
                        boolean weAreChallenging = (color % 2 == 0) == weAreWhite;
                        if (weAreChallenging) {
                            MNJSON.addObject(CloudSession.sharedInstance().ourChallengeArray, obj);
                        } else {
                            MNJSON.addObject(CloudSession.sharedInstance().theirChallengeArray, obj);
                        }
                        }
                        break;
                    case TGWS.STATE_PLAYING: {
                        // Fast games all go to category 0 regardless of whose move it is. pta 0
                        // means white is to act, so ourTurn is true when that matches our color.
                        boolean isFast = MNJSON.intForKey(obj, "f") == 1;
                        int pta = MNJSON.intForKey(obj, "pta");
                        boolean whiteToAct = pta == 0;
                        boolean ourTurn = weAreWhite == whiteToAct;
                        if (isFast) {
                            MNJSON.addObject(CloudSession.sharedInstance().fastArray, obj);
                        } else if (ourTurn) {
                            MNJSON.addObject(CloudSession.sharedInstance().ourTurnArray, obj);
                        } else {
                            MNJSON.addObject(CloudSession.sharedInstance().theirTurnArray, obj);
                        }
                        }
                        break;
                    case TGWS.STATE_FINISHING: {
                        // A finishing game where we are to act goes to the finishing category,
                        // which acknowledges the finish when tapped. Otherwise it is listed with
                        // the finished games.
                        int pta = MNJSON.intForKey(obj, "pta");
                        boolean whiteToAct = pta == 0;
                        boolean ourTurn = weAreWhite == whiteToAct;
                        if (ourTurn) {
                            MNJSON.addObject(CloudSession.sharedInstance().finishingArray, obj);
                        } else {
                            MNJSON.addObject(CloudSession.sharedInstance().finishedArray, obj);
                        }
                        }
                        break;
                    case TGWS.STATE_FINISHED:
                        MNJSON.addObject(CloudSession.sharedInstance().finishedArray, obj);
                        break;
                }
            }
            // Row taps are re-enabled only when a game list exists. With a null gamesArray, active
            // keeps its current value.
            active = true;
        }
    }

    private void handleAdd() {
        // New games are refused when CloudSession reports the game limit; CloudSession then shows
        // its own warning.
        if (!CloudSession.sharedInstance().weMayStartNewGame()) {
            CloudSession.sharedInstance().warnGameLimitReached(uivc_this);
            return;
        }
        Intent myIntent = new Intent(uivc_this,CloudNewGameViewController.class);
        pushIntent(myIntent);
    }

    private void handleUsers() {
        Intent myIntent = new Intent(uivc_this,CloudUsersViewController.class);
        pushIntent(myIntent);
    }

    private void handleFriends() {
        Intent myIntent = new Intent(uivc_this,CloudFriendsViewController.class);
        pushIntent(myIntent);
    }

    private void handleProfile() {
        Intent myIntent = new Intent(uivc_this,CloudProfileViewController.class);
        pushIntent(myIntent);
    }

    /**
     * Asks the server to release the given game for our side, and refreshes the list only when it
     * returns RES_SUCCESS.
     */
    private void handleDelete(int id,int color) {
        TGWS tgws = TGWS.sharedInstance();
        String url = tgws.urlWithAction("release&spel=4&id=" + id + "&side=" + color);
        tgws.doit(uivc_this,url,new TGWS.Callback() {
            @Override
            public void onResult(boolean success, String output) {
                if (success) {
                    JSONObject obj = MNJSON.objectFromString(output);
                    int retval = MNJSON.intForKey(obj,"retval");
                    switch (retval) {
                        case TGWS.RES_SUCCESS:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    update();
                                }
                            });
                            break;
                    }
                }
            }
        });

    }

    /**
     * Three toolbar buttons open the users, friends and profile screens, with flexible space
     * between them.
     */
    private void setToolbar() {
        UIBarButtonItem usersItem = new UIBarButtonItem(this);
        UIBarButtonItem item = usersItem;
        item.setImageResource(R.drawable.ic_action_group);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleUsers();
            }
        });
        UIBarButtonItem friendsItem = new UIBarButtonItem(this);
        item = friendsItem;
        item.setImageResource(R.drawable.ic_action_important);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFriends();
            }
        });
        UIBarButtonItem profileItem = new UIBarButtonItem(this);
        item = profileItem;
        item.setImageResource(R.drawable.ic_action_person);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleProfile();
            }
        });

        ArrayList<View> buttons = new ArrayList<View>();
        buttons.add(usersItem);
        buttons.add(UIBarButtonItem.space(this));
        buttons.add(friendsItem);
        buttons.add(UIBarButtonItem.space(this));
        buttons.add(profileItem);

        setToolbarItems(buttons);
    }

    /**
     * Any running timer is invalidated first, so repeated calls to viewDidAppear never leave two
     * timers polling. Each 15-second tick runs update() on the UI thread, where updateEnabled
     * decides whether a request is sent.
     */
    private void startTimer() {
        if (clockTimer!=null) {
            clockTimer.invalidate();
            clockTimer = null;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        };
        clockTimer = NSTimer.timerWithTimeInterval_task_repeats(15.0,task,true);
    }

    /**
     * Safe to call when no timer is running, because a null clockTimer is skipped.
     */
    private void stopTimer() {
        if (clockTimer!=null) {
            clockTimer.invalidate();
            clockTimer = null;
        }
    }

    @Override
    public void viewDidAppear()
    {
        // Order matters here: the cached gamesArray is sorted and shown first, then updateEnabled
        // is set before update(), which would otherwise return at once, and then polling starts.
        MainViewController.multiEnabled = true;
        process_games();
        updateEnabled = true;
        uitvc_this.tableView.reloadData();
        update();
        startTimer();
    }

    @Override
    public void viewDidDisappear()
    {
        // Clearing updateEnabled makes update() requests and any response still in flight be
        // ignored. Stopping the timer ends the periodic calls.
        updateEnabled = false;
        stopTimer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation and other configuration changes are handled in place by configureScreen instead
        // of recreating the screen.
        configureScreen(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        {
            // The add-game button is shown as an icon and stays disabled until a game list is
            // known. It is enabled when a fetched list is applied in numberOfSectionsInTableView.
            addMenuItem = menu.add("");
            MenuItem item = addMenuItem;
            item.setIcon(R.drawable.ic_action_new);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (CloudSession.sharedInstance().gamesArray == null)
                item.setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;
        // Only the add-game item is handled here; every other item, including home, is passed to
        // the superclass.
        if (item==addMenuItem) {
            handleAdd();
            rc=true;
        }
        if (!rc) rc = super.onOptionsItemSelected(item);
        return rc;
    }
}
