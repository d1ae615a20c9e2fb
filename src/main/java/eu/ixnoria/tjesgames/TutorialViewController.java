/*
 * Runs a scripted tutorial on a play board, driven by the child nodes of the XML tree read from
 * tutorial.xml. step() walks the nodes from the shared index ind: "pos" nodes load a position onto
 * the board, "text" nodes set the comment label, and a "move" or "next" node stops the walk. At a
 * "move" node the board is made active, and the user's move goes through doMove, which plays and
 * animates it. userAnimationEnded then refreshes the board, moves ind past the move node and calls
 * step() again. Layout is rebuilt for each orientation by configureScreen, which leaves tree and
 * ind untouched.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNXMLDOM;
import eu.ixnoria.lib.mnkit.MNXMLNode;
import eu.ixnoria.lib.uikit.UIFont;
import eu.ixnoria.lib.uikit.UILabel;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;

public class TutorialViewController extends UIViewController implements BoardDelegate {

    private PlayBoardView       boardView;
    private UIView              container;
    private UILabel             commentLabel;
    private UILabel             last_move_label;
    /**
     * Root of the parsed tutorial script; its children, in order, are the steps step() reads.
     */
    private MNXMLNode			tree;
    /**
     * Index into tree's children of the next node step() will handle; it equals the child count
     * once the script is finished.
     */
    private int                 ind;
    /**
     * Empty-titled action-bar item whose action view is last_move_label.
     */
    private MenuItem 			menuItem_Last_move;

    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //For ActionBar spinner
        super.onCreate(savedInstanceState);

        ActionBar actionBar=getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        // Phones show no title in the action bar; other devices show it.
        if (MNDisplay.isPhone()) actionBar.setDisplayShowTitleEnabled(false);
        else {
            actionBar.setDisplayShowTitleEnabled(true);
        }
        //--

        initScreen();

        //create the tutorial tree
        String xml= NSFileHandle.readAsString(this,"tutorial.xml");
        // The whole script is parsed once here, and every later step reads this same tree.
        tree=MNXMLDOM.loadFromString(xml);
        // The walk starts at the first child node.
        ind=0;

        //--
        configureScreen(this.getResources().getConfiguration());
        setContentView();

    }

    //--------------------------------------------------------------------------------------------------

    private void configureView_Play(Configuration config) {

        int dw=MNDisplay.getWidth();
        int dh=MNDisplay.getHeight();

        //----------------
        int x,y,w,h;
        final ActionBar actionBar = getActionBar();
        //----------------

        switch(config.orientation) {
            // Portrait stacks the board on top and the comment label in the band below it.
            case Configuration.ORIENTATION_PORTRAIT: {

                // Show the action bar view
                actionBar.show();

                boardView.resizeToFullPortrait();

                //--
                int availableHeight=dh;
                int top_height=boardView.height();
                // Worked example: with dh=1280, navbarHeight=96, toolbarHeight=112 and a board 720
                // high, the label gets 1280-96-112-720 = 352 pixels.
                int c_height=availableHeight-MNDisplay.navbarHeight-MNDisplay.toolbarHeight-top_height;

                container.addSubview(boardView);
                // Centering at half the board's height puts the board's top edge at the
                // container's top.
                UIView.setCenter(boardView, dw/2, top_height/2);

                float fontSize = MNDisplay.getMinSize()*0.05f;
                commentLabel.setFont(UIFont.boldSystemFontOfSize(fontSize));
                container.addSubview(commentLabel);
                // The label starts where the board ends and spans the full width.
                UIView.setFrame(commentLabel, 0, top_height, dw, c_height);

                //We hide the button layout
                toolbar.setVisibility(View.GONE);

                break;
            }

            // Only the board is added in landscape, so the comment label is not on screen in that
            // orientation.
            case Configuration.ORIENTATION_LANDSCAPE: {

                if (MNDisplay.isPhone()) {

                    // Hide the action bar, also hides the status bar
                    actionBar.hide();

                    //Resize board
                    boardView.resizeToFullLandscapePhone();

                } else {

                    // Show the action bar view
                    actionBar.show();
                    // On tablets the action-bar and toolbar heights are taken off dh, so the board
                    // is centred in the space left below them.
                    dh-=MNDisplay.actionBarHeight;

                    //--
                    dh-=MNDisplay.toolbarHeight;
                    //--

                    boardView.resizeToLandscapeTablet();

                }

                x=(dw-boardView.width())/2;
                y=dh/2;

                container.addSubview(boardView);
                UIView.setCenter(boardView, dw/2, dh/2);

                //We hide the button layout
                toolbar.setVisibility(View.GONE);

                break;
            }

        }
    }

    //--------------------------------------------------------------------------------------------------

    private void step() {

        // Each pass handles the node at ind and then advances. "move" and "next" break before the
        // increment, so ind is left pointing at that node, and node names not listed here are
        // skipped.
        while (true) {
            // Once the end of the script is reached, the loop exits with ind equal to the child
            // count.
            if (ind>=tree.children.count()) break;

            MNXMLNode child=tree.children.objectAtIndex(ind);
            if (child.name.equals("pos")) {

                // The node's text is handed to GameController as the new game's position, and the
                // board then reloads and redraws its pieces.
                GameController.startNewGame(child.text);
                boardView.updateData();
                boardView.updatePiecesViews(true);
                boardView.setNeedsDisplay();

            }
            else if (child.name.equals("text")) {

                commentLabel.setText(child.text);

            }
            else if (child.name.equals("move")) {

                // Lets the user move on the board; userAnimationEnded later steps past this node.
                boardView.active=true;
                break;

            }
            else if (child.name.equals("next")) {

                // Stops without advancing ind, so a later call to step() starts again at this same
                // node.
                break;

            }

            ind++;

        }

        // Progress text, for example "3/10 " when stopped on the fourth of ten nodes. This is
        // written to last_move_label, which only exists after onCreateOptionsMenu has run.
        String msg=ind+"/"+tree.children.count()+" ";
        last_move_label.setText(msg);

    }

    //--------------------------------------------------------------------------------------------------

    public void initScreen() {

        container=new UIView(this);
        // The container is added once; configureScreen only empties it and refills it.
        view.addView(container);

        //--

        boardView=new PlayBoardView(this,BOARD.TUTORIAL);
        // Registers this controller for the board's callbacks, doMove and the animation-ended
        // methods.
        boardView.delegate=this;
        // The board stays inactive until the script reaches a "move" node.
        boardView.active=false;

        //--

        commentLabel=new UILabel(this);
        commentLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

    }

    @Override
    public void configureScreen(Configuration config) {

        // The container is emptied here because configureView_Play adds the board, and in portrait
        // the label, again on every call.
        super.configureScreen(config);

        //-------
        // Remove all subviews, configureView_Play() adds them again
        container.removeAllViews();
        //-------

        view.setBackgroundColor(0xFFDDDDDD);
        configureView_Play(config);

    }

    @Override
    public void viewDidPush() {
        // Begins the script walk from the current ind.
        step();
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the layout is redone on rotation; tree, ind and the board's game state carry over.
        configureScreen(newConfig);
    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem=menu.add("");

        menuItem_Last_move = menuItem;
        // The item is always shown in the action bar, so the progress label stays visible.
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        //--

        last_move_label=new UILabel(this);
        // The 16-unit size is multiplied by MNDisplay.scale so it follows the display density.
        last_move_label.setFont(UIFont.boldSystemFontOfSize(16*MNDisplay.scale));

        //--

        menuItem.setActionView(last_move_label);

        //--

        return super.onCreateOptionsMenu(menu);
    }


    //--------------------------------------------------------------------------------------------------

    @Override
    public void doMove(int move) {

        // The board's move number goes through JNI.movelist to get the long move value that
        // playMove and the animation take.
        long wmove = JNI.movelist(move);
        GameController.sharedInstance().playMove(wmove, false);

        // When this animation finishes, the board calls userAnimationEnded.
        boardView.startUserAnimationForward(wmove);

    }

    //--------------------------------------------------------------------------------------------------

    @Override
    public void computerAnimationForwardEnded(long move) {
        //We do nothing here, in this is a Only UserMove controller
    }

    @Override
    public void computerAnimationBackwardEnded() {
        //We do nothing here, in this is a Only UserMove controller
    }

    @Override
    public void userAnimationEnded() {
        // Lets GameController update from this controller before the board reloads and redraws.
        GameController.sharedInstance().update(this);

        //--

        boardView.updateData();
        boardView.updatePiecesViews(true);
        boardView.setNeedsDisplay();

        //--

        boardView.active=false;
        ind++;

        step();

    }

    //--------------------------------------------------------------------------------------------------

}
