/*
 * A settings list for choosing the pieces font. It has one row per entry from PiecesFonts, with a
 * checkmark on the row equal to Settings.piecesFont. Selecting a row stores that row in
 * Settings.piecesFont and reloads the table, which moves the checkmark. Screens that build piece
 * images read the new value the next time they are created.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

public class PiecesViewController extends UITableViewController {

	private byte ____ANDROID_APP_ACTIVITY____;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view.setBackgroundColor(0xffdddddd);

		setContentView();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle(R.string.kLoc_Pieces);

		// Transparent, so the gray background of view shows behind the rows.
		tableView.setBackgroundColor(Color.TRANSPARENT);
		
		tableView.setDataSource(new UITableViewDataSource() {
			
			@Override
			public int numberOfRowsInSection(int section) {
				// The section is ignored: every section gets one row per font.
				return PiecesFonts.numberOfFonts();
			}
			
			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				// The row number is also the font number, both here and when a row is selected.
				int row = indexPath.row();
				// A new cell is built on every call, so the accessory is never left over from
				// another row.
				UITableViewAccessoryCell cell = new UITableViewAccessoryCell(PiecesViewController.this);
				cell.textLabel.setText(PiecesFonts.fontName(row));

				// 3 = checkmark accessory
				if (Settings.piecesFont == row)
					cell.setAccessoryType(PiecesViewController.this, 3);

				return cell;
			}
		});
		
		tableView.setDelegate(new UITableViewDelegate() {
			
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View cell, NSIndexPath indexPath) {
				int row = indexPath.row();
				// Settings.piecesFont is global and is read when piece images are made, for
				// example when OrientationView is built.
				Settings.piecesFont = row;
				
		        // Rebuilds the cells so the checkmark moves to the new row.
		        PiecesViewController.this.tableView.reloadData();
			}
		});
	}
}
