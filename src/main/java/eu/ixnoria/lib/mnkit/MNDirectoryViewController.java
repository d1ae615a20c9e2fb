/*
 * Shows the files of one directory in a table and reports the user's choice to a file selector
 * delegate. The caller sets static_fileDelegate and static_path before the activity starts.
 * onCreate copies them into instance fields, fills the files array once and wires the table's data
 * source and delegate. Tapping a row, entering a new name under the New menu item, or pressing
 * Cancel each ends in one delegate call, and the delegate decides what happens to the screen.
 */
package eu.ixnoria.lib.mnkit;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import eu.ixnoria.lib.foundation.NSFileManager;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;

import java.io.File;

/**
 *
 * View controller to handle displaying a directory listing and selecting files.
 */

public class MNDirectoryViewController extends UITableViewController {

    /**
     * Static hand-off slots, because an activity cannot receive these objects through its
     * constructor. They must be set before launch, or onCreate copies null.
     */
    public static MNFileSelectorDelegate static_fileDelegate;
    public static String static_path;

    public MNFileSelectorDelegate fileDelegate;
    public String path;
    public File[] files;

    public MenuItem menuItem_Cancel;
    public MenuItem menuItem_Plus;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Copied first, so later callbacks use this screen's values even if the statics change
        // afterwards.
        fileDelegate = static_fileDelegate;
        path = static_path;

        view.setBackgroundColor(0xffdddddd);
        setContentView();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setSubtitle(MNKit.getResId(this, "string", "kLoc_Files"));
        actionBar.setDisplayShowTitleEnabled(true);

        getFiles();
        tableView.setBackgroundColor(Color.TRANSPARENT);
        tableView.setDataSource(new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(int section) {
                // A null listing gives zero rows rather than a crash.
                return (files == null?0:files.length);
            }

            @Override
            public String titleForHeaderInSection(int section) {
                return null;
            }

            @Override
            public View cellForRowAtIndexPath(NSIndexPath indexPath) {

                int row = indexPath.row();
                UITableViewCell cell = new UITableViewDefaultCell(MNDirectoryViewController.this);
                cell.textLabel.setText(files[row].getName());
                return cell;
            }

        });

        tableView.setDelegate(new UITableViewDelegate() {
            @Override
            public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
                int row = indexPath.row();
                // The delegate receives the bare file name, not a path, so it has to combine the
                // name with the directory itself.
                fileDelegate.handleFileSelectorSelection(MNDirectoryViewController.this, files[row].getName());
            }
        });

    } //protected void onCreate(Bundle savedInstanceState)

    /**
     * Left empty so Back does nothing; the screen is left only through a selection or Cancel, both
     * handled by the delegate.
     */
    @Override
    public void onBackPressed() {
    } //public void onBackPressed()

    private void handlePlus() {

        final EditText input = new EditText(this);
        input.setText("");

        UIAlertView alertView = new UIAlertView(this);

        alertView.setTitle(MNKit.getResId(this, "string", "kLoc_Enter_filename"));
        alertView.setView(input);
        alertView.setPositiveButton(MNKit.getResId(this, "string", "kLoc_OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The typed text is passed on as is, so an empty or already existing name reaches
                // the delegate unchanged.
                String filename = input.getText().toString();
                fileDelegate.handleFileSelectorSelection(MNDirectoryViewController.this, filename);
            }
        });

        // This button only closes the dialog and does not notify the delegate.
        alertView.setNegativeButton(MNKit.getResId(this, "string", "kLoc_APPLE_Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alertView.show();

    } //private void handlePlus()

    private void handleCancel() {
        fileDelegate.handleFileSelectorCancelled(this);
    } //private void handleCancel()

    private void getFiles() {
        // Read once in onCreate, so a file created later does not appear until the activity is
        // built again.
        files = NSFileManager.contentsOfDirectoryAtPath_error(MNPath.externalPath(path), null);
    } //private void getFiles()

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept in fields because onOptionsItemSelected tells the items apart by identity, not by
        // item ID.
        menuItem_Cancel = menu.add(MNKit.getResId(this, "string", "kLoc_APPLE_Cancel"));
        menuItem_Cancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menuItem_Plus = menu.add(MNKit.getResId(this, "string", "kLoc_New"));
        menuItem_Plus.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);

    } //public boolean onCreateOptionsMenu(Menu menu)

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem == menuItem_Cancel) {
            handleCancel();
            return true;
        }

        if (menuItem == menuItem_Plus) {
            handlePlus();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    } //public boolean onOptionsItemSelected(MenuItem menuItem)


} //public class MNDirectoryViewController extends UITableViewController
