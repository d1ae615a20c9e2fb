/*
 * Runs the position-setup screen: an editable board plus four tappable piece images from which the
 * user chooses a piece. A tap stores the piece's index in a SetupPiecesModel shared with the board
 * and makes the image bob, and a second tap on the same piece clears the choice. Action-bar items
 * toggle the side to move, load the initial or empty position, rotate the board, set the move
 * number, and copy a FEN to or from the clipboard. Done passes the board's FEN to the engine
 * through JNI and starts a new game, while Cancel only closes the screen. configureScreen rebuilds
 * the layout each time the screen appears or its configuration changes: a strip above and below
 * the board in portrait, or one column beside it in landscape.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import eu.ixnoria.lib.coregraphics.CGPoint;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIImageView;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;

public class SetupViewController extends UIViewController {

	/**
	 * Given to boardView in onCreate, so this controller and the board read the same record of
	 * which setup piece is chosen, if any.
	 */
	private SetupPiecesModel piecesModel;
	private SetupBoardView boardView;
	/**
	 * Pieces per strip; setupPieces holds two strips' worth, indices 0 to 3.
	 */
	private final static int N_SETUP_PIECES = 2;
	/**
	 * Indexed by j = c*2+i from createSetupPiecesViews, and each image's tag holds the same j, so
	 * handleTouch can map a touched image back to its slot.
	 */
	private UIImageView[] setupPieces;
	/**
	 * In portrait, [0] sits below the board and [1] above it; in landscape only [0] is filled.
	 */
	private UIView[] setupPiecesView;
	
	private MenuItem menuItem_Cancel;
	private MenuItem menuItem_Done;
	private MenuItem menuItem_Initial;
	private MenuItem menuItem_Clear;
	private MenuItem menuItem_Ptm;
	private MenuItem menuItem_Rotate;
	private MenuItem menuItem_Move_number;
	private MenuItem menuItem_FEN_to_Clipboard;
	private MenuItem menuItem_FEN_from_Clipboard;
	
	/**
	 * Action-bar icon for each side to move, indexed by boardView.setupSide, which is 0 or 1.
	 */
	private int[] ptmImage;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones request portrait, so on a phone configureScreen uses the portrait layout.
		if (MNDisplay.isPhone())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		UIView v = new UIView(this);
		view.addView(v);
		view.setBackgroundColor(0xFFDDDDDD);

		boardView = new SetupBoardView(this);
		boardView.resizeToFullPortraitPhone();
		v.addSubview(boardView);
		
		Log.v("Tjesgames", "ON CREATE !!!");
		
		piecesModel = new SetupPiecesModel();
		boardView.piecesModel = piecesModel;
		
		// Must be allocated before createSetupPiecesViews, which writes into it.
		setupPieces = new UIImageView[4];
		createSetupPiecesViews();
		
		// The strips are attached empty; layoutSetupPieces fills them once configureScreen runs.
		setupPiecesView = new UIView[2];
		setupPiecesView[0] = new UIView(this);
		setupPiecesView[1] = new UIView(this);
		v.addSubview(setupPiecesView[0]);
		v.addSubview(setupPiecesView[1]);

		setContentView();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle( R.string.kLoc_Setup );
		
		ptmImage = new int[2];
		ptmImage[0] = R.drawable.ptm_white;
		ptmImage[1] = R.drawable.ptm_black;
		
		toolbar.setVisibility(View.GONE);
	}

	public void createSetupPiecesViews()
	{
		// j = c*2+i, so for example (c,i) = (1,0) gives index 2; storing j as the tag is what lets
		// handleTouch find the piece again.
		for (int c=0; c<2; c++)
			for (int i=0; i<2; i++)
			{
				int j = c*2+i;
				int img = PiecesFonts.imageWithFont( Settings.piecesFont, c, i, 0);
				UIImageView imageView = new UIImageView(this);
				imageView.setImageResource(img);
				setupPieces[j] = imageView;
				imageView.tag = j;
				imageView.setOnTouchListener( new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Only the finger lifting counts as a tap; returning true for every event
						// keeps the whole gesture delivered to this view, which is how ACTION_UP
						// arrives.
						if (event.getAction() == MotionEvent.ACTION_UP)
							handleTouch(imageView);
						return true; } 
				});
			}
	}
	
	/**
	 * Puts the four piece images, each d by d, into the strips. Any current selection is stopped
	 * and dropped before the views are detached, then restored with its wiggle at the end, so the
	 * chosen piece survives a relayout. In the two-strip case, emptySpot adds one slot to the
	 * spacing, and unless fixedEmptySpot is set the vertical first strip and the horizontal second
	 * strip are shifted by one slot.
	 */
	private void layoutSetupPieces(	int width, int height, 
									boolean together,
									boolean horizontal,
									boolean emptySpot,
									boolean fixedEmptySpot)
	{
		int selected = -1;
		if (piecesModel.selected())
		{
			selected = piecesModel.nr();
			stopWiggle(setupPieces[selected]);
			piecesModel.deselect();
		}
		
		// Clearing both strips first means no image still has a parent when it is added again
		// below.
		setupPiecesView[0].removeAllViews();
		setupPiecesView[1].removeAllViews();
		
		// One column of four: dd splits the height left over after the pieces into five equal
		// gaps, and the offsets -1.5 to 1.5 centre the column. For example, height 500 and d 60
		// give dd = 60 + 260/5 = 112 and centres at 82, 194, 306 and 418.
		if (together)
		{
			int n = 2*N_SETUP_PIECES;
			float f = 3/2.0f;

			int d = boardView.d;
			
			int dd = d + (height - n*d) / (n + 1);

			// Unflipped, the column reads 3, 2, 0, 1 from the top; flipped, it reads 1, 0, 2, 3.
			int m = !Settings.flip ? 2 : 0;
			
			for (int i=0; i<N_SETUP_PIECES; i++)
			{
				UIImageView imageView = setupPieces[m+N_SETUP_PIECES-1-i];
				
				setupPiecesView[0].addSubview(imageView);
				UIView.setSize( imageView, d, d);
				if (horizontal)
					UIView.setCenter( imageView, width/2 - (i-f)*dd, height/2);
				else
					UIView.setCenter( imageView, width/2, height/2 + (i-f)*dd);
			}
			m = !Settings.flip ? 0 : 2;

			for (int i=0; i<N_SETUP_PIECES; i++)	
			{
				UIImageView imageView = setupPieces[m+i];
				
				setupPiecesView[0].addSubview(imageView);
				UIView.setSize( imageView, d, d);
				if (horizontal)
					UIView.setCenter( imageView, width/2 - (i+N_SETUP_PIECES-f)*dd, height/2);
				else
					UIView.setCenter( imageView, width/2, height/2 + (i+N_SETUP_PIECES-f)*dd);
			}
			
		} // together
		else
		{
			// Two pieces per strip, one row in each. For example, with no empty spot f = 0.5;
			// width 720 and d 80 give dd = 80 + 560/3, about 266.7, so each row has centres near
			// 227 and 493.
			int k = emptySpot ? 1 : 0;
			int kk = (emptySpot && !fixedEmptySpot) ? 1 : 0;
			
			float f = (k + N_SETUP_PIECES - 1) / 2.0f;

			float d = boardView.d;
			
			float dd = d + ((horizontal ? width : height) - (k + N_SETUP_PIECES)*d) / (k + N_SETUP_PIECES + 1);

			// Unflipped, indices 0 and 1 go to strip [0] and indices 2 and 3 to strip [1];
			// flipped, the other way round. In horizontal rows, the reversed index in this loop
			// and the forward index in the next both put the lower index on the left.
			int m = Settings.flip ? 2 : 0;
			
			for (int i=0; i<N_SETUP_PIECES; i++)
			{
				UIImageView imageView = setupPieces[m+N_SETUP_PIECES-1-i];
				
				setupPiecesView[0].addSubview(imageView);
				UIView.setSize( imageView, d, d);
				if (horizontal)
					UIView.setCenter( imageView, CGPoint.Make( width/2 - (i-f)*dd, height/2) );
				else
					UIView.setCenter( imageView, CGPoint.Make( width/2, height/2 + (kk+i-f)*dd));
			}
			m = Settings.flip ? 0 : 2;

			for (int i=0; i<N_SETUP_PIECES; i++)	
			{
				UIImageView imageView = setupPieces[m+i];
				
				setupPiecesView[1].addSubview(imageView);
				UIView.setSize( imageView, d, d);
				if (horizontal)
					UIView.setCenter( imageView, CGPoint.Make( (int)(width/2 + (kk+i-f)*dd), height/2) );
				else
					UIView.setCenter( imageView, CGPoint.Make( width/2, height/2 + (i-f)*dd));
			}
		}

		// Re-selects the piece saved at the top and restarts its animation.
		if (selected != -1)
		{
			piecesModel.select(selected);
			startWiggle(setupPieces[selected]);
		}
	}
	
	/**
	 * Moves the image vertically between +5 and -5 pixels, 140 ms each way, and keeps reversing
	 * until stopWiggle clears it.
	 */
	private void startWiggle(UIImageView v)
	{
	    TranslateAnimation anim;
	    anim = new TranslateAnimation(0.0f, 0.0f, 5.0f, -5.0f);
	    anim.setDuration(140);
	    anim.setRepeatCount(Animation.INFINITE);
	    anim.setRepeatMode(Animation.REVERSE);
	    v.startAnimation(anim);
	}
	
	private void stopWiggle(UIImageView v)
	{
	    v.clearAnimation();
	}

	private void handleCancel()
	{
		dismissModalViewController();
	}

	private void handleDone()
	{
		// If the position is rejected, the screen stays open. If it is accepted, the engine gets
		// the traditional variant and the FEN, legal moves are generated, the position data is
		// copied into GameController, and a new game starts from that FEN before the screen
		// closes.
		if (boardView.setup_IsCorrectPosition(true))
		{						
			JNI.variantSet(JNI.VARIANT_TRADITIONAL);
			String fen = boardView.setup_getFenPosition();
			JNI.setupFenPosition(fen);
			GameController.gameFen = fen;
			JNI.legalMovegen();
			JNI.posdataCopy(GameController.p_posdata);
			
			GameController.startNewGame( fen );
			dismissModalViewController();
		}
	}

	private void handlePtm()
	{
		// setupSide is 0 or 1, so subtracting it from 1 toggles it.
		boardView.setupSide = 1-boardView.setupSide;
		updatePtm();
	}

	private void handleInitial()
	{
		// Loading a position can change setupSide, which is why the icon is refreshed afterwards.
		boardView.setup_InitialPosition();
		updateAll();
	}
	
	private void handleClear()
	{
		boardView.setup_EmptyPosition();
		updateAll();
	}

	private void handleRotate()
	{
		// Settings.flip is global, so the board keeps the new orientation after this screen
		// closes. configureScreen is rerun with the current configuration so the piece strips swap
		// places.
		Settings.flip = ! Settings.flip;
		boardView.adjustToSize();
		Configuration config = getResources().getConfiguration();
		configureScreen( config );
	}

	private void handleMoveNumber()
	{
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    
	    
	    alert.setTitle( R.string.kLoc_Enter_move_number );
	    // The field is prefilled with the current number, fully selected so that typing replaces
	    // it, and uses a numeric keyboard.
	    String  str  = ""+ boardView.move_number;
	    final EditText input = new EditText(this);
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    input.setText(str);
	    input.setSelection(0, str.length());
	    alert.setView(input);

	    alert.setPositiveButton(R.string.kLoc_OK, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	        String value = input.getText().toString();
	        // The text is converted with NSString.integerValue; the Cancel button leaves
	        // move_number unchanged.
	        boardView.move_number = NSString.integerValue(value);
	      }
	    });

	    alert.setNegativeButton(R.string.kLoc_APPLE_Cancel, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	      }
	    });

	    alert.show();		
	}

	private void handleFENtoClipboard()
	{
		String s = boardView.setup_getFenPosition();
		  
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		// Stores the board's FEN as plain text labelled "FEN", then shows a short toast.
		ClipData clip = ClipData.newPlainText("FEN",s);
		clipboard.setPrimaryClip(clip);

	    String message = MNKit.getString(R.string.kLoc_FEN_copied);
	    int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(this, message, duration);
	    toast.show();
	}
	
	private void handleFENfromClipboard()
	{
	    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
	    // Reading stops quietly at the first null, whether the clipboard service, the clip, the
	    // item or its text. Only the first item is read.
	    if (clipboard != null)
	    {
	    	ClipData clip = clipboard.getPrimaryClip();
		    if (clip != null)
		    {
			    ClipData.Item item = clip.getItemAt(0);
			    if (item != null)
			    {
				    CharSequence sequence = item.getText();
				    if (sequence != null)
				    {
					    String s = sequence.toString();
					    boardView.setup_FenPosition( s );
					    // The FEN can set a different side to move, so the icon is refreshed.
					    updatePtm();

					    String message = MNKit.getString(R.string.kLoc_FEN_copied);
					    int duration = Toast.LENGTH_SHORT;
					    Toast toast = Toast.makeText(this, message, duration);
					    toast.show();
				    }
			    }
		    }
	    }
	}
	
	/**
	 * The tag gives the piece index. Tapping the chosen piece again clears the choice; tapping any
	 * other piece moves both the choice and the wiggle to it.
	 */
	private void handleTouch(UIImageView imageView)
	{
		int i = imageView.tag;
		if (piecesModel.selected())
		{
			int sel = piecesModel.nr(); 
			stopWiggle(setupPieces[sel]);
			if (sel == i)
			{
				piecesModel.deselect();
			    return;
			}
		}
		piecesModel.select(i);
		startWiggle(imageView);
	}

	private void updatePtm()
	{
		int c = boardView.setupSide;
		// This can run before onCreateOptionsMenu has created the item; in that case
		// onCreateOptionsMenu later reads setupSide itself.
		if (menuItem_Ptm != null)
			menuItem_Ptm.setIcon(ptmImage[c]);
	}

	private void updateAll()
	{
		updatePtm();
	}

	/**
	 * Sizes the board for the current orientation, then lays the pieces out in the space left
	 * beside it.
	 */
	public void configureScreen(Configuration config)
	{
		super.configureScreen(config);
		
	    /*
	     * configure here objects, depending on screen dimensions
	     * AND object sizes, landscape or portrait
	     */
	    switch(config.orientation)
	    {
	    case Configuration.ORIENTATION_PORTRAIT:
	    {
    	    boardView.resizeToFullPortraitPhone();
    	    
    	    int x = MNDisplay.getWidth();
            int y = MNDisplay.getHeight()-MNDisplay.navbarHeight;
    	    // d is half the height not taken by the board, which gives one strip above and one
    	    // below. For example, height 1280, navbar 96 and board height 720 give y = 1184 and d
    	    // = 232, so the strips span 0 to 232 and 952 to 1184.
    	    int d = (y - boardView.height()) / 2;
    	    layoutSetupPieces(x, d, false/*together*/, true/*horizontal*/, false/*emptySpot*/, false/*fixedEmptySpot*/);
    	    UIView.setFrame( setupPiecesView[0], 0, d + boardView.height(), x, d);
    	    UIView.setFrame( setupPiecesView[1], 0, 0, x, d);
    	    
    	    y = MNDisplay.getHeight()-MNDisplay.navbarHeight;
    	    UIView.setCenter( boardView, MNDisplay.getWidth()/2, y/2);
    	    break;
	    }
	    case Configuration.ORIENTATION_LANDSCAPE:
	    {
	        int y = MNDisplay.getHeight() - MNDisplay.actionBarHeight;
	        
	        boardView.resizeToLandscapeTablet();

    	    int x = MNDisplay.getWidth();
	        // Only strip [0] is used, as a column of width d to the left of the board;
	        // layoutSetupPieces leaves strip [1] empty in this layout.
	        int d = (x - boardView.width()) / 2;
    	    layoutSetupPieces(d, y, true/*together*/, false/*horizontal*/, false/*emptySpot*/, false/*fixedEmptySpot*/);
    	    UIView.setFrame( setupPiecesView[0], 0, 0, d, y);
	        
	        x = MNDisplay.getWidth();
    	    UIView.setCenter( boardView,  x/2, y/2);
	    break;
	    }
	    }
	}

	public void viewDidAppear()
	{
		// Runs the full layout each time the screen appears, then syncs the side-to-move icon.
		configureScreen();
		updateAll();
	}

	public void viewDidDisappear()
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only for configuration changes the activity handles itself; it then
		// reruns the layout for the new orientation.
		configureScreen( newConfig );
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  // Each item is kept in a field because onOptionsItemSelected matches items by identity.
	  menuItem_Cancel = menu.add( R.string.kLoc_APPLE_Cancel );
	  menuItem_Cancel.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
    
	  menuItem_Done = menu.add( R.string.kLoc_APPLE_Done );
	  menuItem_Done.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	  
	  menuItem_Ptm = menu.add("");
	  // Shows the current side to move; later toggles update the icon through updatePtm.
	  menuItem_Ptm.setIcon( ptmImage[ boardView.setupSide ] );
	  menuItem_Ptm.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS );

	  menuItem_Initial = menu.add("");
	  menuItem_Initial.setIcon( R.drawable.subway_icon_196 );
	  menuItem_Initial.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS );

	  menuItem_Clear = menu.add("");
	  menuItem_Clear.setIcon( R.drawable.subway_icon_163 );
	  menuItem_Clear.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS );

	  // On phones Rotate is a text entry in the overflow menu; on other devices it is an icon
	  // shown in the bar.
	  if (MNDisplay.isPhone())
	  {
	    menuItem_Rotate = menu.add( R.string.kLoc_Rotate_board );
	  }
	  else
	  {
		  menuItem_Rotate = menu.add("");
		  menuItem_Rotate.setIcon( R.drawable.ic_rotate );
		  menuItem_Rotate.setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS );
	  }
	  
	  menuItem_Move_number = menu.add( "Move number" );
	  menuItem_FEN_from_Clipboard = menu.add( R.string.kLoc_FEN_from_Clipboard );
	  
	  menuItem_FEN_to_Clipboard = menu.add( R.string.kLoc_FEN_to_Clipboard );
	  return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Compares against the stored item references; any other item goes to the base class.
	  if (item == menuItem_Cancel)
	      handleCancel();
	  else if (item == menuItem_Done)
		  handleDone();
	  else if (item == menuItem_Ptm)
		  handlePtm();
	  else if (item == menuItem_Initial)
		  handleInitial();
	  else if (item == menuItem_Clear)
		  handleClear();
	  else if (item == menuItem_Rotate)
		  handleRotate();
	  else if (item == menuItem_Move_number)
		  handleMoveNumber();
	  else if (item == menuItem_FEN_to_Clipboard)
		  handleFENtoClipboard();
	  else if (item == menuItem_FEN_from_Clipboard)
		  handleFENfromClipboard();
	  else
	    return super.onOptionsItemSelected(item);
	  return true;
	}
	
	public void onBackPressed() {
		/*
		 * Back is ignored; the screen is left via Cancel or Done
		 */
	}

}
