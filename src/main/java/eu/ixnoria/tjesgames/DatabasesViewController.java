/*
 * Shows a one-row table whose only entry leads to the user databases. Tapping that row opens
 * UserDatabasesViewController and hands it the active GamesDelegate through that class's static
 * field. The controller is itself a GamesDelegate, unless another delegate was put in
 * static_gamesDelegate before onCreate. In that case chosen games come back to selectGame here,
 * which sets up a two-player human game and opens the notation screen. In modal mode a Cancel
 * action replaces back navigation and reports the cancel to the delegate.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class DatabasesViewController extends UITableViewController implements GamesDelegate {
	private MenuItem menuItem_Cancel;
	public GamesDelegate gamesDelegate;
	/**
	 * Read once in onCreate, where a non-null value replaces this controller as the delegate;
	 * being static, it stays set for later instances too.
	 */
	public static GamesDelegate static_gamesDelegate;
	private String intentType = "*/*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gamesDelegate = this;
		if (static_gamesDelegate != null) gamesDelegate = static_gamesDelegate;

		// check external storage
		{
			String state = Environment.getExternalStorageState();
			Boolean mExternalStorageWriteable = state.equals(Environment.MEDIA_MOUNTED);
		}

		view.setBackgroundColor(0xffdddddd);

		setContentView();

		android.app.ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setSubtitle(R.string.kLoc_Databases);

		tableView.setBackgroundColor(0x0);
		tableView.setDataSource(new UITableViewDataSource() {
			
			@Override
			public int numberOfSectionsInTableView() {
				// One section is reported; the section 1 cases below give no rows, and their
				// header and cell switch cases leave the defaults.
				int result = 1;

				return result;
			}
			
			@Override
			public int numberOfRowsInSection(int section) {
				int result = 0;

				switch(section) {
					case 0:
						{
							result = 1;
						}
						break;

					case 1:
						break;
				}

				return result;
			}
			
			@Override
			public String titleForHeaderInSection(int section) {
				String result = "";

				switch(section) {
					case 0:
						{
							result = MNKit.getString(R.string.kLoc_User_databases);
						}
						break;

					case 1:
						{
							result = MNKit.getString(R.string.kLoc_System_databases);
						}
						break;
				}

				return result;
			}
			
			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				UITableViewCell result = null;

				int section = indexPath.section();
				int row = indexPath.row();

				// A fresh default cell is built on every call. For any position other than section
				// 0, row 0, that cell is returned with no text rather than null.
				UITableViewCell cell = new UITableViewDefaultCell(DatabasesViewController.this);

				switch(section) {
					case 0:
						switch(row) {
							case 0:
								{
									cell.textLabel.setText(R.string.kLoc_User_databases);
								}
								break;
						}
						break;

					case 1:
						break;
				}

				result = cell;

				return result;
			}
		});

		tableView.setDelegate(new UITableViewDelegate() {
			
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View v, NSIndexPath indexPath) {
				
				int section = indexPath.section();
				int row = indexPath.row();

				switch(section) {
					case 0:
						switch(row) {
							case 0:
								{
									// The delegate is stored in the next controller's static field
									// before the intent is pushed, so whichever delegate this
									// controller holds, not necessarily itself, travels on.
									UserDatabasesViewController.static_gamesDelegate = gamesDelegate;
									Intent intent = new Intent(DatabasesViewController.this, UserDatabasesViewController.class);
									pushIntent(intent);
								}
								break;
						}
						break;

					case 1:
						break;
				}
			}
		});
	}

	private void handleCancel() {
		gamesDelegate.selectGameCancelled(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Cancel item exists only in modal mode; otherwise menuItem_Cancel stays null and
		// onOptionsItemSelected passes every item to the superclass.
		if (isModal) {
			menuItem_Cancel = menu.add(R.string.kLoc_APPLE_Cancel);
			menuItem_Cancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		if (item == menuItem_Cancel) {
			handleCancel();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// in modal mode the back button does nothing
		if (!isModal) {
			super.onBackPressed();
		}
	}

	@Override
	public void selectGame(UIViewController context, long game) {

		// Picking a game always sets up a human-versus-human game with the engine flag off,
		// whatever was configured before.
		Global.engine = false;
		GameController.players = 2;

		JNI.setPlayerTypeHumanHuman();
		// The game is installed first, then a new pointer is created for it, then the start
		// position is set up for that same game.
		JNI.ourGameSet(game);
		JNI.ourPtrNew();
		JNI.setupInitialPositionForGame(JNI.ourGame());

		// The notation screen is pushed from the caller's context, which may be a different
		// controller from this one.
		Intent intent = new Intent(context, NotationViewController.class);
		{
			context.pushIntent(intent);
		}
	}

	@Override
	public void selectGameCancelled(UIViewController context) {
	}
}
