/*
 * Lets the user edit chess clock settings in a table before a game. onCreate copies the current
 * values from the native layer and GameController into private fields, and the data source builds
 * its rows from those fields. Row taps open either a clock-type list or a time picker, whose
 * result onTimeSet writes back into the fields. Nothing reaches the native layer until Done, which
 * saves every field and resets the game clock; Cancel just closes the screen and drops the edits.
 * The table layout depends on _isClockOn, _isAdvanced and the clock type, so every change to them
 * reloads the table.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TimePicker;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewCellStyleValue1;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class ClockViewController extends UITableViewController implements TimePickerDialog.OnTimeSetListener {

	private byte androidAppActivity;
	private byte timePickerDialogOnTimeSetListener;
	private byte uiViewController;

	/**
	 * Index of the chosen clock type; it is also the list position checked in the clock-type
	 * dialog.
	 */
	private int _clockType;
	private boolean _isAdvanced;
	private boolean _isClockOn;
	/**
	 * Initial time per side in milliseconds, index 0 for White and 1 for Black.
	 */
	private int[] _t_init = new int[2];
	/**
	 * Increment or delay per side in milliseconds, with the same indexing as _t_init.
	 */
	private int[] _t_inc = new int[2];
	/**
	 * Time per move kept in seconds rather than milliseconds, since onTimeSet stores it without
	 * the factor 1000; 0 is shown as infinite.
	 */
	private int _t_move;
	public ClockDelegate delegate;
	public static ClockDelegate static_delegate;

	public MenuItem menuItem_Cancel;//R.string.kLoc_APPLE_Cancel
	public MenuItem menuItem_Done;//R.string.kLoc_APPLE_Done

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The delegate is handed over through the static field, so static_delegate must be set
		// before this screen is created; handleDone calls it.
		delegate = static_delegate;

		view.setBackgroundColor(0xffdddddd);

		setContentView();
		
		ActionBar bar = getActionBar();
		bar.setSubtitle(R.string.kLoc_Clock);	
		bar.setDisplayShowTitleEnabled(true);

		// Edits go to these local copies only and handleDone writes them back, so Cancel needs no
		// undo.
		_t_init[0] = JNI.timeInitGet(0);
		_t_init[1] = JNI.timeInitGet(1);
		_t_inc[0] = JNI.timeIncGet(0);
		_t_inc[1] = JNI.timeIncGet(1);
		_t_move = JNI.timeMoveGet();
		_isClockOn = (JNI.useClockGet());
		_clockType = GameController.clockType;
		_isAdvanced = GameController.isAdvancedClock;

		tableView.setBackgroundColor(0);
		tableView.setDataSource(new UITableViewDataSource() {

			@Override
			public int numberOfSectionsInTableView() {
				// With the clock off, the Type and Time sections are replaced by a single Engine
				// section.
				return (_isClockOn ? 3 : 2);
			}

			@Override
			public String titleForHeaderInSection(int section) {
				if(section == 0) return getResources().getString(R.string.kLoc_APPLE_General);
				else if(_isClockOn){
					switch (section) {
					case 1:return getResources().getString(R.string.kLoc_Type);
					case 2:return getResources().getString(R.string.kLoc_Time);
					}
				}
				else{
					switch (section) {
					case 1:return getResources().getString(R.string.kLoc_Engine);
					}
				}
				return "";
			}

			@Override
			public int numberOfRowsInSection(int section) {
				if(section == 0) return 1;
				else if(_isClockOn){
					switch (section) {
					case 1:return 1;
					// One Advanced switch row plus the time rows: one per side when advanced,
					// doubled when the type has a delay or increment. E.g. advanced with a delay
					// type gives 1 + 2*2 = 5 rows; non-advanced without one gives 1 + 1 = 2.
					case 2:return (1 + (_isAdvanced ? 2 : 1 ) * ( useDelay() ? 2 : 1));
					}
				}
				else{
					switch (section) {
					case 1:return 1;
					}
				}
				return 0;
			}

			@Override
			public View cellForRowAtIndexPath(final NSIndexPath indexPath) {
				UITableViewCell cell;
				String txt;
				int section = indexPath.section();
				int row = indexPath.row();
				int s, c;

				// section-- and row-- compare before decrementing, so each block consumes one
				// index and later blocks see indices relative to themselves. E.g. with the clock
				// on and advanced, section 2 row 3 reaches section 0 at the third test, then row
				// passes the Advanced switch, initial White and initial Black tests and lands on
				// increment White.
				if (section-- == 0){
					if (row-- == 0){
						cell = new UITableViewAccessoryCell(uivc_this);
						cell.textLabel.setText(getResources().getString(R.string.kLoc_Use_clock));
						final UISwitch sw = new UISwitch(uivc_this);
						sw.setOn(_isClockOn);
						sw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The switch changes the number of sections, so the table is
								// reloaded.
								_isClockOn = sw.isOn();
								tableView.reloadData();
							}
						});
						((UITableViewAccessoryCell)cell).setAccessoryView(sw);
						return cell;
					}
				}

				if(_isClockOn){			
					if (section-- == 0){
						if (row-- == 0){
							ClockModel model = ClockModel.singleton(uivc_this);
							txt = model.name(_clockType);
					
							cell = new UITableViewCellStyleValue1(uivc_this);
							cell.textLabel.setText(getResources().getString(R.string.kLoc_Clock_type));
							cell.detailTextLabel.setText(txt);
							return cell;
						}
					}

					if (section-- == 0){
						if (row-- == 0){
							cell = new UITableViewAccessoryCell(uivc_this);
							cell.textLabel.setText(getResources().getString(R.string.kLoc_Advanced));
							final UISwitch sw = new UISwitch(uivc_this);
							sw.setOn(_isAdvanced);
							sw.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Toggling Advanced changes the row count of the Time section.
									_isAdvanced = sw.isOn();
									tableView.reloadData();
								}
							});
							((UITableViewAccessoryCell)cell).setAccessoryView(sw);
							return cell;
						}
						
						if(_isAdvanced){
														
							if (row-- == 0){
								cell = new UITableViewCellStyleValue1(uivc_this);
								cell.textLabel.setText(String.format("%s (%s)", getResources().getString(R.string.kLoc_Initial_time), getResources().getString(R.string.kLoc_White)));
								// Milliseconds to m:ss; e.g. 90500 ms gives 90 s, shown as 1:30.
								s = _t_init[0] / 1000;
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
								cell.detailTextLabel.setText(txt);
								return cell;
							}
							
							if (row-- == 0){
								cell = new UITableViewCellStyleValue1(uivc_this);
								cell.textLabel.setText(String.format("%s (%s)", getResources().getString(R.string.kLoc_Initial_time), getResources().getString(R.string.kLoc_Black)));
								s = _t_init[1] / 1000;
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
								cell.detailTextLabel.setText(txt);
								return cell;
							}
		
							if (row-- == 0){
								cell = new UITableViewCellStyleValue1(uivc_this);
								cell.textLabel.setText(String.format("%s (%s)", delayString(), getResources().getString(R.string.kLoc_White)));
								s = _t_inc[0] / 1000;
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
								cell.detailTextLabel.setText(txt);
								return cell;
							}
							
							// Plain row == 0 because this is the last row of the advanced branch.
							if (row == 0){
								cell = new UITableViewCellStyleValue1(uivc_this);
								cell.textLabel.setText(String.format("%s (%s)", delayString(), getResources().getString(R.string.kLoc_Black)));
								s = _t_inc[1] / 1000;
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
								cell.detailTextLabel.setText(txt);
								return cell;
							}
						}
						else{
							if (row-- == 0){
								cell = new UITableViewCellStyleValue1(uivc_this);
								cell.textLabel.setText(getResources().getString(R.string.kLoc_Initial_time));
								s = _t_init[0] / 1000;
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
								cell.detailTextLabel.setText(txt);
								return cell;
							}

							// Only reached when useDelay() made the row count 3: switch, initial
							// time, increment.
							if (row == 0){
								cell = new UITableViewCellStyleValue1(uivc_this);
								cell.textLabel.setText(delayString());
								s = _t_inc[0] / 1000;
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
								cell.detailTextLabel.setText(txt);
								return cell;
							}
						}

					}
				}
				else{
					if (section == 0){
						if (row == 0){
							cell = new UITableViewCellStyleValue1(uivc_this);
							cell.textLabel.setText(getResources().getString(R.string.kLoc_Time_per_move));
							s = _t_move;
							// Zero means no limit; otherwise the value is seconds, so 150 shows as
							// 2:30.
							if(s == 0)txt = "infinite";
							else{
								c = s / 60;
								s = s % 60;
								txt = String.format("%d:%02d", c, s);
							}
							cell.detailTextLabel.setText(txt);
							return cell;
						}						
					}	
				}
				// Fallback for any index that none of the branches above matched.
				return new UITableViewDefaultCell(uivc_this);
			}
		});

		tableView.setDelegate(new UITableViewDelegate() {
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
				int section = indexPath.section();
				int row = indexPath.row();	
				// the "Use clock" switch row has no selection action
				if (section-- == 0){
					// Makes the switch row's index negative so no later test matches it.
					row--;
				}

				if(_isClockOn){	
					// Clock-type row of the Type section; section is decremented here too, so the
					// Time test below sees 0 only for section 2.
					if (section-- == 0){
						if (row-- == 0){
							handleClockType();
						}
					}

					if (section == 0){
						// skip the "Advanced" switch row
						row--;
						if (_isAdvanced){

							// Each later row is tested after one more decrement, so rows map in
							// order to initial White, initial Black, increment White and increment
							// Black; e.g. row 1 becomes 0 after the skip and opens
							// handleTimeWhite.
							if (row == 0)
								handleTimeWhite();
							row--;
							if (row == 0)
								handleTimeBlack();
							row--;
							if (row == 0)
								handleIncrementWhite();
							row--;
							if (row == 0)
								handleIncrementBlack();

						}
						else{
							if (row == 0)
								handleTime();
							row--;
							if (row == 0)
								handleIncrement();
						}
					}
				}
				else{
					// With the clock off, section 1 is the Engine section, whose single row edits
					// the time per move.
					if (section == 0){
						if (row == 0){
							handleMoveTime();
						}						
					}
				}
			}
		});

	}

	/**
	 * Closes without saving, discarding the local copies.
	 */
	private void handleCancel(){
		dismissModalViewController();
	}
	
	private void handleDone(){

		JNI.useClockSet(_isClockOn);
		GameController.clockType = _clockType;
		GameController.isAdvancedClock = _isAdvanced;
		JNI.timeInitSet(0, _t_init[0]);
		JNI.timeInitSet(1, _t_init[1]);
		JNI.timeIncSet(0, _t_inc[0]);
		JNI.timeIncSet(1, _t_inc[1]);
		JNI.timeMoveSet(_t_move);
		
		// The game clock gets its own copy, so the hour glass adjustment does not change the saved
		// initial times.
		int[] t = new int[] {_t_init[0],_t_init[1]};
		// hour glass clock
		if(_clockType == JNI.CLOCK_HOUR_GLASS){
			// For the hour glass type each side starts 500 ms below the saved initial time, e.g.
			// 300000 becomes 299500.
			t[0] -= 500;
			t[1] -= 500;
		}
		JNI.gameClockSetType(_clockType);
		JNI.gameClockSetTime(0, t[0]);
		JNI.gameClockSetTime(1, t[1]);

		dismissModalViewController();
		
		// The delegate is told only after the settings are saved and the game clock is set.
		delegate.dismissClock();
	}

	private void handleClockType(){
		// Entry order must match the clock type values, since _clockType is used as the checked
		// index and the tapped index is stored back as the type.
		String[] array = new String[]{
				MNKit.getString(R.string.kLoc_Standard	) + ": (" + MNKit.getString(R.string.kLoc_clock_text_Standard	) + ")",
				MNKit.getString(R.string.kLoc_Fischer	) + ": (" + MNKit.getString(R.string.kLoc_clock_text_Fischer	) + ")",
				MNKit.getString(R.string.kLoc_Bronstein	) + ": (" + MNKit.getString(R.string.kLoc_clock_text_Bronstein	) + ")",
				MNKit.getString(R.string.kLoc_Simple_Delay) + ": (" + MNKit.getString(R.string.kLoc_clock_text_Simple_Delay) + ")",
				MNKit.getString(R.string.kLoc_Hour_Glass) + ": (" + MNKit.getString(R.string.kLoc_clock_text_Hour_Glass) + ")"
		};

		UIAlertView view = new UIAlertView(this);
		view.setTitle(R.string.kLoc_Clock_type);

		view.setSingleChoiceItems(array, _clockType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new type can change useDelay() and delayString(), hence the reload.
				_clockType = which;
				tableView.reloadData();
			}
		});

		view.setIcon(android.R.drawable.ic_dialog_alert);

		view.show();
	}

	private void handleTimeWhite(){
		// The 24-hour picker serves as a minutes:seconds picker: its hour field gets whole minutes
		// and its minute field seconds, so 90000 ms opens at 1:30.
		int s = _t_init[0]/1000;
		int hourOfDay = s / 60;
		int minute = s % 60;
		// Read back in onTimeSet to choose which field to update.
		tag = 0;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}

	private void handleTimeBlack(){
		int s = _t_init[1]/1000;
		int hourOfDay = s / 60;
		int minute = s % 60;
		tag = 1;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}

	private void handleIncrementWhite(){
		int s = _t_inc[0]/1000;
		int hourOfDay = s / 60;
		int minute = s % 60;
		tag = 2;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}

	private void handleIncrementBlack(){
		int s = _t_inc[1]/1000;
		int hourOfDay = s / 60;
		int minute = s % 60;
		tag = 3;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}


	/**
	 * Non-advanced edit of the initial time; tag 4 makes onTimeSet apply it to both sides.
	 */
	private void handleTime(){
		int s = _t_init[0]/1000;
		int hourOfDay = s / 60;
		int minute = s % 60;
		tag = 4;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}

	/**
	 * Non-advanced edit of the increment; tag 5 makes onTimeSet apply it to both sides.
	 */
	private void handleIncrement(){
		int s = _t_inc[0]/1000;
		int hourOfDay = s / 60;
		int minute = s % 60;
		tag = 5;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}

	private void handleMoveTime(){
		// _t_move is already in seconds, so it is not divided by 1000.
		int s = _t_move;
		int hourOfDay = s / 60;
		int minute = s % 60;
		tag = 6;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hourOfDay, minute, true);
		dialog.show();		
	}

	/**
	 * True only for types strictly between standard and hour glass, which get increment or delay
	 * rows.
	 */
	private boolean useDelay(){return (_clockType > JNI.CLOCK_STANDARD) && (_clockType < JNI.CLOCK_HOUR_GLASS);}
	/**
	 * Simple delay labels its rows Delay; every other type labels them Increment.
	 */
	private String delayString(){
		return getResources().getString( _clockType == JNI.CLOCK_SIMPLE_DELAY ? R.string.kLoc_Delay : R.string.kLoc_Increment	);
	}

	public void viewDidAppear(){
		configureScreen();
	}

	public void viewDidDisappear(){
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configureScreen(newConfig);
	}

	@Override
	public void configureScreen(Configuration config) {
		super.configureScreen(config);
	}

	/**
	 * The items are kept in fields so onOptionsItemSelected can match them by identity.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		//Cancel/Done

		menuItem_Cancel = menu.add(R.string.kLoc_APPLE_Cancel);
		menuItem_Cancel.setShowAsActionFlags(	
				MenuItem.SHOW_AS_ACTION_ALWAYS |
				MenuItem.SHOW_AS_ACTION_WITH_TEXT);


		menuItem_Done = menu.add(R.string.kLoc_APPLE_Done);
		menuItem_Done.setShowAsActionFlags(	
				MenuItem.SHOW_AS_ACTION_ALWAYS |
				MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == menuItem_Cancel) {

			handleCancel();
			return true;
		}
		else if (item == menuItem_Done) {
			
			handleDone();			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// the back button is ignored; the screen is left via Cancel or Done
	public void onBackPressed() {
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Converts the picker back, reading hours as minutes and minutes as seconds. E.g. 5 and 0
		// give 300 s, stored as 300000 ms, while tag 6 stores 300 unchanged in seconds.
		int t = 60 * hourOfDay + minute;
		switch (tag) {
			case 0: _t_init[0] = t * 1000; break;
			case 1: _t_init[1] = t * 1000; break;
			case 2: _t_inc[0] = t * 1000; break;
			case 3: _t_inc[1] = t * 1000; break;
			case 4: _t_init[0] = t * 1000; _t_init[1] = t * 1000; break;
			case 5: _t_inc[0] = t * 1000; _t_inc[1] = t * 1000; break;
			case 6: _t_move = t; break;
		}
				
		// New values must show in the detail labels.
		tableView.reloadData();		
	}
}
