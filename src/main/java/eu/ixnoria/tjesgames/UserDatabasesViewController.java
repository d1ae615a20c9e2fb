/*
 * Lists the files in the app's data directory on external storage and lets the user open, delete,
 * rename, email or export each one. Opening a row builds a Database for that file and hands it,
 * with gamesDelegate, to GamesViewController through its static fields before pushing it. Row
 * actions come from a long-press context menu with four items or from a swipe menu with delete
 * only. Both record the row in selectedRow, and each handler then reads files[selectedRow]. After
 * a delete or rename, getFiles re-reads the directory and the table is reloaded. Export asks the
 * system document picker for a target and copies the file in onActivityResult.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import eu.ixnoria.lib.foundation.NSFileManager;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

import java.io.File;

public class UserDatabasesViewController extends DatabaseViewController {

    /**
     * Set by the caller before this activity starts; onCreate copies it into gamesDelegate.
     */
    public static GamesDelegate static_gamesDelegate;
    public GamesDelegate gamesDelegate;

    //--------------------------------------------------------------------------------------------------

    public File[] files;
    /**
     * Row that the last context or swipe menu acted on; the handlers, and the export copy, index
     * files with it.
     */
    private int selectedRow;

    /**
     * The four context items are kept so onContextItemSelected can match the tapped item by
     * identity.
     */
    private MenuItem menuItem_Rename;
    private MenuItem menuItem_Delete;
    private MenuItem menuItem_Email;
    private MenuItem menuItem_Export;

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copied at creation, so later changes to the static do not affect this instance.
        gamesDelegate=static_gamesDelegate;

        view.setBackgroundColor(0xFFDDDDDD);
        setContentView();

        //----------

        final ActionBar actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(R.string.kLoc_User_databases);

        //----------

        setOverlayText(R.string.kLoc_Empty_user_database);

        //----------

        tableView.setBackgroundColor(Color.TRANSPARENT);

        tableView.setDataSource(new UITableViewDataSource() {

            @Override
            public int numberOfRowsInSection(int section) {
                // A failed or empty listing yields zero rows instead of an exception.
                return (files==null) ? 0 : files.length;
            }

            @Override
            public String titleForHeaderInSection(int section) {
                return null;
            }

            @Override
            public View cellForRowAtIndexPath(NSIndexPath indexPath) {
                final int row = indexPath.row();
                final File file=files[row];
                final String filename=file.getName();

                final UITableViewCell cell=new UITableViewDefaultCell(UserDatabasesViewController.this);
                // Each cell gets its own context menu, so a long press calls onCreateContextMenu
                // with that cell as the view.
                registerForContextMenu(cell);

                cell.textLabel.setText(filename);

                // onCreateContextMenu reads this tag to know which row was pressed.
                cell.tag=row; //save the row number in the object
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String path= Global.dataDir();
                        // The data directory path and file name are joined and resolved under
                        // external storage.
                        MNPath mnpath= MNPath.externalPath(path + File.separator + filename);
                        Database database=new Database(mnpath);

                        //-------------------------------------------------------------------
                        GamesViewController.static_database = database;
                        GamesViewController.static_gamesDelegate = gamesDelegate;
                        Intent intent=new Intent(UserDatabasesViewController.this,GamesViewController.class);
                        pushIntent(intent);

                    }
                });

                return cell;
            }

            @Override
            public boolean isSwipeEnabledRowAtIndexPath(NSIndexPath indexPath) {
                // Every row can be swiped.
                return true;
            }

        });

        tableView.setDelegate(new UITableViewDelegate() {
            @Override
            public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
            }

            @Override
            public void didSelectSwipeMenuAtIndexPath(UITableView tableView, NSIndexPath indexPath, int index) {
                int row=indexPath.row();
                // The swipe menu holds only the delete item, so index is not checked and the file
                // is deleted at once, without the confirmation dialog that handleDelete shows.
                selectedRow=row;
                deleteFile();
            }

        });

        tableView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem=new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
                deleteItem.setWidth(MNDisplay.dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                // One delete button, 90 dp wide with the delete icon, is the only swipe action.
                menu.addMenuItem(deleteItem);
            }
        });

        //----------

        getFiles();
    }

    //--------------------------------------------------------------------------------------------------

    private void deleteFile() {
        // The file is resolved from selectedRow at the moment of the call.
        final int row=selectedRow;
        final File file=files[row];
        final String filename=file.getName();

        String path= Global.dataDir();
        MNPath mnpath= MNPath.externalPath(path + File.separator + filename);

        NSFileManager.defaultManager().removeItemAtPath_error(mnpath, null);
        // The listing is re-read so files and the row indexes match the directory again.
        getFiles(); //rebuild table
        tableView.reloadData();
    }

    /**
     * Asks for confirmation, titled with the file name; only OK calls deleteFile.
     */
    private void handleDelete() {
        final int row=selectedRow;
        final File file=files[row];
        final String filename=file.getName();

        final UIAlertView alertView=new UIAlertView(this);
        alertView.setTitle(filename);
        alertView.setMessage(NSString.questionString(MNKit.getString(R.string.kLoc_Delete)));
        alertView.setPositiveButton(R.string.kLoc_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteFile();
            }
        });
        alertView.setNegativeButton(R.string.kLoc_APPLE_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alertView.show();
    }

    private void handleRename() {
        final int row=selectedRow;
        final File srcFile=files[row];
        final String srcFilename=srcFile.getName();
        String srcTempFilename=srcFilename;
        // The extension is stripped for editing, so "games.pdn" shows as "games".
        srcTempFilename=NSString.stringByDeletingPathExtension(srcTempFilename);

        final EditText input=new EditText(this);
        input.setText(srcTempFilename);
        // The whole name is pre-selected so typing replaces it.
        input.setSelection(0,srcTempFilename.length());

        final UIAlertView alertView=new UIAlertView(this);
        alertView.setTitle(R.string.kLoc_Enter_filename);
        alertView.setView(input);
        alertView.setPositiveButton(R.string.kLoc_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String dstTempFilename=input.getText().toString();
                // The pdn extension is appended to whatever name is entered.
                String dstFilename=NSString.stringByAppendingPathExtension(dstTempFilename,"pdn");

                String path= Global.dataDir();
                MNPath srcPath=MNPath.externalPath(path+ File.separator+srcFile.getName());
                MNPath dstPath=MNPath.externalPath(path+ File.separator+dstFilename);

                // The source path is built from srcFile captured when the dialog opened, so it
                // does not depend on selectedRow.
                NSFileManager.defaultManager().moveItemAtPath_toPath_error(srcPath,dstPath,null);

                getFiles(); //rebuild table
                tableView.reloadData();
            }
        });
        alertView.setNegativeButton(R.string.kLoc_APPLE_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alertView.show();
    }

    private void handleEmail() {
        final int row=selectedRow;
        final File file=files[row];
        final String filename=file.getName();

        File root = Environment.getExternalStorageDirectory();
        // An absolute path made of the external storage root, the data directory and the file
        // name, used because the intent needs a file Uri.
        String path=root.toString()+ File.separator+Global.dataDir()+File.separator+filename;

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, filename);
        // The file is attached as a stream so the chosen mail app can read it; the subject is the
        // file name.
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        String title=MNKit.getString(R.string.kLoc_Send_email);
        // A chooser lets the user pick which app sends it.
        startActivity(Intent.createChooser(emailIntent, title));
    }

    private void handleExport() {
        final int row=selectedRow;
        final File file=files[row];
        final String filename=file.getName();

        File root = Environment.getExternalStorageDirectory();
        String path=root.toString()+ File.separator+Global.dataDir()+File.separator+filename;

        final String type="*/*";
        // Any MIME type is allowed, and the current name is offered as the new document's name.
        createFile(type, filename);
    }

    //--

    private static final int SAF_WRITE_REQUEST_CODE = 43;

    private void createFile(String mimeType, String fileName) {

        // ACTION_CREATE_DOCUMENT opens the system picker to create a new file, and
        // CATEGORY_OPENABLE limits it to targets that can be opened as a stream.
        Intent intent=new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        // The chosen Uri comes back in onActivityResult under SAF_WRITE_REQUEST_CODE.
        startActivityForResult(intent, SAF_WRITE_REQUEST_CODE);
    }


    //--------------------------------------------------------------------------------------------------

    private void getFiles() {

        String path= Global.dataDir();
        MNPath mnpath=MNPath.externalPath(path);

        // A null error argument means failures are not reported; the result may then be null,
        // which the data source treats as empty.
        files=NSFileManager.contentsOfDirectoryAtPath_error(mnpath, null);
        // Called after every re-listing so the overlay reflects the current files.
        updateOverlay();
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.

                NavUtils.navigateUpFromSameTask(this);

                break;
            default:
                // Items not handled here go to the superclass.
                ret=super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        // The cast holds because context menus are registered only on the table's cells.
        UITableViewCell cell=(UITableViewCell) view;

        // The row is stored before the menu shows, so the chosen handler acts on the pressed cell.
        selectedRow=cell.tag;
        menuItem_Delete = menu.add(R.string.kLoc_Delete);
        menuItem_Rename = menu.add(R.string.kLoc_Rename);
        menuItem_Email = menu.add(R.string.kLoc_Email_file);
        menuItem_Export = menu.add("Export file");
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Items are matched by reference against those created in onCreateContextMenu.
        if      (item==menuItem_Delete)     handleDelete();
        else if (item==menuItem_Rename)     handleRename();
        else if (item==menuItem_Email)      handleEmail();
        else if (item==menuItem_Export)     handleExport();
        else return super.onContextItemSelected(item); //not done by us

        // True marks the item as handled.
        return true;
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        switch (requestCode) {
            case SAF_WRITE_REQUEST_CODE:
                // A cancelled picker or a null result is ignored; a returned Uri receives the file.
                if (resultCode == Activity.RESULT_OK) {
                    if (resultData != null) {
                        Uri uri = resultData.getData();
                        Log.i("TAG", "Uri: " + uri.toString());
                        // The source is files[selectedRow], the row chosen when export began, and
                        // both streams are closed by the try-with-resources.
                        try (java.io.InputStream in = new java.io.FileInputStream(files[selectedRow]);
                             java.io.OutputStream out = getContentResolver().openOutputStream(uri)) {
                            byte[] buffer = new byte[8192];
                            // Copies in 8192-byte chunks until read returns -1. For example, 20000
                            // bytes are written as 8192, 8192 and 3616.
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        } catch (java.io.IOException e) {
                            // A failed copy is only logged.
                            Log.e("TAG", e.toString());
                        }
                    }
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

}
