/*
 * Shows the puzzles as a five-column grid of numbered cells, greys out those already solved, and
 * opens the board on a tapped puzzle. The model is built in onCreate, which loads saved progress.
 * A tap sets the model's current index. It then hands the model and the puzzle's position, title,
 * hint and next flag to BoardViewController through its static fields before starting it. The grid
 * reloads whenever the screen appears. A menu entry clears and saves all solved flags.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.mnkit.MNMatrixView;
import eu.ixnoria.lib.mnkit.MNMatrixViewController;
import eu.ixnoria.lib.mnkit.MNMatrixViewDataSource;
import eu.ixnoria.lib.mnkit.MNMatrixViewDelegate;
import eu.ixnoria.lib.uikit.UIColor;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.tjesgamesfrysk.R;

public class PuzzlesViewController extends MNMatrixViewController
{
    //
    // Model
    //
    public PuzzlesModel model;

    //
    // Controller
    //
    private MenuItem  menuItem_Reset;
    
    //
    // UIViewController delegation
    //
    @Override protected void onCreate(Bundle savedInstanceState)
    {   
        super.onCreate(savedInstanceState);
        
        view.setBackgroundColor(0xffdddddd);
        
        setContentView();
    
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(R.string.kLoc_Puzzles);
        
        // Constructing Puzzles reads the puzzle file, the hint file and the saved solved flags. It
        // must therefore come before the data source, which asks the model for the count and the
        // flags.
        model = new Puzzles(PuzzlesViewController.this); // load
        

        matrixView.setNumColumns(5);
        matrixView.setBackgroundColor(0);
        
        matrixView.setDataSource(new MNMatrixViewDataSource()
        {
            @Override public int numberOfSectionsInTableView()
            {
                return 1;
            }
            
            @Override public int numberOfRowsInSection(int section)
            {
                // The row count equals model.count(), so without the unlock only ten cells appear.
                return model.count();
            }
            
            @Override public View cellForRowAtIndexPath(NSIndexPath indexPath)
            {
                int section = indexPath.section();
                int row     = indexPath.row();
                
                UITableViewCell result = new UITableViewDefaultCell(PuzzlesViewController.this);
                
                // The row index is the puzzle index, and the label is one-based, so row 0 shows
                // "1".
                if (model.isSolved(row))
                    result.textLabel.setTextColor(UIColor.lightGrayColor);
                    
                result.textLabel.setText(""+(row+1));
                
                return result;
            }
        });
        
        matrixView.setDelegate(new MNMatrixViewDelegate()
        {
           @Override public void didSelectRowAtIndexPath(MNMatrixView tableView, View view, NSIndexPath indexPath)
           {
               int row     = indexPath.row();
               
               // setCurrent must come first, because epd, title, hint and hasNext all read the
               // current index.
               model.setCurrent(row);
               
               EPD epd = model.epd();
               String title = model.title();
               String hint  = model.hint();
               boolean hasNext = model.hasNext();
               
               // The puzzle data travels through these statics, which are assigned before
               // pushIntent. Only the kind goes in the intent.
               BoardViewController.static_model = model;
               BoardViewController.static_epd = epd;
               BoardViewController.static_title = title;
               BoardViewController.static_hint = hint;
               BoardViewController.static_hasNext = hasNext;

               Intent intent = new Intent(PuzzlesViewController.this, BoardViewController.class);
               intent.putExtra("kind", BOARD.PUZZLE);
               pushIntent(intent);
           }           
        });        
    }
    
    //
    // our stuff
    //
    private void updateModel()
    {
        // reloadData rebuilds the cells, so changed solved flags change the grey colouring.
        matrixView.reloadData();
    }
    
    private void updateSelection()
    {
        int i = model.current();
    }
    
    private void actionReset()
    {
        // reset only changes memory, so save follows to make the cleared flags survive the next
        // load.
        model.reset();
        model.save(this);
        updateModel();
        updateSelection();
    }
    
    @Override public void viewDidAppear()
    {
        super.viewDidAppear();
        // Reloading on every appearance keeps the grey cells in step with the model when returning
        // from another screen.
        updateModel();
    }

    
    //
    // menu
    //
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        menuItem_Reset  = menu.add(R.string.kLoc_Delete);
        return super.onCreateOptionsMenu(menu);
        
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        
        // The reset entry is matched by object identity with the item created in
        // onCreateOptionsMenu. Any other item goes to the superclass.
        if (item == menuItem_Reset)
            actionReset();
        else handled = super.onOptionsItemSelected(item);
        
        return handled;
    }
    
}
