/*
 * Shows the signed-in player's profile in a three-row table and offers a log-out menu item. The
 * rows read the user name from CloudSession and the rating and results from its stored profile
 * object. getProfile, started from onCreate, replaces that object and then reloads the table so
 * the rows show the new values. Logging out clears the stored user names and returns to
 * MainViewController.instance.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCellStyleValue1;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgames.MainViewController;
import eu.ixnoria.tjesgames.Settings;
import eu.ixnoria.tjesgamesfrysk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudProfileViewController extends UITableViewController {
	
	//Interface

	private MenuItem logoutMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.view.setBackgroundColor(0xffddddDd);

		super.setContentView ();

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setSubtitle(R.string.kLoc_Profile);

		// Table View

		tableView.setBackgroundColor(Color.TRANSPARENT);

		UITableViewDataSource dataSource = new UITableViewDataSource() {
			@Override
			public int numberOfSectionsInTableView() {
				return 1;
			}

			@Override
			public int numberOfRowsInSection(int section) {
				return 3;
			}

			@Override
			public String titleForHeaderInSection(int section) {
				return "";
			}

			@Override
			public View cellForRowAtIndexPath(NSIndexPath ip) {
                // Each test of row==0 after a decrement picks the next row: 0 is the user name, 1
                // the rating, 2 the results. Any other row gets null, which the row count of 3
                // keeps from being asked for.
                UITableViewCellStyleValue1 cell;
				int row = ip.row();
				JSONObject object = CloudSession.sharedInstance().mProfileDict;
                if(row==0) {
                    cell=new UITableViewCellStyleValue1(uivc_this);
                    cell.textLabel.setText(MNKit.getString(R.string.kLoc_Username));
                    String username=CloudSession.sharedInstance().username;
                    cell.detailTextLabel.setText(username);
                } else {
                    --row;
                    if(row==0) {
                        cell=new UITableViewCellStyleValue1(uivc_this);
                        cell.textLabel.setText(MNKit.getString(R.string.kLoc_Rating));
                        String r= MNJSON.stringForKey(object, "r");
                        String rd= MNJSON.stringForKey(object, "rd");
                        // The rating is shown as r with rd in brackets, e.g. r "1500" and rd "80"
                        // give "1500 (rd=80)".
                        cell.detailTextLabel.setText(r+" (rd="+rd+")");
                    } else {
                        --row;
                        if(row==0) {
                            cell=new UITableViewCellStyleValue1(uivc_this);
                            cell.textLabel.setText(MNKit.getString(R.string.kLoc_Results));
                            String n_plus= MNJSON.stringForKey(object, "n+");
                            String n_equal= MNJSON.stringForKey(object, "n=");
                            String n_min= MNJSON.stringForKey(object, "n-");
                            // Shows the counts from n+, n= and n- in that order, each followed by
                            // its sign, the last sign being NSString.minus.
                            cell.detailTextLabel.setText(n_plus+" +    "+n_equal+" =    "+n_min+" "+NSString.minus);
                        } else {
                            cell=null;
                        }
                    }
                }
                return cell;
            }

		};
		tableView.setDataSource(dataSource);

		// Table view delegate

		UITableViewDelegate delegate = new UITableViewDelegate() {
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath ip) {
			}
		};
		tableView.setDelegate(delegate);

		// over network

		getProfile();
	}

	// Over network
	
	private void getProfile() {
		String username= CloudSession.sharedInstance().username;
		
		TGWS tgws= TGWS.sharedInstance();
		String action="get_profile&spel=4&username="+username;
		String url= tgws.urlWithAction(action);
		tgws.doit(uivc_this, url, new TGWS.Callback () {
			@Override
			public void onResult(boolean succes, String contents) {
				if (succes) {
					// The response is an array. Element 0 carries retval, and only for RES_SUCCESS
					// is element 1 taken as the new profile object.
					JSONArray a= MNJSON.arrayFromString(contents);
					JSONObject object=MNJSON.objectAtIndex(a, 0);
					int retval=MNJSON.intForKey(object, "retval");
					switch (retval) {
					case TGWS.RES_SUCCESS: // Ok
						object=MNJSON.objectAtIndex(a,1);
						CloudSession.sharedInstance().setProfileDict(object);
						// The reload is posted through mHandler rather than run here, so it runs
						// on the looper of the thread that created this controller.
						mHandler.post(new Runnable () {
							@Override
							public void run() {
								uitvc_this.tableView.reloadData();
							}
						});
						break;
					}
				} // succes
			}
		});
	}

	private final Handler mHandler = new Handler();
	
	// Actions

	private void handleLogout() {
		// Both copies of the user name are cleared, since getProfile reads the one in CloudSession
		// and the game requests read Settings.app42username.
		CloudSession.sharedInstance().username="";
		Settings.app42username="";

		popToViewController (MainViewController.instance);
	}



	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		configureScreen(config);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.logoutMenuItem = menu.add(R.string.kLoc_Log_out);
		// SHOW_AS_ACTION_NEVER keeps log out in the overflow menu rather than on the action bar.
		logoutMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval;
		// The item is matched by identity with the one kept in onCreateOptionsMenu; any other item
		// goes to the superclass.
		if (item==this.logoutMenuItem) {
			handleLogout();
			retval=true;
		} else {
			retval=super.onOptionsItemSelected(item);
		}
		return retval;
	}




}
