/*
 * Shows the video categories from videos.xml, one row per child of the root, with its name
 * attribute and its number of videos. Tapping a row hands that category node to
 * VideosViewController through its static field and pushes it. The parsed tree is kept in a static
 * field, so the file is read only the first time a category list is created in the process.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNXMLDOM;
import eu.ixnoria.lib.mnkit.MNXMLNode;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewCellStyleValue1;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.tjesgamesfrysk.R;

public class VideoCategoriesViewController extends UITableViewController {

    /**
     * Shared by all instances; it stays null until the first onCreate parses the file.
     */
    public static MNXMLNode tree=null;

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view.setBackgroundColor(0xFFDDDDDD);
        setContentView();

        //--

        final ActionBar actionBar=getActionBar();
        actionBar.setSubtitle(R.string.kLoc_Videos);
        actionBar.setDisplayShowTitleEnabled(true);

        //--create the videos tree

        if (tree==null) {
            // Skipped once tree is set, so later visits reuse the parsed tree.
            String xml=NSFileHandle.readAsString(this,"videos.xml");
            tree=MNXMLDOM.loadFromString(xml);
        }

        //--

        tableView.setBackgroundColor(Color.TRANSPARENT);

        tableView.setDataSource(new UITableViewDataSource() {

            @Override
            public int numberOfRowsInSection(int section) {
                return tree.children.count();
            }

            @Override
            public String titleForHeaderInSection(int section) {
                return null;
            }

            @Override
            public View cellForRowAtIndexPath(NSIndexPath indexPath) {
                int row=indexPath.row();

                final UITableViewCell cell=new UITableViewCellStyleValue1(VideoCategoriesViewController.this);

                MNXMLNode node=tree.children.objectAtIndex(row);
                cell.textLabel.setText(node.att("name"));
                // The detail text is the category's child count, e.g. "5" for a category with five
                // video nodes.
                cell.detailTextLabel.setText(""+node.children.count());

                return cell;
            }

        });

        tableView.setDelegate(new UITableViewDelegate() {
            @Override
            public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
                int row=indexPath.row();

                MNXMLNode node=tree.children.objectAtIndex(row);

                //---

                VideosViewController.static_tree=node;
                Intent intent=new Intent(VideoCategoriesViewController.this,VideosViewController.class);
                pushIntent(intent);
            }
        });

    }

    //--------------------------------------------------------------------------------------------------

}
