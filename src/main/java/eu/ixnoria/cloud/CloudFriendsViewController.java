/*
 * Shows the signed-in user's friends as a one-section table. The rows come first from the list
 * already held by CloudSession and then from a get_friends request, whose result replaces that
 * list. The data source reads friendNames and the parallel online list by row. The delegate opens
 * the own-profile screen for the user's own name and a user screen for anyone else. The reply
 * handler swaps both lists and posts a reload through mHandler, and viewDidAppear reloads again
 * each time the screen shows.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CloudFriendsViewController extends UITableViewController {
	private final Handler mHandler = new Handler();

  private ArrayList<String> friendNames;
  /**
   * Parallel to friendNames by index; stays null until get_friends succeeds, so the first render
   * shows no online icons.
   */
  private ArrayList<String> online;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);

  	// Initial rows come from the session so the table has content before the request returns.
  	friendNames = CloudSession.sharedInstance().friendsArray;

    view.setBackgroundColor(Color.rgb(221, 221, 221));
    setContentView();

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setSubtitle(R.string.kLoc_Friends);
    
    tableView.setBackgroundColor(Color.TRANSPARENT);
  	
  	tableView.setDataSource(new UITableViewDataSource() {
      @Override
      public int numberOfSectionsInTableView() {
          return 1;
      }
      
      @Override
      public int numberOfRowsInSection(int section) {
          return friendNames.size();
      }
      
      @Override
      public String titleForHeaderInSection(int section) {
      	return "";
      }
      
      @Override
      public View cellForRowAtIndexPath(NSIndexPath indexPath) {
        UITableViewCell cell = null;
        int row = indexPath.row();
        
        cell = new UITableViewDefaultCell(uivc_this);
        
        String username = friendNames.get(row);
        cell.textLabel.setText(username);
        
        // Row N of online must exist whenever row N of friendNames does; getFriends replaces the
        // two lists together. An entry whose int value is 1 gets the online icon, and any other
        // value leaves the image empty.
        if (online != null) {
          String online_ = online.get(row);
          if (NSString.intValue(online_) == 1) {
            cell.imageView.setImageResource(R.drawable.online); 
          }
        }
        
        return cell;
      }
    }); 
  	
  	tableView.setDelegate(new UITableViewDelegate() { 
  		@Override
  		public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
     		int row = indexPath.row();

     		String username = friendNames.get(row);
     		
     		if (NSString.isEqualToString(username, CloudSession.sharedInstance().username)) {
     			Intent intent = new Intent(uivc_this, CloudProfileViewController.class);
     			pushIntent(intent);     			
     		} else {
     			// The name is handed to CloudUserViewController through its static field rather
     			// than an intent extra, so it is set before the push.
     			CloudUserViewController.static_username = username; 
     			Intent intent = new Intent(uivc_this, CloudUserViewController.class);
     			pushIntent(intent);
          }
    	}
  	}); 

  	getFriends();
  }

  private void getFriends() {
    String username = CloudSession.sharedInstance().username;
    
    TGWS tgws = TGWS.sharedInstance();
    String url = tgws.urlWithAction("get_friends&spel=4&username=" + username);
    
		tgws.doit(uivc_this, url, new TGWS.Callback() {
			@Override
			public void onResult(boolean success, String response) {
				if (success) {
					// The reply is a JSON array whose element 1 holds the friend names as a string
					// under "f" and the online flags under "on", each split by
					// CloudSession.arrayFromString.
					JSONObject obj = MNJSON.objectAtIndex(MNJSON.arrayFromString(response), 1);
					friendNames = CloudSession.arrayFromString(MNJSON.stringForKey(obj, "f"));
					online = CloudSession.arrayFromString(MNJSON.stringForKey(obj, "on"));
					
					// The reload is posted to the Handler made when this controller was built, so
					// it runs on that thread's looper rather than inside the callback. On failure
					// nothing changes and the session list stays shown.
					mHandler.post(new Runnable() {
						public void run() {
	  				  uitvc_this.tableView.reloadData();
	  			} });
				}
			}
		});
  }
  
  @Override
  public void viewDidAppear() {
  	view.invalidate();
  	tableView.reloadData();
  }
}
