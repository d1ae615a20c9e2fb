/*
 * Lets the player set up a challenge against one named opponent and sends it to the server.
 * onCreate seeds the selection fields, then installs a data source that builds six rows on demand
 * and a delegate that sends the request when the last row is tapped. The option rows are segmented
 * radio groups whose listeners write the chosen position back into the fields, and each rebuilt
 * cell reads those fields to restore its checked segment. handleCreateChallenge turns the fields
 * into color, speed, time-control and rated parameters, sends create_challenge through the shared
 * TGWS instance, and on a success code notifies the opponent and returns to the games list.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewCellStyleValue1;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgames.GameController;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

public class CloudChallengeViewController extends UITableViewController {
    /**
     * Handoff slot for the opponent name: onCreate copies it into username, so the caller must set
     * it before this activity is created, and later changes do not reach a screen already open.
     */
    public static String static_username;
    private String username;
    /**
     * Position chosen in the color row: 0 random, 1 the color GameController.colorName(0), 2 the
     * color GameController.colorName(1); the handle methods map it to the server color code.
     */
    private int colorIndex;
    /**
     * 0 puts the days row in slot 2 and selects the daily time table; any other value puts the
     * minutes row there and selects the minutes table.
     */
    private int speedIndex;
    /**
     * Index into the {1, 3, 5} days table; it must stay within 0..2 because it both picks the
     * checked segment and indexes the array.
     */
    private int daysIndex;
    /**
     * Index into the {5, 10, 15} minutes table, with the same 0..2 range rule as daysIndex.
     */
    private int minsIndex;
    /**
     * True maps to segment 1 (Yes) and rated=1 in the request, false to segment 0 (No) and
     * rated=0.
     */
    private boolean isRated;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Copy the static handoff once; the table and the request both read this instance field
        // from here on.
        username = static_username;
        
        colorIndex = 0; // Kleuren_willekeurig
        speedIndex = 0; // Correspondentiespel
        daysIndex  = 1; // 3 dagen
        minsIndex  = 1; // 10 minuten
        isRated = true;
        
        view.setBackgroundColor(0xffdddddd);
                
        setContentView();
        
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(R.string.kLoc_Challenge_VERB);
        
        // Zero is a fully transparent color, so the view background set above shows through the
        // table.
        tableView.setBackgroundColor(0);
        
        // Cells are built fresh on every request, so each option row reads the current field to
        // choose its checked segment; the fields, not the views, hold the selection.
        tableView.setDataSource(new UITableViewDataSource() {
            @Override
            public int numberOfSectionsInTableView() {
                return 1;
            }
            
            @Override
            public int numberOfRowsInSection(int section) {
                // Rows: 0 opponent, 1 color, 2 days or minutes, 3 rated, 4 blank, 5 the challenge
                // button; the delegate depends on row 5 being the button.
                return 6;
            }
            
            @Override
            public String titleForHeaderInSection(int section) {
                return "";
            }
            
            @Override
            public View cellForRowAtIndexPath(NSIndexPath indexPath) {
                UITableViewCell cell = null;
                int row;
                // The nested branches decrement row before each deeper test, so every branch
                // compares against 0; for example row 3 passes three decrements before matching
                // the rated branch, and an index above 5 matches nothing and returns null.
                row = indexPath.row();
                if (row == 0) {
                    UITableViewCellStyleValue1 c = new UITableViewCellStyleValue1(uivc_this);
                    cell = c;
                    c.textLabel.setText(MNKit.getString(R.string.kLoc_Opponent));
                    // Read-only row: the opponent is shown but cannot be changed on this screen.
                    c.detailTextLabel.setText(username);
                    
                } else {
                    row--;
                    
                    if (row == 0) {
                        UITableViewAccessoryCell c = new UITableViewAccessoryCell(uivc_this);
                        cell = c;
                        c.textLabel.setText(MNKit.getString(R.string.kLoc_Color));
                        // Segment order fixes the meaning of colorIndex: child 0 random, child 1
                        // color 0, child 2 color 1.
                        SegmentedGroup segmentedGroup = new SegmentedGroup(uivc_this);
                        segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
                        
                        RadioButton radioButton;
                        radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                            R.layout.radio_button_item, null);
                        radioButton.setText(MNKit.getString(R.string.kLoc_Color_random));
                        segmentedGroup.addView(radioButton);
                        
                        radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                            R.layout.radio_button_item, null);
                        radioButton.setText(GameController.colorName(0));
                        segmentedGroup.addView(radioButton);
                        
                        radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                            R.layout.radio_button_item, null);
                        radioButton.setText(GameController.colorName(1));
                        segmentedGroup.addView(radioButton);
                        
                        segmentedGroup.updateBackground();
                        c.setAccessoryView(segmentedGroup);
                        // Check the segment matching the stored index so a rebuilt cell shows the
                        // current choice; colorIndex must be 0..2 or getChildAt gives null here.
                        radioButton = (RadioButton) segmentedGroup.getChildAt(colorIndex);
                        int id = radioButton.getId();
                        segmentedGroup.check(id);
                        
                        // The listener is attached after check(), so restoring the saved segment
                        // does not fire it.
                        segmentedGroup.setOnCheckedChangeListener(
                            new RadioGroup.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                int i;
                                // Translate the checked view id into its position among the
                                // group's children; if no child matches, i ends equal to the child
                                // count.
                                for (i = 0; i < group.getChildCount(); i++) {
                                    RadioButton child = (RadioButton) group.getChildAt(i);
                                    if (child.getId() == checkedId)
                                        break;
                                }
                                
                                colorIndex = i;
                            }
                        });

                    } else {
                        row--;
                        
                        if (row == 0) {
                            // speedIndex decides which time-control row fills slot 2: days for 0,
                            // minutes otherwise.
                            if (speedIndex == 0) {
                                UITableViewAccessoryCell c = new UITableViewAccessoryCell(uivc_this);
                                cell = c;
                                c.textLabel.setText(MNKit.getString(R.string.kLoc_Days));
                                SegmentedGroup segmentedGroup = new SegmentedGroup(uivc_this);
                                segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
                                
                                RadioButton radioButton;
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                // These labels must stay in step with the {1, 3, 5} table in the
                                // handle methods, which daysIndex indexes.
                                radioButton.setText("1");
                                segmentedGroup.addView(radioButton);
                                
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                radioButton.setText("3");
                                segmentedGroup.addView(radioButton);
                                
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                radioButton.setText("5");
                                segmentedGroup.addView(radioButton);
                                
                                segmentedGroup.updateBackground();
                                c.setAccessoryView(segmentedGroup);
                                // Restore the saved days choice; the default daysIndex 1 checks
                                // the "3" segment.
                                radioButton = (RadioButton) segmentedGroup.getChildAt(daysIndex);
                                int id = radioButton.getId();
                                segmentedGroup.check(id);

                                segmentedGroup.setOnCheckedChangeListener(
                                    new RadioGroup.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        int i;
                                        for (i = 0; i < group.getChildCount(); i++) {
                                            RadioButton child = (RadioButton) group.getChildAt(i);
                                            if (child.getId() == checkedId)
                                                break;
                                        }
                                        
                                        // Stores the position, not the label: position 2 later
                                        // becomes tc 5.
                                        daysIndex = i;
                                    }
                                });
                                
                            } else {
                                UITableViewAccessoryCell c = new UITableViewAccessoryCell(uivc_this);
                                cell = c;
                                c.textLabel.setText(MNKit.getString(R.string.kLoc_Minutes));
                                SegmentedGroup segmentedGroup = new SegmentedGroup(uivc_this);
                                segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
                                
                                RadioButton radioButton;
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                // These labels match the {5, 10, 15} table that minsIndex indexes
                                // when the request is built.
                                radioButton.setText("5");
                                segmentedGroup.addView(radioButton);
                                
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                radioButton.setText("10");
                                segmentedGroup.addView(radioButton);
                                
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                radioButton.setText("15");
                                segmentedGroup.addView(radioButton);
                                
                                segmentedGroup.updateBackground();
                                c.setAccessoryView(segmentedGroup);
                                // The default minsIndex 1 checks the "10" segment.
                                radioButton = (RadioButton) segmentedGroup.getChildAt(minsIndex);
                                int id = radioButton.getId();
                                segmentedGroup.check(id);
                                
                                segmentedGroup.setOnCheckedChangeListener(
                                    new RadioGroup.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        int i;
                                        for (i = 0; i < group.getChildCount(); i++) {
                                            RadioButton child = (RadioButton) group.getChildAt(i);
                                            if (child.getId() == checkedId)
                                                break;
                                        }
                                        
                                        minsIndex = i;
                                    }
                                });
                            }
                            
                        } else {
                            row--;
                            
                            if (row == 0) {
                                UITableViewAccessoryCell c = new UITableViewAccessoryCell(uivc_this);
                                cell = c;
                                // Passing the resource id lets the label resolve the string
                                // itself, unlike the rows that call MNKit.getString.
                                c.textLabel.setText(R.string.kLoc_Rated);
                                SegmentedGroup segmentedGroup = new SegmentedGroup(uivc_this);
                                segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);
                                
                                RadioButton radioButton;
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                // No is child 0 and Yes is child 1, matching the isRated mapping
                                // used when checking and in the listener.
                                radioButton.setText(MNKit.getString(R.string.kLoc_No));
                                segmentedGroup.addView(radioButton);
                                
                                radioButton = (RadioButton) uivc_this.getLayoutInflater().inflate(
                                    R.layout.radio_button_item, null);
                                radioButton.setText(MNKit.getString(R.string.kLoc_Yes));
                                segmentedGroup.addView(radioButton);
                                
                                segmentedGroup.updateBackground();
                                c.setAccessoryView(segmentedGroup);
                                radioButton = (RadioButton) segmentedGroup.getChildAt(isRated ? 1 : 0);
                                int id = radioButton.getId();
                                segmentedGroup.check(id);
                                
                                segmentedGroup.setOnCheckedChangeListener(
                                    new RadioGroup.OnCheckedChangeListener()
                                {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        int i;
                                        for (i = 0; i < group.getChildCount(); i++) {
                                            RadioButton child = (RadioButton) group.getChildAt(i);
                                            if (child.getId() == checkedId)
                                                break;
                                        }
                                        
                                        // Only the second segment means rated; an unmatched id
                                        // leaves i at the child count, 2, which also gives false.
                                        isRated = (i == 1);
                                    }
                                });
                            } else {
                                row--;
                                
                                if (row == 0) {
                                    // Blank row between the options and the challenge button.
                                    UITableViewDefaultCell c = new UITableViewDefaultCell(uivc_this);
                                    cell = c;
                                    
                                } else {
                                    row--;
                                    
                                    if (row == 0) {
                                        UITableViewDefaultCell c = new UITableViewDefaultCell(uivc_this);
                                        cell = c;
                                        c.setBackgroundColor(0xffcdeffc);
                                        // Tapping this row, index 5, starts the request through
                                        // the delegate below.
                                        c.textLabel.setText(R.string.kLoc_Challenge_VERB);
                                    }
                                }
                            }
                        }
                    }
                }
                return cell;
            }
        });
        
        tableView.setDelegate(new UITableViewDelegate() {
            @Override
            public void didSelectRowAtIndexPath(UITableView tableView, View cell, NSIndexPath indexPath) {
                // Five decrements reduce index 5 to 0, so only the last row starts a challenge;
                // taps on the other rows do nothing here.
                int row = indexPath.row();
                row--;
                row--;
                row--;
                row--;
                row--;
                if (row == 0)
                    handleCreateChallenge();
            }
        });
    }
    
    /**
     * Builds the same parameters as handleCreateChallenge but sends the create_game action, and on
     * success sends a game start notification and shows the Game started message.
     */
    private void handleCreateGame() {
        TGWS tgws = TGWS.sharedInstance();
        final String opponent = username;
        // Color codes: random choice (index 0) gives 2 or 3, index 1 gives 0, index 2 gives 1.
        int color = 2;
        switch (colorIndex) {
            case 1:        color = 0; break;
            case 2:        color = 1; break;
            default:
                // Math.random() lies in [0, 1), so twice it cast to int is 0 or 1, giving color 2
                // or 3 with roughly even odds.
                color = 2 + (int) (2 * Math.random()); break;
        }
        int speed = speedIndex;
        int tc;
        // speed 0 reads the days table and any other speed the minutes table; with the defaults,
        // speed 0 and daysIndex 1, tc is 3.
        if (speed == 0) {
            int[] values = new int[] {1, 3, 5};
            tc = values[daysIndex];
        } else {
            int[] values = new int[] {5, 10, 15};
            tc = values[minsIndex];
        }
        int rated = isRated ? 1 : 0;
        
        // The parameters are concatenated into one action string for urlWithAction, whose result
        // doit sends; spel=4 goes with every request from this screen.
        String urlstring = tgws.urlWithAction("create_game" +
            "&spel=4" +
            "&username=" + Settings.app42username +
            "&opponent=" + opponent +
            "&color=" + color +
            "&speed=" + speed +
            "&tc=" + tc +
            "&rated=" + rated
            );
        // Runs through the shared TGWS instance with this activity as context; only a successful
        // call whose retval is RES_SUCCESS produces feedback, while other codes and failed calls
        // show nothing.
        tgws.doit(uivc_this, urlstring, new TGWS.Callback() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    JSONObject json = MNJSON.objectFromString(result);
                    int retval = MNJSON.intForKey(json, "retval");
                    switch (retval) {
                        case TGWS.RES_SUCCESS: // gestuurd
                            // opponent was captured in a final local before the request, so the
                            // callback notifies the user this request was made for.
                            CloudSession.sharedInstance().sendGameStartNotificationToUser(opponent);

                            String title;
                            String message;
                            title = MNKit.getString(R.string.kLoc_Info);
                            message = MNKit.getString(R.string.kLoc_Game_started);

                            UIAlertView alertView = new UIAlertView(uivc_this);
                            alertView.setTitle(title);
                            alertView.setMessage(message);
                            // Dismissing the alert pops back to the screen held in
                            // CloudGamesViewController.instance.
                            alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    popToViewController(CloudGamesViewController.instance);
                                }
                            });
                            alertView.setIcon(android.R.drawable.ic_dialog_alert);
                            alertView.show();
                            break;
                    }
                }
            }
        });
    }
    
    /**
     * Called from the delegate when row 5 is tapped: converts the selection fields into server
     * parameters, sends create_challenge, and on RES_SUCCESS sends a challenge notification to the
     * opponent, shows a Challenge sent alert and, once it is dismissed, pops back to the games
     * list.
     */
    private void handleCreateChallenge() {
        TGWS tgws = TGWS.sharedInstance();
        final String opponent = username;
        int color = 2;
        // Example: colorIndex 1 sends color 0 and colorIndex 2 sends color 1, while the default 0
        // draws 2 or 3 at random for each request, so repeated sends can differ.
        switch (colorIndex) {
            case 1:        color = 0; break;
            case 2:        color = 1; break;
            default:
                color = 2 + (int) (2 * Math.random()); break;
        }
        int speed = speedIndex;
        int tc;
        // Example: speed 0 with daysIndex 2 sends tc 5, and a nonzero speed with minsIndex 0 also
        // sends tc 5, so only the speed parameter tells days from minutes.
        if (speed == 0) {
            int[] values = new int[] {1, 3, 5};
            tc = values[daysIndex];
        } else {
            int[] values = new int[] {5, 10, 15};
            tc = values[minsIndex];
        }
        // Rated is sent as 1 or 0.
        int rated = isRated ? 1 : 0;
        
        String urlstring = tgws.urlWithAction("create_challenge" +
            "&spel=4" +
            "&username=" + Settings.app42username +
            "&opponent=" + opponent +
            "&color=" + color +
            "&speed=" + speed +
            "&tc=" + tc +
            "&rated=" + rated
            );
        // The result string is parsed with MNJSON; only retval RES_SUCCESS is handled, and any
        // other code falls through the switch without feedback.
        tgws.doit(uivc_this, urlstring, new TGWS.Callback() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    JSONObject json = MNJSON.objectFromString(result);
                    int retval = MNJSON.intForKey(json, "retval");
                    switch (retval) {
                        case TGWS.RES_SUCCESS: // gestuurd

                            // The opponent is notified before the player sees the confirmation
                            // alert.
                            CloudSession.sharedInstance().sendChallengeNotificationToUser(opponent);
                                                        
                            String title;
                            String message;
                            title = MNKit.getString(R.string.kLoc_Info);
                            message = MNKit.getString(R.string.kLoc_Challenge_sent);

                            UIAlertView alertView = new UIAlertView(uivc_this);
                            alertView.setTitle(title);
                            alertView.setMessage(message);
                            alertView.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaves this screen and returns to the games list when the
                                    // alert is dismissed.
                                    popToViewController(CloudGamesViewController.instance);
                                }
                            });
                            alertView.setIcon(android.R.drawable.ic_dialog_alert);
                            alertView.show();
                            break;
                    }
                }
            }
        });
    }
}
