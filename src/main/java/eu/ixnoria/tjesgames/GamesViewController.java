/*
 * Lists the games held by a shared Database in a table and hands the chosen one to a
 * GamesDelegate. A caller must set static_database and static_gamesDelegate before this screen
 * starts, because onCreate copies them into instance fields and the table callbacks read only
 * those copies. Each row reads its fields from the native game list through JNI. Selecting a row
 * re-reads the full game from database.source and reports either the loaded game or a cancel to
 * the delegate. After the screen is pushed, an invalid database raises an alert.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITableViewSubtitleCell;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class GamesViewController extends UITableViewController {

	/**
	 * Handoff slot read once in onCreate; a later change does not reach an already created screen.
	 */
	public static Database static_database;
	private Database database;

	public static GamesDelegate static_gamesDelegate;
	public GamesDelegate gamesDelegate; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* init */
		super.onCreate(savedInstanceState);
		
		// Copied before any table callback runs, since every callback dereferences these fields.
		database = static_database;
		gamesDelegate = static_gamesDelegate;
		
		view.setBackgroundColor(0xFFDDDDDD);

		setContentView();

		/* bar */
		ActionBar actionBar=this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle(R.string.kLoc_Games);

		/* table view */
		tableView.setBackgroundColor(0);
		
		// A fresh subtitle cell is built on each call and never reused.
		tableView.setDataSource(new UITableViewDataSource() {

			@Override
			public int numberOfRowsInSection(int section) {
				// Row count comes straight from the native list, so rows match games one to one by
				// index.
				return JNI.gamesSize(database.p_games);
			}

			@Override
			public String titleForHeaderInSection(int section) {
				return null;
			}

			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				int row=indexPath.row();

				UITableViewCell cell;
				cell=new UITableViewSubtitleCell(GamesViewController.this);

				/* field indices: 4 white, 5 black, 6 result, 0 event, 2 date */
				long p_game=JNI.gamesGame(database.p_games,row);
				String white=JNI.gameGetFieldValueOrDefault(p_game, JNI.PGN_FIELD_WHITE);
				String black=JNI.gameGetFieldValueOrDefault(p_game, JNI.PGN_FIELD_BLACK);
				String scr=JNI.gameGetFieldValueOrDefault(p_game, JNI.PGN_FIELD_RESULT);
				cell.textLabel.setLines(1);
				cell.textLabel.setEllipsize(TextUtils.TruncateAt.END);
				// Title line reads like "White - Black (1-0)", cut with an ellipsis when it
				// overflows one line.
				cell.textLabel.setText(white+" - "+black+" ("+scr+")");

				String event=JNI.gameGetFieldValueOrDefault(p_game, JNI.PGN_FIELD_EVENT);
				String date=JNI.gameGetFieldValueOrDefault(p_game, JNI.PGN_FIELD_DATE);
				cell.detailTextLabel.setLines(1);
				cell.detailTextLabel.setEllipsize(TextUtils.TruncateAt.END);
				cell.detailTextLabel.setText(event+" ("+date+")");
				
				return cell;
			}
		});

		tableView.setDelegate(new UITableViewDelegate() {

			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
				int row=indexPath.row();

				long p_game=JNI.gamesGame(database.p_games,row);
				// The list entry gives only the game's index in the source; the full game is
				// parsed again from database.source at that index.
				int idx=JNI.gameIdx(p_game);

				p_game=JNI.gamesReadGameFromString(database.source,idx);
				// A zero pointer means the game could not be read, so the delegate gets a cancel
				// rather than a game.
				if(p_game==0)
					gamesDelegate.selectGameCancelled(GamesViewController.this);
				else
					gamesDelegate.selectGame(GamesViewController.this, p_game);
			}
		});
	}

	/**
	 * Shows a one-button alert; the button's listener is empty, so pressing it only closes the
	 * dialog.
	 */
	private void handleCorruptFile() {
		/* alertview */
		UIAlertView alertView=new UIAlertView(this);
		alertView.setTitle(R.string.kLoc_Alert);
		alertView.setMessage(R.string.kLoc_Corrupt_file);
		alertView.setPositiveButton(R.string.kLoc_Dismiss,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		alertView.setIcon(android.R.drawable.ic_dialog_alert);
		alertView.show();	
	}
	
	@Override
	public void viewDidPush() {
		// Checked on push rather than in onCreate, so the alert shows over the visible list, which
		// may be empty.
		if(database.isValid==false) {
			handleCorruptFile();
		}
	}
}
