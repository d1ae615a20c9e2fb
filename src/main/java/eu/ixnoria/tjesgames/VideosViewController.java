/*
 * Lists the videos of one category node, taken from the static field that
 * VideoCategoriesViewController sets before pushing this screen. Each row shows the video's name,
 * with its time and an optional speaker below. Tapping a row opens the node's url attribute
 * through an ACTION_VIEW intent, leaving the choice of viewer to the system.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNXMLNode;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewController;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITableViewSubtitleCell;
import eu.ixnoria.tjesgamesfrysk.R;

public class VideosViewController extends UITableViewController {

    /**
     * Set by the category screen just before this activity is started.
     */
    public static MNXMLNode static_tree;
    /**
     * Instance copy used by the table callbacks.
     */
    private MNXMLNode tree;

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

        //--take the tree of the selected category

        tree=static_tree;
        // After the process was killed the static is null again: back to the categories.
        if (tree==null) {
            // Returning right after finish keeps the table from being set up with a null tree.
            finish();
            return;
        }

        //--

        tableView.setBackgroundColor(Color.TRANSPARENT);

        tableView.setDataSource(new UITableViewDataSource() {

            @Override
            public int numberOfRowsInSection(int section) {
                // One row per video node in the chosen category.
                return tree.children.count();
            }

            @Override
            public String titleForHeaderInSection(int section) {
                return null;
            }

            @Override
            public View cellForRowAtIndexPath(NSIndexPath indexPath) {
                int row=indexPath.row();

                final UITableViewCell cell=new UITableViewSubtitleCell(VideosViewController.this);

                MNXMLNode node=tree.children.objectAtIndex(row);
                cell.textLabel.setText(node.att("name"));

                String time=node.att("time");

                String name=node.att("speaker");
                String detailText;
                // Without a speaker only the time is shown; otherwise the speaker follows the time
                // after two spaces, e.g. "12:30  " and then the speaker name.
                if (name==null)
                    detailText=time;
                else
                    detailText=time+"  "+name;

                cell.detailTextLabel.setText(detailText);

                return cell;
            }

        });

        tableView.setDelegate(new UITableViewDelegate() {
            @Override
            public void didSelectRowAtIndexPath(UITableView tableView, View view, NSIndexPath indexPath) {
                int row=indexPath.row();
                MNXMLNode child=tree.children.objectAtIndex(row);

                //----------------------------------------------------

                String address=child.att("url");

                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(address));

                // The system chooses which installed app opens the address.
                startActivity(intent);

            }
        });

    }

    //--------------------------------------------------------------------------------------------------

}
