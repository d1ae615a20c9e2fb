/*
 * Lets the player start a random game or accept an open request from another player. onCreate sets
 * the starting choices: the days control, the middle choice for both days and minutes, and a rated
 * game. It then builds the table. Section 0 holds the time-control and rated selectors plus a
 * tappable new-game row. Section 1 lists pending requests and appears only once getRequests has
 * filled array with a non-empty list. The segmented-group listeners write the selected positions
 * back into the fields, which handleAdd reads when the action row is tapped, while tapping a
 * request row passes its row to handleTakeGame.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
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
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITableViewSubtitleCell;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudNewRandomGameViewController extends UITableViewController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A speed_index of 0 selects the days control and any other value the minutes control.
		// Index 1 of each three-button group is the middle choice, so the defaults are 3 days or
		// 10 minutes.
		this.speed_index=0;
		this.days_index=1;
		this.mins_index=1;

		this.is_rated=true;

		this.view.setBackgroundColor(0xffddddDd);

		super.setContentView ();

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setSubtitle(R.string.kLoc_New_game);

		// Table view

		tableView.setBackgroundColor(Color.TRANSPARENT);

		UITableViewDataSource dataSource = new UITableViewDataSource() {

            @Override
            public int numberOfSectionsInTableView() {
                int retval=1;
                // array stays null until getRequests succeeds, so the pending section is offered
                // only then. This also means numberOfRowsInSection never reads array.length() for
                // section 1 while array is null or empty.
                if(array!=null && array.length()!=0) {
                    retval = 2; // Return add new game section and active pending games as section 2
                } else {
                    retval = 1; // Return add new game section
                }
                return retval;
            }

			@Override
			public int numberOfRowsInSection(int section) {
				int count=0;
				switch (section) {
				case 0:
					// Rows are: 0 the time control, 1 the rated switch, 2 and 4 plain spacer
					// cells, and 3 the highlighted action row that didSelectRowAtIndexPath maps to
					// handleAdd.
					count=5;
					break;
				case 1:
					count=array.length();
					break;
				}
				return count;
			}

			@Override
			public String titleForHeaderInSection(int section) {
                String retval=null;
				switch(section) {
				case 0:
					retval=MNKit.getString(R.string.kLoc_New_random_game_title1);
					break;
				case 1:
					retval=MNKit.getString(R.string.kLoc_New_random_game_title2);
					break;
				}
				return retval;
			}

			@Override
			public View cellForRowAtIndexPath(NSIndexPath ip) {
                View retval=null;
				int section = ip.section();
				int row = ip.row();
				switch (section) {
				case 0: // Add new game section
					switch (row) {
					case 0:
                        UITableViewCell cell;
						// Which time-control row is built depends on speed_index. The cell and its
						// group are created anew on every call, so the selection is always rebuilt
						// from the stored index.
						if(speed_index==0) { // days
                            UITableViewAccessoryCell uitvsvcell = new UITableViewAccessoryCell(uivc_this);
                            cell=uitvsvcell;
                            uitvsvcell.textLabel.setText(MNKit.getString(R.string.kLoc_Days));

                            // initialize radio buttons
                            SegmentedGroup rgroup=new SegmentedGroup(uivc_this);
                            rgroup.setOrientation(LinearLayout.HORIZONTAL);

                            RadioButton rb1 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                            rb1.setText("1");
                            rgroup.addView(rb1);

                            RadioButton rb2 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                            rb2.setText("3");
                            rgroup.addView(rb2);

                            RadioButton rb3 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                            rb3.setText("5");
                            rgroup.addView(rb3);

                            rgroup.updateBackground();

                            uitvsvcell.setAccessoryView(rgroup);

                            // restore selection
                            rgroup.check(rgroup.getChildAt(days_index).getId());

                            // set days change listener
                            rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // Finds the position of the checked button by comparing its id
                                    // with each child in order, e.g. tapping "5" stops at index 2.
                                    // If no child matches, the loop ends at getChildCount().
                                    int index=0; while(true) {
                                        if(index>=group.getChildCount()) {
                                            break;
                                        } //
                                        RadioButton rb = (RadioButton)group.getChildAt(index);
                                        if((rb.getId()==checkedId)) {
                                            break;
                                        } //
                                        index++;
                                    }
                                    days_index=index;
                                }
                            });

                        } else { // mins
                            UITableViewAccessoryCell uitvsvcell = new UITableViewAccessoryCell(uivc_this);
                            cell=uitvsvcell;
                            uitvsvcell.textLabel.setText(MNKit.getString(R.string.kLoc_Minutes));

                            // initialize radio buttons
                            SegmentedGroup rgroup=new SegmentedGroup(uivc_this);
                            rgroup.setOrientation(LinearLayout.HORIZONTAL);

                            RadioButton rb1 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                            rb1.setText("5");
                            rgroup.addView(rb1);

                            RadioButton rb2 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                            rb2.setText("10");
                            rgroup.addView(rb2);

                            RadioButton rb3 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                            rb3.setText("15");
                            rgroup.addView(rb3);

                            rgroup.updateBackground();

                            uitvsvcell.setAccessoryView(rgroup);

                            // restore selection
                            rgroup.check(rgroup.getChildAt(mins_index).getId());

                            // set minutes change listener
                            rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    int index=0; while(true) {
                                        if(index>=group.getChildCount()) {
                                            break;
                                        } //
                                        RadioButton rb = (RadioButton)group.getChildAt(index);
                                        if((rb.getId()==checkedId)) {
                                            break;
                                        } //
                                        index++;
                                    }
                                    mins_index=index;
                                }
                            });
                        }
                        return retval=cell;
					case 1:
						{
						UITableViewAccessoryCell uitvsvcell = new UITableViewAccessoryCell(uivc_this);
						uitvsvcell.textLabel.setText(R.string.kLoc_Rated);

                        // initialize radio buttons
                        SegmentedGroup rgroup=new SegmentedGroup(uivc_this);
                        rgroup.setOrientation(LinearLayout.HORIZONTAL);

                        RadioButton rb1 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                        rb1.setText(MNKit.getString(R.string.kLoc_No));
                        rgroup.addView(rb1);

                        RadioButton rb2 = (RadioButton) uivc_this.getLayoutInflater().inflate(R.layout.radio_button_item, null);
                        rb2.setText(MNKit.getString(R.string.kLoc_Yes));
                        rgroup.addView(rb2);

                        rgroup.updateBackground();

						uitvsvcell.setAccessoryView(rgroup);

                        // restore selection
                        rgroup.check(rgroup.getChildAt(is_rated?1:0).getId());

						// set rated change listener
						rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							 @Override
					         public void onCheckedChanged(RadioGroup group, int checkedId) {
                                int index=0; while(true) {
                                    if(index>=group.getChildCount()) {
                                        break;
                                    } //
                                    RadioButton rb = (RadioButton)group.getChildAt(index);
                                    if((rb.getId()==checkedId)) {
                                        break;
                                    } //
                                    index++;
                                }
					            // Only position 1 (Yes) counts as rated; handleAdd sends the
					            // result as rated=1 or rated=0.
					            boolean isChecked = index==1;
					            is_rated=isChecked;
					         }
						});

                        return retval=uitvsvcell;
                        }
					case 2:
						return retval=new UITableViewDefaultCell (uivc_this);
					case 3:
					{
						UITableViewCell uitvcell = new UITableViewSubtitleCell(uivc_this);
						uitvcell.setBackgroundColor(0xffCDEFFC);
						uitvcell.textLabel.setText(R.string.kLoc_New_random_game);
						uitvcell.detailTextLabel.setText(R.string.kLoc_New_random_game_subtitle);
						return retval= uitvcell;
					}
					case 4:
						return retval=new UITableViewDefaultCell (uivc_this);
					}
					// Rows outside 0 to 4 fall through to here, and the method returns null.
					break;
				case 1: // Active pending games section
					{
					// Each element of array is one request object. The label shows its p1 field,
					// its tc value and r or u for the ra flag, e.g. p1 "abc", tc 3, ra 1 gives
					// "abc (3 r)".
					JSONObject object= MNJSON.objectAtIndex(array, row);
					String p1= MNJSON.stringForKey(object, "p1");
					int tc=MNJSON.intForKey(object, "tc");
					boolean rated=MNJSON.intForKey(object, "ra")==1;

					// UITableViewDefaultCell
					UITableViewCell uitvcell = new UITableViewDefaultCell(uivc_this);
					uitvcell.textLabel.setText(p1+" ("+tc+" "+(rated?"r":"u")+")");
					retval = uitvcell;
				} break;
			}
			return retval;
		}

	};
		tableView.setDataSource(dataSource);

		// Table view delegate

		UITableViewDelegate delegate = new UITableViewDelegate() {
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath ip) {
				int section = ip.section();
				int row = ip.row();

				switch (section) {
				case 0: // Add new game section
					// The three decrements map row 3, the action row, to 0, so only that row calls
					// handleAdd. The post-decrement in the switch leaves row at the original value
					// minus four, which no later branch of section 0 uses.
					row--;
					row--;
					row--;
					switch (row--) {
					case 0: // add new game
						handleAdd();
						break;
					}
					break;
				}
				// After this decrement, section 0 becomes -1 and matches nothing. Section 1
				// becomes 0 and passes its unchanged row, so tapping the third request (row 2)
				// calls handleTakeGame(2).
				section--;
				switch (section) {
				case 0: // Active pending games section
					handleTakeGame(row);
					break;
				}
			}
		};
		tableView.setDelegate(delegate);

		// over network

		getRequests();
	}

	// Interface

	private int speed_index, days_index, mins_index;

	private boolean is_rated;

	// Over network

	private JSONArray array;
	
	// Actions

	private void handleAdd() {
		TGWS tgws = TGWS.sharedInstance();
		int tc;
		// The selected position indexes a fixed table for each mode. Days mode with days_index 1
		// gives tc 3, and minutes mode with mins_index 2 gives tc 15.
		if(speed_index==0) {
			int[] a=new int[] { 1, 3, 5 };
			tc=a[days_index];
		} else {
			int[] a= new int[] { 5, 10, 15 };
			tc=a[mins_index];
		}
		// The request carries the user name from Settings.app42username, the mode as speed, the
		// chosen tc and rated as 1 or 0. The defaults give speed=0&tc=3&rated=1.
		String action="request_game&spel=4&username="+Settings.app42username+"&speed="+speed_index+"&tc="+tc+"&rated="+(is_rated?1:0);
		String url= tgws.urlWithAction(action);
		tgws.doit(uivc_this, url, new TGWS.Callback () {
			@Override
			public void onResult(boolean succes, String contents) {
				// Only a successful call with one of the two handled result codes shows anything;
				// other codes and failed calls leave the screen as it is.
				if (succes) {

					JSONObject object = MNJSON.objectFromString(contents);
					int retval = MNJSON.intForKey(object, "retval");
					switch (retval) {
					// An opponent was paired: they are notified through CloudSession, then an
					// alert is shown whose dismiss button returns to
					// CloudGamesViewController.instance.
					case TGWS.RES_NEW_RANDOM_GAME: // game started
						{
						String opponent = MNJSON.stringForKey(object, "o");
						CloudSession.sharedInstance().sendGameStartNotificationToUser(opponent);
						String title = MNKit.getString(R.string.kLoc_Info);
						String message = MNKit.getString(R.string.kLoc_Pending_game_started);
						
						UIAlertView uiav = new UIAlertView(uivc_this);
						uiav.setTitle(title);
						uiav.setMessage(message);
						uiav.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								popToViewController (CloudGamesViewController.instance);
							}
						});
						uiav.setIcon(android.R.drawable.ic_dialog_alert);
						uiav.show();
					} break;
					// Result code for a pending game: there is no opponent to notify, so only the
					// alert is shown, with the same way back.
					case TGWS.RES_NEW_PENDING_GAME: // pending game
						{
						String title=MNKit.getString(R.string.kLoc_Info);
						String message=MNKit.getString(R.string.kLoc_Pending_game_created);
						
						UIAlertView uiav = new UIAlertView(uivc_this);
						uiav.setTitle(title);
						uiav.setMessage(message);
						uiav.setPositiveButton(R.string.kLoc_Dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								popToViewController (CloudGamesViewController.instance);
							}
						});
						uiav.setIcon(android.R.drawable.ic_dialog_alert);
						uiav.show();
					} break;
					}
				}
			}
		});
	}

	private void handleTakeGame(int row) {
		// get current request_id
		JSONObject object = MNJSON.objectAtIndex(array, row);
		// row indexes array in the same order the pending section lists it, so the id belongs to
		// the tapped request.
		int request_id = MNJSON.intForKey(object, "id");

		// now submit
		TGWS tgws = TGWS.sharedInstance();
		String url = tgws.urlWithAction("take_request&spel=4&id="+request_id+"&username="+Settings.app42username);
		tgws.doit(uivc_this, url, new TGWS.Callback () {
			@Override
			public void onResult(boolean succes, String contents) {
				if (succes) {

					JSONObject object= MNJSON.objectFromString(contents);
					int retval = MNJSON.intForKey(object, "retval");
					switch (retval) {
					// Only RES_SUCCESS leads on. The opponent named in field o is notified, and
					// the screen goes straight back to CloudGamesViewController.instance without
					// an alert.
					case TGWS.RES_SUCCESS: // taken
						String opponent=MNJSON.stringForKey(object, "o");
						CloudSession.sharedInstance().sendGameStartNotificationToUser(opponent);
						popToViewController(CloudGamesViewController.instance);
						break;
					} // switch
				}
			}
		});
	}

	private void getRequests() {
		TGWS tgws = TGWS.sharedInstance();
		String action="get_requests&spel=4&username="+Settings.app42username;
		String url = tgws.urlWithAction(action);
		tgws.doit(uivc_this, url, new TGWS.Callback () {
			@Override
			public void onResult(boolean success, String contents) {
				if (success) {
					// The response body is parsed as the whole request list and replaces array.
					// The reload then lets numberOfSectionsInTableView add the pending section if
					// the list is not empty.
					array=MNJSON.arrayFromString(contents);
					uitvc_this.tableView.reloadData();
				}
			}
		});
	}

}
