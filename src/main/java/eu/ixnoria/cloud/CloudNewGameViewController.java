/*
 * Menu for starting a new game: a single-section table with three fixed rows for a random
 * opponent, finding by username and finding by email. Tapping a row opens its own screen. The data
 * source and the delegate both switch on the same row numbers, so adding or reordering a row means
 * changing numberOfRowsInSection and both switches together.
 */
package eu.ixnoria.cloud;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITableViewSubtitleCell;
import eu.ixnoria.tjesgamesfrysk.R;

public class CloudNewGameViewController extends UITableViewController {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	
    view.setBackgroundColor(Color.rgb(221, 221, 221));
    setContentView();

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setSubtitle(R.string.kLoc_New_game);
    
    tableView.setBackgroundColor(Color.TRANSPARENT);
  	
  	tableView.setDataSource(new UITableViewDataSource() {
      @Override
      public int numberOfSectionsInTableView() {
          return 1;
      }
      
      @Override
      public int numberOfRowsInSection(int section) {
          // Must match the cases below; a row outside 0 to 2 would reach the return with cell
          // still null.
          return 3;
      }
      
      @Override
      public String titleForHeaderInSection(int section) {
      	return "";
      }
      
      @Override
      public View cellForRowAtIndexPath(NSIndexPath indexPath) {
        UITableViewCell cell = null;
        int row = indexPath.row();
        
        switch (row) {
        case 0:
          // Only the random-game row uses the subtitle cell, to show its extra line of
          // description.
          cell = new UITableViewSubtitleCell(uivc_this);
          cell.textLabel.setText(R.string.kLoc_New_random_game);
          cell.detailTextLabel.setText(R.string.kLoc_New_random_game_subtitle);
          break;            
        case 1:
          cell = new UITableViewDefaultCell(uivc_this);
          cell.textLabel.setText(R.string.kLoc_Find_by_username);
          break;
        case 2:
          cell = new UITableViewDefaultCell(uivc_this);
          cell.textLabel.setText(R.string.kLoc_Find_by_email);
          break;
        }
        
        return cell;
      }
    }); 
  	
  	tableView.setDelegate(new UITableViewDelegate() { 
  		@Override
  		public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
     		int row = indexPath.row();

     		switch (row) {
    		case 0:
  			  // intent is declared in this case and reassigned in the later ones, which Java
  			  // allows because the whole switch body is one scope.
  			  Intent intent = new Intent(uivc_this, CloudNewRandomGameViewController.class);
  			  pushIntent(intent);  							
  				break;
    		case 1:
    			intent = new Intent(uivc_this, CloudFindUsernameViewController.class);
          pushIntent(intent);                 
          break;
    		case 2:
    			intent = new Intent(uivc_this, CloudFindEmailViewController.class);
          pushIntent(intent);                 
          break;
    		}
    	}
  	}); 
  }
}
