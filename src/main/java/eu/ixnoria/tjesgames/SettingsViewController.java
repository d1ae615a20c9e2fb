/*
 * Shows a two-section settings table, General and Display, whose rows are built on demand by the
 * data source. Each switch or the strength spinner writes straight into a Settings static field
 * when the user acts; nothing here saves to preferences. Rows are found by counting down with
 * post-decrement, so the phone-only File/Rank row and the tablet-only Pieces orientation row shift
 * what follows. numberOfRowsInSection, cellForRowAtIndexPath and didSelectRowAtIndexPath must
 * therefore keep the same row order and device tests. Only the Pieces orientation row reacts to a
 * tap, opening OrientationViewController, and viewDidAppear rebuilds the rows from current values.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import eu.ixnoria.android.CustomExceptionHandler;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unused", "deprecation" })
public class SettingsViewController extends UITableViewController {
	private byte							uiViewController;
	private byte							androidAppActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// super class inits
		view.setBackgroundColor(0xFFDDDDDD);
		
		// init view hierarchy
		setContentView();
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(R.string.kLoc_APPLE_Settings);
		actionBar.setDisplayShowTitleEnabled(true);
		// A zero ARGB colour is fully transparent, so the grey set on the view shows through the
		// table.
		tableView.setBackgroundColor(0);
		
		// setup data source
		tableView.setDataSource(new UITableViewDataSource() {
			@Override
			public int numberOfSectionsInTableView() {
				int n = 0;
				n++; // General
				n++; // Display
				return n;
			}

			@Override
			public int numberOfRowsInSection(int section) {
				int n = 0;
				int s = section;
				// Each test compares and then decrements, so section 0 matches the first block and
				// section 1 the second. For section 1 the first test fails and leaves s at 0, so
				// the second passes; any later section gets 0 rows.
				if (s-- == 0) { // General
					n++; // Sound
					n++; // Playing strength
				}
				if (s-- == 0) { // Display
					n++; // Numbers
					// On a phone that is not a tablet, Display has 6 rows; on a tablet that is not
					// a phone, it also has 6, with Pieces orientation last instead of File/Rank.
					if (MNDisplay.isPhone())
						n++; // File/Rank
					n++; // Legal moves
					n++; // Smart move
					n++; // Fast animation
					n++; // Last move
					if (MNDisplay.isTablet())
						n++; // Pieces orientation
				}
				return n;
			}

			@Override
			public String titleForHeaderInSection(int section) {
				int s = section;
				if (s-- == 0) // General
					return getResources().getString(R.string.kLoc_APPLE_General);
				if (s-- == 0) // Display
					return getResources().getString(R.string.kLoc_Display);
				// Sections past Display get an empty header.
				return "";
			}

			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				final UITableViewCell	cell;
				final int s = indexPath.section();
				final int r = indexPath.row();
				int section = s;
				int row = r;
				// Same countdown as numberOfRowsInSection; for example, Display row 1 is File/Rank
				// on a phone but Legal moves elsewhere, because the phone test below skips a
				// decrement.
				if (section-- == 0) { // General
					if (row-- == 0) { // Sound
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Sound));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(Settings.useSound);
						// The listener reads isOn() when clicked and copies it into Settings;
						// nothing else is updated.
						sw.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Settings.useSound = sw.isOn();
									}
								}
								);
						cell_.setAccessoryView(sw);
						return cell_;
					}
					if (row-- == 0) { // Playing strength
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Playing_strength));
						final Spinner spinner = new Spinner(uivc_this, Spinner.MODE_DIALOG);
						List<String> list = new ArrayList<String>();
						final int n = StrengthModel.count();
						// strongest level first
						for (int i = 0; i < n; i++) {
							// For n = 4, position 0 shows level 3 and position 3 shows level 0.
							list.add(StrengthModel.nameForValue(n - 1 - i));
						}
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(uivc_this, android.R.layout.simple_spinner_item, list);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(dataAdapter);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            	// Reverses the display order; for n = 4, position 1 stores level
                            	// 2.
                            	Settings.playingStrength = n - 1 - position;
                            	StrengthModel.setValue();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
						// Uses the same reversal, so the stored level is the one shown selected.
						spinner.setSelection(n - 1 - Settings.playingStrength);
						cell_.setAccessoryView(spinner);
						return cell_;
					}
				}
				if (section-- == 0) { // Display
					if (row-- == 0) { // Numbers
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Square_numbers));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(Settings.showCoordinates);
						sw.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Settings.showCoordinates = sw.isOn();
								}
							}
						);
						cell_.setAccessoryView(sw);
						return cell_;
					}
					// Off a phone, row is not decremented here, so the next test sees the same row
					// value.
					if (MNDisplay.isPhone()) {
						if (row-- == 0) { // File/Rank
							UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
							cell = cell_;
							cell_.textLabel.setText(getResources().getString(R.string.kLoc_File_Rank));
							final UISwitch sw = new UISwitch(uivc_this);
							sw.setOn(Settings.showFileRankIndicator);
							sw.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Settings.showFileRankIndicator = sw.isOn();
									}
								}
							);
							cell_.setAccessoryView(sw);
							return cell_;
						}
					}
					if (row-- == 0) { // Legal moves
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Legal_moves));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(Settings.showLegalMoves);
						sw.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Settings.showLegalMoves = sw.isOn();
								}
							}
						);
						cell_.setAccessoryView(sw);
						return cell_;
					}
					if (row-- == 0) { // Smart move
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Smart_move_entry));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(Settings.useSmartMove);
						sw.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Settings.useSmartMove = sw.isOn();
								}
							}
						);
						cell_.setAccessoryView(sw);
						return cell_;
					}
					if (row-- == 0) { // Fast animation
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Fast_animation));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(Settings.fastAnimation);
						sw.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Settings.fastAnimation = sw.isOn();
								}
							}
						);
						cell_.setAccessoryView(sw);
						return cell_;
					}
					if (row-- == 0) { // Last move
						UITableViewAccessoryCell	cell_ = new UITableViewAccessoryCell(uivc_this);
						cell = cell_;
						cell_.textLabel.setText(getResources().getString(R.string.kLoc_Last_move));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(Settings.showLastMove);
						sw.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Settings.showLastMove = sw.isOn();
								}
							}
						);
						cell_.setAccessoryView(sw);
						return cell_;
					}
					if (MNDisplay.isTablet()) {
						// Plain cell with no accessory; its action lives in the delegate.
						if (row-- == 0) { // Pieces orientation
							UITableViewDefaultCell	cell_ = new UITableViewDefaultCell(uivc_this);
							cell = cell_;
							cell_.textLabel.setText(getResources().getString(R.string.kLoc_Pieces_orientation));
							return cell_;
						}
					}
				}
				// Any index past the known rows gets an empty default cell.
				cell = new UITableViewDefaultCell(uivc_this);
				return cell;
			}
		});

		// setup delegate
		tableView.setDelegate(new UITableViewDelegate() {
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
				int s = indexPath.section();
				int r = indexPath.row();
				int section = s;
				int row = r;
				// Switch and spinner rows act through their own controls, so the delegate only
				// steps row past them to reach the one tappable row.
				if (section-- == 0) { // General
				    row--; // Sound
				    row--; // Playing strength
				}
				if (section-- == 0) { // Display
				    row--; // Numbers
				    if (MNDisplay.isPhone())
				    	row--; // File/Rank
				    row--; // Legal moves
				    row--; // Smart move
				    row--; // Fast animation
				    row--; // Last move
					if (MNDisplay.isTablet()) {
					    // On a tablet that is not a phone, Display row 5 reaches 0 after five
					    // decrements and opens the orientation screen.
					    if (row-- == 0) { // Pieces orientation
					    	final Intent	pvc = new Intent(uivc_this, OrientationViewController.class);
							pushIntent(pvc);
					    }
			        }
			    }
			}
		});
		
		// toolbar
		toolbar.setVisibility(View.GONE);
	}
	

	// private
	private void tryAddExceptionHandler() {
		// A value of 1 installs the handler; any other value removes the default handler
		// altogether.
		if (Settings.allowCrashReports == 1) {
			Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The type check keeps a second call from replacing a handler already installed.
			if (!(defaultUncaughtExceptionHandler instanceof CustomExceptionHandler)) {
				Log.v(Settings.TAG, "start exception handler");
				Thread.setDefaultUncaughtExceptionHandler(
	    				new CustomExceptionHandler(
	    						this,
	    						Environment.getExternalStorageDirectory().getPath() + "/crashes",
	    						"http://crashreports.example/crashes/upload.php"
	    				));
			}
		} else {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
	
	// override
	@Override
	public void viewDidAppear() {
		// Rebuilds every cell from current Settings values, for example after returning from the
		// orientation screen.
		tableView.reloadData();
	}
}
