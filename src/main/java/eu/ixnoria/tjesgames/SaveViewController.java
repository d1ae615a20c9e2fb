/*
 * Edits the header fields of the current game before saving, and chooses a file name. Table rows 0
 * to 6 map through pgnFieldIndex to game fields. Rows 0–3 and 5 are text fields, row 4 shows the
 * date and opens a date picker when tapped, and row 6 is a segmented control for the result. Row 7
 * shows the file name and opens a directory browser. Every edit is written at once to the native
 * game through JNI.gameFieldSet or gameFieldClear. Save and Cancel report to the delegate taken
 * from staticDelegate, which must be set before this activity starts.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNDirectoryViewController;
import eu.ixnoria.lib.mnkit.MNFileSelectorDelegate;
import eu.ixnoria.lib.uikit.UIControl;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewCellStyleValue1;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITextField;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.Calendar;

public class SaveViewController extends UITableViewController implements MNFileSelectorDelegate, DatePickerDialog.OnDateSetListener
{
    //
    // Controller
    //
    static public MNFileSelectorDelegate staticDelegate;    
    /**
     * Copied from staticDelegate in onCreate. handleSave and handleCancel call it, so
     * staticDelegate must be non-null when this screen is created.
     */
    public MNFileSelectorDelegate delegate;
    
    // PGN field index per table row
    static private final int pgnFieldIndex[] = {
            JNI.PGN_FIELD_WHITE,
            JNI.PGN_FIELD_BLACK,
            JNI.PGN_FIELD_EVENT,
            
            JNI.PGN_FIELD_SITE,
            JNI.PGN_FIELD_DATE,
            JNI.PGN_FIELD_ROUND,
            JNI.PGN_FIELD_RESULT
        };

    
    //
    // livecycle
    //
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The static is read once here, so changing staticDelegate later does not affect a screen
        // that is already open.
        delegate = staticDelegate;
        
        view.setBackgroundColor(0xffdddddd);

        setContentView();
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(R.string.kLoc_Save_game);
        
        // _filename is static, so a name chosen earlier carries over into later instances. Only
        // when it is still null does it get the default "My Games" with the pdn extension.
        if (_filename == null)
            _filename = NSString.stringByAppendingPathExtension("My Games", "pdn");
        
        tableView.setBackgroundColor(0);
        
        tableView.setDataSource(new UITableViewDataSource()
        {
            @Override public int numberOfRowsInSection(int section)
            {
                // Eight rows: the seven mapped fields plus the file name row. Row 7 is handled
                // before the default case, so pgnFieldIndex is never read at index 7.
                return 8;
            }

            @Override public String titleForHeaderInSection(int section)
            {
                return null;
            }

            @Override public View cellForRowAtIndexPath(NSIndexPath indexPath)
            {
                int row = indexPath.row();
                UITableViewCell result = null;
                
                switch(row)
                {
                    // The date row is read-only text: the localized field name plus the stored
                    // value or its default. It is edited through the picker opened in
                    // didSelectRowAtIndexPath.
                    case 4:
                    {
                        UITableViewDefaultCell cell = new UITableViewDefaultCell(SaveViewController.this);
                        result = cell;
                        int j;
                        result.textLabel.setText(GameController.pgnLocalizedFieldName(j = pgnFieldIndex[row]) + ": " + GameController.sharedInstance().pgnFieldValueOrDefault(j));
                        break;
                    }
                    
                    case 6:
                    {
                        PgnResultCell cell = new PgnResultCell(SaveViewController.this);
                        result = cell;
                        cell.textLabel.setText(GameController.pgnLocalizedFieldName(pgnFieldIndex[row]));
                        
                        // Maps the stored result to a segment: an empty string or "*" selects 0,
                        // "1-0" selects 1, "1/2-1/2" selects 2 and "0-1" selects 3. Any other text
                        // leaves the control's initial selection.
                        String result2 = GameController.sharedInstance().pgnFieldValue(pgnFieldIndex[row]);
                        if (result2.equals("") || result2.equals("*"))
                            cell.seg.setSelectedSegmentIndex(0);
                        else if (result2.equals("1-0"))
                            cell.seg.setSelectedSegmentIndex(1);
                        else if (result2.equals("1/2-1/2"))
                            cell.seg.setSelectedSegmentIndex(2);
                        else if (result2.equals("0-1"))
                            cell.seg.setSelectedSegmentIndex(3);
                        
                        cell.seg.setEventValueChangedListener(new UIControl.EventValueChangedListener()
                        {
                            @Override public void valueChanged()
                            {
                                // The segment order must match the mapping above, so choosing
                                // segment 2 writes "1/2-1/2" to the result field.
                                String result[] = {"*", "1-0", "1/2-1/2", "0-1"};
                                String result2 = result[cell.seg.selectedSegmentIndex()];
                                
                                long   p_game = JNI.ourGame();
                                // pgnFieldIndex[6] is the result field. The value goes straight to
                                // the native game without reloading the table.
                                JNI.gameFieldSet(p_game, pgnFieldIndex[6], result2);
                            }
                        });
                        
                        break;
                    }
                    case 7:
                    {
                        UITableViewCellStyleValue1 cell = new UITableViewCellStyleValue1(SaveViewController.this);
                        result = cell;
                        cell.textLabel.setText(R.string.kLoc_Filename);
                        // Shows only the last path component, as kept by
                        // handleFileSelectorSelection.
                        cell.detailTextLabel.setText(_filename);
                        break;
                    }
                    
                    default:
                    {
                        // Rows 0–3 and 5 are free-text fields for white, black, event, site and
                        // round.
                        PgnFieldCell cell = new PgnFieldCell(SaveViewController.this);
                        result = cell;
                        cell.textLabel.setText(GameController.pgnLocalizedFieldName(pgnFieldIndex[row]));
                        
                        final UITextField tf = cell.textField;
                        final int j = pgnFieldIndex[row];
                        tf.addTextChangedListener(new TextWatcher()
                        {
                            @Override public void afterTextChanged(Editable s)
                            {
                                String value = tf.text();
                                long   p_game = JNI.ourGame();
                            
                                // An emptied text box clears the field in the game instead of
                                // storing an empty string.
                                if (value.length() == 0) JNI.gameFieldClear(p_game, j);
                                else JNI.gameFieldSet(p_game, j, value);
                            }
                            
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {
                                // nothing
                            }
                            
                            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                // nothing
                            }
                        });
                        cell.textField.setText(GameController.sharedInstance().pgnFieldValue(pgnFieldIndex[row]));
                        // The field's default value appears as placeholder text while the box is
                        // empty.
                        cell.textField.setHint(GameController.pgnFieldDefaultValue(pgnFieldIndex[row]));
                        break;
                    }
                }
                
                return result;
            }           
        });
        
        tableView.setDelegate(new UITableViewDelegate()
        {
            @Override public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath)
            {
                int section = indexPath.section();
                int row     = indexPath.row();
                
                int i1 = section-1, i2 = row;
                
                // Only section 0 is handled. Taps on rows other than 4 and 7 do nothing.
                if (section == 0)
                switch(row)
                {
                    case 4:
                    {                        
                        // Starts from today's date, then overrides each part that the stored date
                        // fills in.
                        Calendar cal = Calendar.getInstance();
                        int year  = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day   = cal.get(Calendar.DAY_OF_MONTH);
                        
                        String  fieldDate = GameController.sharedInstance().pgnFieldValueOrDefault(JNI.PGN_FIELD_DATE);
                        
                        // The stored date is read by fixed positions as YYYY.MM.DD, with question
                        // marks for unknown parts. For example, "????.03.??" keeps today's year
                        // and day but sets the month.
                        String yString = NSString.substringWithRange(fieldDate, NSRange.NSMakeRange(0, 4));
                        String mString = NSString.substringWithRange(fieldDate, NSRange.NSMakeRange(5, 2));
                        String dString = NSString.substringWithRange(fieldDate, NSRange.NSMakeRange(8, 2));
                        
                        if (!yString.equals("????")) year  = NSString.integerValue(yString);
                        // Calendar and DatePickerDialog count months from 0, so "03" becomes 2.
                        // onDateSet adds the 1 back.
                        if (!mString.equals("??")) month = NSString.integerValue(mString) - 1;
                        if (!dString.equals("??")) day   = NSString.integerValue(dString);
                        
                        DatePickerDialog dialog = new DatePickerDialog(SaveViewController.this, SaveViewController.this, year, month, day);
                        dialog.show();
                        break;
                    }
                    
                    case 7:
                    {
                        // The directory browser is set up through its static fields before the
                        // modal push. This controller is its file delegate, so the chosen path
                        // comes back to handleFileSelectorSelection.
                        MNDirectoryViewController.static_fileDelegate = SaveViewController.this;
                        MNDirectoryViewController.static_path = Global.dataDir();
                        
                        Intent intent = new Intent(SaveViewController.this, MNDirectoryViewController.class);
                        pushModalIntent(intent);
                        break;
                    }
                }
           }
        });
    }
        
    private void handleCancel()
    {
        // Closing this screen is left to the delegate; nothing here finishes the activity.
        delegate.handleFileSelectorCancelled(this);
    }
    
    private void handleSave()
    {
        delegate.handleFileSelectorSelection(this, _filename);
    }
    
    //
    // menu
    //
   private MenuItem  menuItem_Cancel;
   private MenuItem  menuItem_Save;
   
   @Override public boolean onCreateOptionsMenu(Menu menu)
   {   
       menuItem_Cancel = menu.add(R.string.kLoc_APPLE_Cancel);
       menuItem_Cancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
       
       menuItem_Save = menu.add(R.string.kLoc_APPLE_Save);
       menuItem_Save.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
       
       return super.onCreateOptionsMenu(menu);
   }
    
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        
        // Items are matched by identity against the two created in onCreateOptionsMenu.
        if (item == menuItem_Cancel)
            handleCancel();
        
        else if (item == menuItem_Save)
            handleSave();
        
        else handled = super.onOptionsItemSelected(item);
        
        return handled;
    }
    
    /**
     * The empty override makes the back key do nothing, so the screen is left through the Cancel
     * or Save entries.
     */
    @Override public void onBackPressed()
    {
    }
    
    //
    // MNFileSelectorDelegate
    //
    private static String _filename;
    
    @Override public void handleFileSelectorSelection(UIViewController sender, String path)
    {
        // The browser is dismissed first, then the name is normalized. If the extension, compared
        // case-insensitively, is not pdn, pdn is appended. So "games/match" becomes "match.pdn",
        // while "MATCH.PDN" is kept as is.
        sender.dismissModalViewController();
        String extension = NSString.pathExtension(path);
        if (!NSString.lowercaseString(extension).equals("pdn"))
            path = NSString.stringByAppendingPathExtension(path, "pdn");
        
        _filename = NSString.lastPathComponent(path);
        
        // Reload so that row 7 shows the new name.
        tableView.reloadData();
    }
    
    @Override public void handleFileSelectorCancelled(UIViewController sender)
    {
        sender.dismissModalViewController();
    }

    //
    // OnDateSetListener
    //
    @Override public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Writes the date as YYYY.MM.DD with zero padding. The picker's month index 0 becomes
        // "01", so year 7, month 0, day 5 gives "0007.01.05".
        String result = String.format("%04d.%02d.%02d", year, month + 1, day);
        
        // update model
        long p_game = JNI.ourGame();
        
        JNI.gameFieldSet(p_game, JNI.PGN_FIELD_DATE, result);
        
        
        // Reload so that row 4 shows the new date.
        tableView.reloadData();
    }
}
