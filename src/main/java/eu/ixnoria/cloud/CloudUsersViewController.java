/*
 * Shows one screen that fetches the account list from the game server, sorts it and shows it as a
 * one-section table of name, rating and online marker. onCreate sets up the table's data source
 * and delegate, then calls getUsers, whose callback fills the shared users list, sorts it with
 * sortUsers and posts a table reload. Tapping a row opens the own profile screen when the row is
 * the signed-in user, otherwise a screen for that user.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITableViewSubtitleCell;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudUsersViewController extends UITableViewController {
	/**
	 * Created with the activity; getUsers posts its table reload through it, so the reload runs on
	 * this handler's thread and not inside the network callback.
	 */
	final private Handler mHandler = new Handler();
	/**
	 * Holds the parsed and sorted server reply; stays null until a successful reply arrives.
	 */
	private NSMutableArray<JSONObject> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view.setBackgroundColor(0xFFDDDDDD);
		setContentView();
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle(R.string.kLoc_Users);

		// While users is null the row count is 0, so no cell or tap can reach users before the
		// first reply has been stored.
		users = null;
		
		// tableview
		tableView.setBackgroundColor(0x00000000); // make transparent ! 
		tableView.setDataSource(new UITableViewDataSource() {
			@Override public int numberOfSectionsInTableView() {
				return 1;
			}
			@Override public int numberOfRowsInSection(int section) {
				return users == null 
					? 0 
					: users.count(); }
			@Override public String titleForHeaderInSection(int section) {
				return "";
			}
			@Override public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				int row = indexPath.row();
				
				// Each call builds a fresh subtitle cell, so a cell keeps no icon from an earlier
				// row.
				UITableViewCell cell = new UITableViewSubtitleCell(uivc_this);
				JSONObject user = users.objectAtIndex(row);
				String un = MNJSON.stringForKey(user, TGWS.USERNAME);
				String ra = MNJSON.stringForKey(user, TGWS.RATING);
				String on = MNJSON.stringForKey(user, TGWS.ONLINE);
				int ionline = NSString.intValue(on);
				
				cell.textLabel.setText(un);
				cell.detailTextLabel.setText(ra);
				// Only an online value that parses to 1 sets the icon; any other value leaves the
				// cell without one.
				if(ionline == 1) {
					cell.imageView.setImageResource(R.drawable.online);
				}
				return cell;
			}
		});
		tableView.setDelegate(new UITableViewDelegate() {
			@Override public void didSelectRowAtIndexPath(UITableView tableView, View cell, NSIndexPath indexPath) {
				int row = indexPath.row();
				JSONObject user = users.objectAtIndex(row);
				String un = MNJSON.stringForKey(user, TGWS.USERNAME);
				
				// Comparing against the session's username decides whether to open the own profile
				// or another user's view.
				if(NSString.isEqualToString(un, CloudSession.sharedInstance().username)) {
					Intent intent = new Intent(uivc_this, CloudProfileViewController.class);
					pushIntent(intent);
				} else {
					// The chosen name is passed through a static field, set before the intent is
					// pushed.
					CloudUserViewController.static_username = un;
					Intent intent = new Intent(uivc_this, CloudUserViewController.class);
					pushIntent(intent);
				}
			}
		});
		// Runs last, after data source and delegate are set, so the reply always finds a ready
		// table.
		getUsers();
	}
	private void sortUsers() {
		// online users first, then alphabetically by username
		Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject j1 , JSONObject j2) {
				int result;
				String s1 = MNJSON.stringForKey(j1, TGWS.ONLINE);
				String s2 = MNJSON.stringForKey(j2, TGWS.ONLINE);
				int online1 = NSString.intValue(s1);
				int online2 = NSString.intValue(s2);
				// A larger online value sorts first: online 1 against 0 gives -1, so the online
				// user comes before the offline one.
				if(online1 < online2)
					result = 1;
				else if(online1 > online2)
					result = -1;
				else {
					String arg1 = MNJSON.stringForKey(j1, TGWS.USERNAME);
					String arg2 = MNJSON.stringForKey(j2, TGWS.USERNAME);
					// Equal online values fall back to case-insensitive username order, so "bob"
					// sorts before "Carl".
					result = arg1.compareToIgnoreCase(arg2);
				}
				return result;
			}
		};
		Collections.sort(users, comparator);
	}
	private void getUsers() {
		TGWS tgws = TGWS.sharedInstance();
		// Not prefixed with email or invite, so urlWithAction routes this to the second server
		// with api=12, giving index.php?api=12&action=list_accounts&spel=4.
		String cmd = "list_accounts&spel=4";
		String url = tgws.urlWithAction(cmd);
		tgws.doit(uivc_this, url, 
			new TGWS.Callback() {
				@Override public void onResult(boolean success, String res) {
					// On failure users keeps its old value and nothing is reloaded.
					if(success) {
						JSONArray usersJSONArray = MNJSON.arrayFromString(res);
						users = new NSMutableArray<JSONObject>(usersJSONArray);
						sortUsers();
						
						mHandler.post(new Runnable() {
							@Override public void run() {
								uitvc_this.tableView.reloadData();
							}
						});
					}
				}
		});		
	}
}
