package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.app.VoiceInteractor;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import eu.ixnoria.chat.ChatView;
import eu.ixnoria.chat.MessagesAdapter;
import eu.ixnoria.cloud.CloudChatController;
import eu.ixnoria.cloud.CloudChatViewController;
import eu.ixnoria.cloud.CloudSession;
import eu.ixnoria.cloud.TGWS;
import eu.ixnoria.lib.foundation.NSData;
import eu.ixnoria.lib.foundation.NSFileHandle;
import eu.ixnoria.lib.foundation.NSIndexPath;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.foundation.NSTimer;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNFileSelectorDelegate;
import eu.ixnoria.lib.mnkit.MNJSON;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNPath;
import eu.ixnoria.lib.mnkit.MNTextOverlay;
import eu.ixnoria.lib.uikit.UIAlertView;
import eu.ixnoria.lib.uikit.UIBarButtonItem;
import eu.ixnoria.lib.uikit.UIColor;
import eu.ixnoria.lib.uikit.UIFont;
import eu.ixnoria.lib.uikit.UILabel;
import eu.ixnoria.lib.uikit.UINavigationBar;
import eu.ixnoria.lib.uikit.UISwitch;
import eu.ixnoria.lib.uikit.UITableView;
import eu.ixnoria.lib.uikit.UITableViewAccessoryCell;
import eu.ixnoria.lib.uikit.UITableViewCell;
import eu.ixnoria.lib.uikit.UITableViewDataSource;
import eu.ixnoria.lib.uikit.UITableViewDefaultCell;
import eu.ixnoria.lib.uikit.UITableViewDelegate;
import eu.ixnoria.lib.uikit.UITableViewSubtitleCell;
import eu.ixnoria.lib.uikit.UITextView;
import eu.ixnoria.lib.uikit.UIToolbar;
import eu.ixnoria.lib.uikit.UIView;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.JNI;
import eu.ixnoria.tjesgamesfrysk.R;
import eu.ixnoria.tjesgamesfrysk.TablebasesEntry;
import eu.ixnoria.tjesgamesfrysk.TablebasesProvider;
import eu.ixnoria.utils.ScreenShot;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity implements every callback interface its helpers need. The board view, the
 * side-to-move item, the engine, the clock screen, the tablebases provider, the new-game dialog,
 * the save and load screens and GameController all report back here. Those callbacks reach the
 * fields below, so they all act on the same board, toolbar and timer state.
 */
public class BoardViewController extends UIViewController
		implements 
		BoardDelegate,
		PtmDelegate,
		EngineDelegate,
		ClockDelegate,
		TablebasesProviderDelegate,
		NewGameDelegate,
		MNFileSelectorDelegate,
		GamesDelegate,
		GameControllerListener
{

	/**
	 * Read only in onCreateOptionsMenu. When false, the game or remote-game menu entries are left
	 * out, but the last-move label and the side-to-move item are still added.
	 */
	public boolean showMenu=true;

	/**
	 * One of the BOARD constants, read from the Intent extra "kind" in onCreate and never changed
	 * afterwards. It selects the layout in configureScreen, the toolbar in setToolbar, whether
	 * moves are stored as a tree, and which follow-up doMove and the animation callbacks perform.
	 */
	public int kind;

	/**
	 * Assigned only when kind is TABLEBASES. update, the table data source and the row delegate
	 * dereference it only under that same kind check.
	 */
	TablebasesProvider tablebasesProvider;

	/**
	 * Rebuilt by the two remote-game layout methods each time the layout is configured.
	 * pollTimerFired reads its ourColor for the chat request and replaces its chatArray and
	 * message adapter contents; handleCloudChat passes it to the chat screen.
	 */
	private CloudChatController chatController;

	/**
	 * Static hand-over fields for a puzzle. The caller fills them before launching with kind
	 * PUZZLE, and onCreate copies them into the instance puzzle fields. They are not cleared here,
	 * so a later puzzle start sees the previous values unless the caller writes them again.
	 */
	public static String static_title;
	public static String static_hint;
	public static boolean static_hasNext;
	public static PuzzlesModel static_model;
	public static EPD static_epd;

	/**
	 * Puzzle state kept per screen. puzzleIsGood is recomputed in doMove for every move and read
	 * in userAnimationEnded to show the right or wrong label.
	 */
	EPD puzzleEpd;
	PuzzlesModel puzzleModel;
	String puzzleTitle;
	String puzzleHint;
	boolean puzzleHasNext;
	boolean puzzleIsGood;
	
	/**
	 * Set in initScreen whenever an ANALYZE screen is built. The static eval_append routes engine
	 * evaluation text through it to that screen's comment label.
	 */
	private static BoardViewController analyzeViewController = null;

	/**
	 * Set to true right before a new game is created from the new-game dialog. The next
	 * viewDidAppear skips its refresh, clock restart, polling and demo start, then clears the
	 * flag; viewDidDisappear also skips stopping the clock and polling while the flag is set.
	 */
	private boolean uitstapje;	
	/**
	 * weWantWhite holds the new-game dialog's colour toggle until Create copies it into
	 * Settings.flip. orig_variant keeps the variant in force when the dialog opened, because the
	 * variant spinner calls JNI.variantSet immediately and Cancel has to put the old value back.
	 */
	private boolean weWantWhite;
	private int orig_variant;

	private boolean isFullScreen;
	
	/**
	 * Created once in initScreen for this kind, with this activity as its delegate. Its active
	 * flag decides whether the user may move pieces; the remote-game code turns it off while a
	 * move is pending or the opponent is to move.
	 */
	private PlayBoardView boardView;
	private PtmItem ptmItem;

	private UITableView tableView;

	private UINavigationBar navbar;
	
	private boolean _clockAutostart;
	/**
	 * Text colour of the time labels while time is not negative: black in most layouts and grey on
	 * the official layout's black background. updateTimeLabels uses red instead once a side's time
	 * drops below zero.
	 */
	private int _clockColor;
	private UILabel _clockSet;
	private UILabel _clockStart;
	private UILabel _clockStop;
	/**
	 * The 50 ms repeating UI timer that start creates and stop cancels. start invalidates any
	 * earlier one first, so at most one repeating clock timer is alive at a time.
	 */
	private NSTimer _clockTimer;

	/**
	 * pollTimer is one-shot: every poll reply schedules the next one through createPollTimer,
	 * which keeps the growing interval, or through startPollTimer, which resets it. delayedPoll
	 * defers the first poll until the catch-up animation started in viewDidAppear has played its
	 * last move.
	 */
	private NSTimer pollTimer;
	private NSTimer cloudAnimationTimer;
	/**
	 * Seconds until the next poll. startPollTimer sets it to 3.0, and createPollTimer multiplies
	 * it by 1.5 after each scheduling in slow games, giving gaps of 3, 4.5, 6.75 and 10.125 s
	 * while nothing new arrives.
	 */
	private float pollInterval;
	private boolean delayedPoll;
	private final int FREQ=20;

	private Button zoomOutButton;
	private UIBarButtonItem playButton;
	private UIBarButtonItem backwardAllButton;
	private UIBarButtonItem backwardButton;
	private UIBarButtonItem forwardButton;
	private UIBarButtonItem forwardAllButton;
	private UIBarButtonItem clockButton;
	private UIBarButtonItem buttonZoomIn;
	
	/**
	 * Toolbar that setButtonBar builds for the landscape analyze, annotation, openings and
	 * tablebases layouts. setButtonBar also points the navigation button fields at the buttons it
	 * places on this toolbar.
	 */
	private UIToolbar toolbar2;

	/**
	 * Created in setCloudDefaultToolbar. disableCloudActions and enableCloudActions switch the
	 * claim-flag button together with the remote-game menu items.
	 */
	private Button cloudAcceptDrawButton;
	private Button cloudClaimFlagButton;

	private UIBarButtonItem cloudChatButton;
	
	/**
	 * Laid over the tableView frame in the landscape openings and tablebases layouts. update shows
	 * it with the provider's resultString while the tablebases provider does not know the
	 * position.
	 */
	private MNTextOverlay textOverlay;
	
	/**
	 * commentLabel shows engine evaluations in analysis and the tablebases result text.
	 * last_move_label is created in onCreateOptionsMenu as the action view of the first menu item,
	 * and update writes the last move into it.
	 */
	private UILabel commentLabel;
	private UILabel last_move_label;
	
	private UIView v;
	
	private ChatView cloudChatView;

	/**
	 * Stays null until onCreateOptionsMenu runs. update checks it, so calls made before the menu
	 * exists leave last_move_label untouched.
	 */
	private MenuItem menuItem_Last_move;

	private MenuItem setupMenuItem;
	private MenuItem newGameMenuItem;
	private MenuItem saveGameMenuItem;
	private MenuItem loadGameMenuItem;
	private MenuItem rotateBoardMenuItem;
	private MenuItem exportPxnMenuItem;
	private MenuItem exportImageMenuItem;
	private MenuItem cloudAbortMenuItem;
	private MenuItem cloudResignMenuItem;
	private MenuItem cloudOfferDrawMenuItem;

	/**
	 * Toolbar modes for remote games. DEFAULT shows draw, flag-claim and chat buttons; SEND shows
	 * Cancel and Confirm for a move that has not been sent yet; EMPTY shows only chat, and
	 * onCreate starts in it when the session state is 3 or more.
	 */
	private final int TOOLBAR_STATE_CLOUD_DEFAULT = 0;
	private final int TOOLBAR_STATE_CLOUD_SEND = 1;
	private final int TOOLBAR_STATE_CLOUD_EMPTY = 2;
	
	private int toolbarState;
	
	/**
	 * Number of forward animations still to play in a remote game. viewDidAppear and
	 * animateLastMove step back and count plies; computerAnimationForwardEnded decrements the
	 * count and animates the next child until it reaches zero.
	 */
	private int cloud_animation_n;

	/**
	 * Snapshot of the session state taken in onCreate. The poll handler sets it to 4 the first
	 * time it shows the end-of-game reason, so a finished game raises that alert only once per
	 * screen.
	 */
	int cloud_state;
	/**
	 * Move text of our own pending move, captured in doMove and sent by handleCloudSend.
	 */
	String cloud_str;
	/**
	 * The forced reply that handleCloudSend sends together with our move when only one legal reply
	 * exists.
	 */
	String cloud_str2;
	/**
	 * The move string last applied to the board. The poll handler compares it with the session's
	 * moves to detect new ones, and successful sends append "#" plus the sent move so our own
	 * moves do not count as new.
	 */
	String cloud_moves;
	/**
	 * Game id and move counter captured in doMove at the moment the move is made, and sent with
	 * play_move or play_move2.
	 */
	int cloud_id;
	int cloud_cntr;
	/**
	 * Result code of the finish_game request in flight, stored so the reply callback can pass it
	 * to tgws_finish_game.
	 */
	int cloud_result;
	
	/**
	 * Guard for the Cancel and Confirm buttons. The first tap clears it, so a second tap on either
	 * button does not send or cancel again before the toolbar is replaced.
	 */
	private boolean sendButtonsEnabled;

	/**
	 * Single-element out-parameter for JNI.ascii2move, reused by doMove for every best move it
	 * checks.
	 */
	private int[] bestMoveOut = new int[1];

	private void startVoiceTrigger()
	{
		Log.v("TAG", "startVoiceTrigger: ");

		VoiceInteractor.PickOptionRequest.Option option = new VoiceInteractor.PickOptionRequest.Option("cheese", 1);

		option.addSynonym("ready");
		option.addSynonym("go");
		option.addSynonym("take it");
		option.addSynonym("ok");

		VoiceInteractor.Prompt prompt = new VoiceInteractor.Prompt("Say Cheese");

		VoiceInteractor.PickOptionRequest request =
				new VoiceInteractor.PickOptionRequest(prompt,
						new VoiceInteractor.PickOptionRequest.Option[]{option}, null)
				{
					@Override
					public void onPickOptionResult(boolean finished,
										  VoiceInteractor.PickOptionRequest.Option[] selections,
										  Bundle result)
					{
						if (finished && selections.length == 1)
						{
							Log.v("TAG", "bingo!");
						}
					}

					@Override
					public void onCancel()
					{
					}
				};

		this.getVoiceInteractor().submitRequest(request);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before content is created. The indeterminate progress it
		// enables is toggled by startThinking and doneThinking while the engine searches.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras. Bundle.getInt returns 0 when the "kind" key is
		// absent.
		kind = extras.getInt("kind");
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		
		if (MNDisplay.isPhone()) {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		else {
			actionBar.setDisplayShowTitleEnabled(true);
		}
		
		uitstapje=false;
		
		_clockAutostart = (kind == BOARD.OFFICIAL);
		
		if (kind == BOARD.PLAY) {
			StrengthModel.setValue();
		}
		else {
			StrengthModel.resetValue();
		}
		
		toolbarState = TOOLBAR_STATE_CLOUD_DEFAULT;
		
		// Takes the remote session's state and move list at open time. The first poll that reports
		// a change can then tell whether the game ended or moves arrived while the screen was
		// closed.
		if (kind == BOARD.CLOUD_PLAY) {
			cloud_state = CloudSession.sharedInstance().state();
			cloud_moves = CloudSession.sharedInstance().moves();
			
			if (CloudSession.sharedInstance().state() >= 3) {
				toolbarState = TOOLBAR_STATE_CLOUD_EMPTY;
			}
		}
		

		// Fast remote games run the native clock from the server's remaining seconds, less the
		// time elapsed since the game timestamp. timeIntervalSinceNow is negative for a past
		// moment, so it is negated. For example, time1 = 300, side 0 to move and a timestamp 12 s
		// old give tx = 12, t1_ms = 300000 - 12000 = 288000, and t2_ms unchanged.
		if (kind == BOARD.CLOUD_PLAY && CloudSession.sharedInstance().isFast) {
			JNI.useClockSet (true);
			int t1_ms = CloudSession.sharedInstance().time1()*1000;
			int t2_ms = CloudSession.sharedInstance().time2()*1000;
			int tx = -(int)(CloudSession.sharedInstance().gameTimestamp.timeIntervalSinceNow());
			if (JNI.side()==0){t1_ms -= tx*1000;} else {t2_ms -= tx*1000;}
			JNI.timeInitSet (0, t1_ms); // initial game time
			JNI.timeInitSet (1, t2_ms);
			// Increments are zero, so the clock shows the server's remaining time and nothing is
			// added per move locally; the server's times are reloaded after each send and each
			// fetched game.
			JNI.timeIncSet (0, 0); // increment per move
			JNI.timeIncSet (1, 0);
			JNI.gameClockSetType (JNI.CLOCK_STANDARD);
			JNI.gameClockSetTime (0, t1_ms); // in msec
			JNI.gameClockSetTime (1, t2_ms);
		}
		
		// Openings and tablebases browsing turn the engine off and set two human players, so no
		// animation end starts an engine search.
		if (kind == BOARD.OPENINGS) {
			Global.engine=false;
			GameController.players = 2;
			JNI.setPlayerTypeHumanHuman();
		}
		
		if (kind == BOARD.TABLEBASES) {
			Global.engine=false;
			GameController.players = 2;
			JNI.setPlayerTypeHumanHuman();
			
			tablebasesProvider = TablebasesProvider.sharedInstance();
			// The provider reports finished lookups through handleTablebasesProviderUpdated.
			tablebasesProvider.delegate = this;
		}
		
		// The demo starts from a fresh game; viewDidAppear then switches the engine to demo mode
		// and starts it.
		if (kind == BOARD.DEMO) {
			GameController.startNewGame(null);
		}
		
		// initScreen must come first, because the layout methods that configureScreen dispatches
		// to only add and position views initScreen created.
		initScreen();
        
        Configuration config = getResources().getConfiguration();
        configureScreen(config);
                
		// set delegate
		GameController.sharedInstance().addListener(this);
		
        isFullScreen = false;
		
		setContentView();
		
		// Builds the bottom toolbar for the kind. For PUZZLE, configureEpd_title_hint_hasNext
		// replaces it just below with a hint-only bar.
		setToolbar();
		
		// The puzzle position is loaded last, so GameController.startNewGame with the puzzle FEN
		// replaces whatever game state the earlier steps left.
		if (kind == BOARD.PUZZLE) {
			puzzleModel = static_model;
			configureEpd_title_hint_hasNext(static_epd, static_title, static_hint, static_hasNext);
        }

	}
	
	/**
	 * Layout for PLAY and for every kind that has no layout of its own in configureScreen, PUZZLE
	 * among them. In portrait the board is centred and the two time labels fill the strips above
	 * and below it; in landscape they stack in the strip left of the board. Phones in landscape
	 * hide the action bar and toolbar to gain height.
	 */
	private void configureView_Play(
			Configuration config)
	{
		int bw;
		int bh;
		int www=MNDisplay.getWidth();
		int hhh=MNDisplay.getHeight();
		
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(R.string.kLoc_Play);
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
		{
			actionBar.show();

	        boardView.resizeToFullPortrait();
	        
	        // The centring height is reduced by 108 display-scaled units before the board is
	        // placed. With hhh = 1920 and scale 3 this leaves 1596.
	        hhh -= (int)(108.0f*MNDisplay.scale);
	       
	        bw = www / 2;
	        // bh is the height of one free strip above or below the board. With 1596 left and a
	        // 1080-high board, bh = 258 and the bottom label starts at 1596 - 258 = 1338.
	        bh = (hhh-boardView.height())/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);

	        _clockColor = 0xFF000000;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        // Index 0 is placed in the bottom strip and index 1 in the top strip. updateTimeLabels
	        // picks the index from the board flip, so each side's time stays next to that side's
	        // pieces.
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, hhh-bh, www, bh);
	        ll.setRotation(0);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, www, bh);
	        ll.setRotation(0);

			v.addSubview(commentLabel);
	        
	        toolbar.setVisibility(View.VISIBLE);
			
			break;
		}

		case Configuration.ORIENTATION_LANDSCAPE:
		{
			// On a phone the whole height goes to the board. On a tablet the action bar and
			// toolbar stay, and their heights come off the space the board is centred in.
			if (MNDisplay.isPhone())
			{
		        actionBar.hide();
		        boardView.resizeToFullLandscapePhone();
			}
			else
			{
		        actionBar.show();
				hhh -= MNDisplay.actionBarHeight;
		        hhh -= MNDisplay.toolbarHeight;
		        boardView.resizeToLandscapeTablet();
			}

	        // bw is the width of one side strip beside the centred board, and each time label
	        // takes the full left strip at half height.
	        bw = (www-boardView.width())/2;
	        bh = hhh/2;
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);
	        
	        // With accessibility on, a one-line text field is added beside the board so moves can
	        // be typed instead of dragged.
	        if (isAccessibilityEnabled) {
				
	        	LinearLayout ll = new LinearLayout(this);

	        	ll.setFocusable(true);
	        	ll.setFocusableInTouchMode(true);

	        	v.addSubview(ll);

	        	final UITextView textView = new UITextView(this);
	        	textView.setBackgroundColor(UIColor.whiteColor);
	        	textView.setMaxLines(1);
	            
	        	// a typed move is played once the input ends with a newline
	        	textView.addTextChangedListener(new TextWatcher() {
	        	    @Override
	        	    public void afterTextChanged(Editable s) {}

	        	    @Override
	        	    public void beforeTextChanged(CharSequence s, int start,
	        	            int count, int after) {}

	        	    @Override  
	        	    public void onTextChanged(CharSequence s, int start,
	        	            int before, int count) 
	        	    {
	        	    	String ss = s.toString();
	        	    	
	        	    	// The move is parsed only when the input contains a newline. Anything
	        	    	// typed before that accumulates in the field.
	        	    	if (NSString.contains(ss, "\n")) {
	        	    		
	        	    		// Clearing the field triggers onTextChanged again with an empty
	        	    		// string, which has no newline and returns at once.
	        	    		textView.resignFirstResponder();
	        	    		textView.setText("");
	        	    		Log.v("TAG", ss);
	        	    		// ascii2move writes an index into the legal move list, and doMove
	        	    		// takes that same index. The code treats JNI.lastMove() as "no match":
	        	    		// the list runs from firstMove up to but not including lastMove, as
	        	    		// handleCloudSend relies on, so unparsable text is ignored.
	        	    		int[] move = {0};
	        	    		JNI.ascii2move(ss, move);
	        	    		
	        	    		int m = move[0];
	        	    		
	        	    		if (m!=JNI.lastMove()) {
	        	    			doMove(m);
	        	    		}
						}
	        	    }
	        	});

	        	v.addSubview(textView);
	        	UIView.setSize(textView, boardView.width(), boardView.height());
	        	// Centred one board width right of the screen centre, i.e. in the space beside the
	        	// board.
	        	UIView.setCenter(textView, www/2+boardView.width(), hhh/2);
			}
	        
	        _clockColor = 0xFF000000;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, bh, bw, bh);
	        ll.rotate(false);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, bw, bh);
	        ll.rotate(false);
	        
	        if (MNDisplay.isPhone()) {
				toolbar.setVisibility(View.GONE);
			}
			else {
				toolbar.setVisibility(View.VISIBLE);
			}
	        
			break;
		}
		
		default:
			break;

		}
	}
	
	/**
	 * Layout for the official clock mode: no action bar, black background and grey clock text.
	 * When the clock is in use, it also places the tappable set, start and stop labels; stop
	 * starts hidden, and the two tap handlers switch between showing set and start or showing stop
	 * alone, so the overlapping frames never show at the same time.
	 */
	private void configureView_Official(
			Configuration config)
	{
		int bw;
		int bh;
		int www=MNDisplay.getWidth();
		int hhh=MNDisplay.getHeight();

		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		// Set after configureScreen has painted the default grey, so it wins for this kind only.
		view.setBackgroundColor(Color.BLACK);
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
		{
	        boardView.resizeToFullPortrait();

	        bw = www/2;
	        bh = (hhh-boardView.height())/2; // two bars
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);

	        _clockColor = 0xFF808080;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        UIFont bf2 = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts*0.5f);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, hhh-bh, www, bh);
	        ll.setRotation(0);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, www, bh);
	        ll.setRotation(0);
	        
	        // The set, start and stop labels are added only when the native clock is enabled.
	        // Without them the layout shows just the board and the time labels.
	        if (kind == BOARD.OFFICIAL && JNI.useClockGet()) {

	            // 2. add clockSet
	            ll = _clockSet;
	            ll.setFont(bf2);
	            ll.setTextColor(_clockColor);
	            v.addSubview(ll);
	            // They occupy the right half of the bottom strip's right half. With www = 1080, bw
	            // = 540, so x = 1080 - 270 = 810 and the width is 270; set fills the upper half of
	            // the strip.
	            UIView.setFrame(ll, www-bw/2, hhh-bh, bw/2, bh/2);
	            ll.setRotation(0);

	            // 3. add clockStart
	            ll = _clockStart;
	            ll.setFont(bf2);
	            ll.setTextColor(_clockColor);
	            v.addSubview(ll);
	            // Start fills the lower half of the same column.
	            UIView.setFrame(ll, www-bw/2, hhh-bh+bh/2, bw/2, bh/2);
	            ll.setRotation(0);
	        
	            // 4. add clockStop
	            ll = _clockStop;
	            ll.setFont(bf2);
	            ll.setTextColor(_clockColor);
	            v.addSubview(ll);
	            // Stop is shifted down a quarter strip, so it overlaps set and start; it is only
	            // visible while they are hidden.
	            UIView.setFrame(ll, www-bw/2, hhh-bh+bh/4, bw/2, bh/2);
	            ll.setRotation(0);
	        }
	        
	        v.addSubview(commentLabel);
	        
	        toolbar.setVisibility(View.GONE);
			
			break;
		}

		case Configuration.ORIENTATION_LANDSCAPE:
		{
	        // Landscape uses the full screen, since the action bar is hidden and the toolbar is
	        // set to GONE below.
	        boardView.resizeToFullLandscape();

	        bw = (www-boardView.width())/2;
	        bh = hhh/2;
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);
	        
	        _clockColor = 0xFF808080;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        UIFont bf2 = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts*0.5f);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, bh, bw, bh);
	        ll.rotate(false);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, bw, bh);
	        ll.rotate(false);
	        
	        // In landscape the three labels sit on the vertical centre line of the left strip: set
	        // at bw/4, stop at bw/2 and start at 3*bw/4.
	        if (kind == BOARD.OFFICIAL && JNI.useClockGet()) {	        
	            // 2. add clockSet
	            ll = _clockSet;
	            ll.setFont(bf2);
	            ll.setTextColor(_clockColor);
	            v.addSubview(ll);
	            UIView.setFrame(ll, 0, 0, bw/2, bh/2);
	            UIView.setCenter(ll, bw/4, hhh/2);
	            ll.rotate(false);
	            
	            // 3. add clockStart
	            ll = _clockStart;
	            ll.setFont(bf2);
	            ll.setTextColor(_clockColor);
	            v.addSubview(ll);
	            UIView.setFrame(ll, 0, 0, bw/2, bh/2);
	            UIView.setCenter(ll, 3*bw/4, hhh/2);
	            ll.rotate(false);
	            
	            // 4. add clockStop
	            ll = _clockStop;
	            ll.setFont(bf2);
	            ll.setTextColor(_clockColor);
	            v.addSubview(ll);
	            UIView.setFrame(ll, 0, 0, bw/2, bh/2);
	            UIView.setCenter(ll, bw/2, hhh/2);
	            ll.rotate(false);
	        }

	        toolbar.setVisibility(View.GONE);
	        
			break;
		}
		
		default:
			break;

		}
	}
	
	/**
	 * Layout for slow remote games, without clocks. A new chat controller and chat view are built
	 * on every call. Only the landscape branch adds the chat view to the screen, in a panel right
	 * of the board; in portrait chat is reached through the toolbar's chat button.
	 */
	private void configureView_Cloud_Slow(
			Configuration config)
	{
		int bw;
		int www;
		int hhh;
		
		www=MNDisplay.getWidth();
		hhh=MNDisplay.getHeight();
		
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(R.string.kLoc_Play);
		
		// The controller's adapter and chatView are wired here, before the poll handler or the
		// chat screen use them.
		chatController = new CloudChatController(this);
		chatController.adapterMessages = new MessagesAdapter(this);
		
		ChatView chatView = new ChatView(this, chatController);
    	
		chatController.chatView = chatView;
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
		{
			actionBar.show();
	        boardView.resizeToFullPortrait();
	        
	        // Same reduced centring height as in the play layout.
	        hhh -= (int)(108.0f*MNDisplay.scale);
	       
            bw = www / 2;
	        int bh = (hhh-boardView.height())/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);

	        v.addSubview(commentLabel);
	        
	        toolbar.setVisibility(View.VISIBLE);
			
			break;
		}

		case Configuration.ORIENTATION_LANDSCAPE:
		{
			if (MNDisplay.isPhone())
			{
		        actionBar.hide();
		        boardView.resizeToFullLandscapePhone();
			}
			else
			{
		        actionBar.show();
				hhh -= MNDisplay.actionBarHeight;
		        hhh -= MNDisplay.toolbarHeight;
		        boardView.resizeToLandscapeTablet();
			}

	        bw = (www-boardView.width())/2;
	        
	        int bh = hhh/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        // Centring at (hhh/2, hhh/2) puts the board against the left edge, leaving the rest of
	        // the width for the chat panel.
	        UIView.setCenter(boardView, hhh/2, hhh/2);
	        	        
	        // dh is the vertical margin around the board, w is where the panel area starts, and ww
	        // leaves a dh margin on both sides. With www = 1920, hhh = 1080 and a 1000-high board:
	        // dh = 40, w = 1040, ww = 800, cx = 1480, so the panel spans x 1080..1880 and y
	        // 40..1040.
	        int dh = (hhh-boardView.height())/2;
	        int w = hhh - dh;
	        int ww = www - w - dh*2;
	        int hh = boardView.height();
	        int cx = w + (www-w)/2;
	        int cy = hhh/2;
	        UIView v_ = new UIView(this);
	        UIView.setFrame(v_, cx-ww/2, cy-hh/2, ww, hh);
	        v.addSubview(v_);
	        
	        // Add cloudChatView as subview
        	v_.addSubview(chatView);
	       
	        // Loads the session's stored chat into the new controller, so the panel shows the
	        // history right away rather than only after the next chat poll.
	        String chat = CloudSession.sharedInstance().chat();
	        chatController.setString(chat);
	        
	        // Phones give the landscape toolbar's space to the board and panel; tablets keep the
	        // toolbar, whose height was already taken off hhh.
	        if (MNDisplay.isPhone()) {
	        	toolbar.setVisibility(View.GONE);
	        }
	        else {
				toolbar.setVisibility(View.VISIBLE);
	        }

	        break;
		}
		
		default:
			break;
		}
	}

	/**
	 * Layout for fast remote games: like the slow layout, but with time labels. In portrait they
	 * go above and below the board. In landscape they go above and below a shortened chat panel
	 * right of the board.
	 */
	private void configureView_Cloud_Fast(
			Configuration config)
	{
		int bw;
		int bh;
		
		int www=MNDisplay.getWidth();
		int hhh=MNDisplay.getHeight();
		
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(R.string.kLoc_Play);
		
		chatController = new CloudChatController(this);
		chatController.adapterMessages = new MessagesAdapter(this);
		
		ChatView chatView = new ChatView(this, chatController);
    	
		chatController.chatView = chatView;
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
		{
			actionBar.show();

	        boardView.resizeToFullPortrait();
	        
	        hhh -= (int)(108.0f*MNDisplay.scale);
	       
	        bw = www / 2;
	        bh = (hhh-boardView.height())/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);

	        _clockColor = 0xFF000000;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, hhh-bh, www, bh);
	        ll.setRotation(0);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, www, bh);
	        ll.setRotation(0);

			v.addSubview(commentLabel);
	        
	        toolbar.setVisibility(View.VISIBLE);

			break;
		}
			
		case Configuration.ORIENTATION_LANDSCAPE:
		{
			if (MNDisplay.isPhone())
			{
		        actionBar.hide();
		        boardView.resizeToFullLandscapePhone();
			}
			else
			{
		        actionBar.show();
				hhh -= MNDisplay.actionBarHeight;
		        hhh -= MNDisplay.toolbarHeight;
		        boardView.resizeToLandscapeTablet();
			}

	        bw = (www-boardView.width())/2;
	        bh = hhh/2;
	        // 1. add boardView
	        v.addSubview(boardView);
	        // The board is left-aligned as in the slow layout, with the panel and clocks to its
	        // right.
	        UIView.setCenter(boardView, hhh/2, hhh/2);

	        // dh is the board's vertical margin and h_ the height of one time label, 10% of the
	        // shorter screen side.
	        float dh = (hhh-boardView.height())/2;
	        float h_ = (0.1f)*MNDisplay.getMinSize();
	        
            _clockColor = 0xFF000000;
            float clock_ts = (0.1f)*MNDisplay.getMinSize();
            UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
            
            UILabel ll = _timeLabel[0];
            ll.setFont(bf);
            ll.setTextColor(_clockColor);
            v.addSubview(ll);
	        // With www = 1920, hhh = 1080, a 1000-wide board (bw = 460), dh = 40 and h_ = 108,
	        // label 0 sits at x = 1230 and y = 1080 - 94 - 30 = 956.
	        UIView.setFrame(ll, boardView.width()+bw/2, hhh-(h_/2+dh)-3*dh/4, bw, h_);
            
            ll = _timeLabel[1];
            ll.setFont(bf);
            ll.setTextColor(_clockColor);
            v.addSubview(ll);
            // With the same numbers, label 1 sits at y = 54 + 40 - 30 = 64, above the panel.
            UIView.setFrame(ll, boardView.width()+bw/2, h_/2+dh-3*dh/4, bw, h_);
				        					
	        int w = hhh - (int)dh;
	        int ww = www - w - (int)dh*2;
	        int hh = boardView.height();
	        int cx = w + (www-w)/2;
	        int cy = hhh/2;
	        UIView v_ = new UIView(this);
	        // The panel is moved down by 2*dh and shortened by 3*dh to leave room for the two time
	        // labels. With the numbers above it spans y 120..1000.
	        UIView.setFrame(v_, cx-ww/2, cy-hh/2+dh+dh, ww, hh-2*dh-dh);
	        v.addSubview(v_);
	        
	        // Add cloudChatView as subview
        	v_.addSubview(chatView);
	       
	        String chat = CloudSession.sharedInstance().chat();
	        chatController.setString(chat);
	        
	        if (MNDisplay.isPhone()) {
	        	toolbar.setVisibility(View.GONE);
	        }
	        else {
				toolbar.setVisibility(View.VISIBLE);
	        }

	        break;
		}
		
		default:
			break;
		}
	}

	/**
	 * Analysis layout. In portrait the board sits between the navigation bar and the toolbar, with
	 * the comment label filling the band below it for evaluations. In landscape the board is
	 * pinned left, and the navigation bar, comment label and toolbar2 share the area to its right.
	 */
	private void configureView_Analyze(
			Configuration config)
	{
		int www,hhh,hh;
		int h;
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
			
			ActionBar actionBar = getActionBar();
			actionBar.setSubtitle(R.string.kLoc_Analyze);
			actionBar.show();
			
	        boardView.resizeToFullPortrait();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();
	        hh = boardView.height();
	        // h is half of the height left after the navigation bar, toolbar and board. With 1920
	        // - 168 - 144 - 1080 = 528, h = 264, the board centre is at y = 540 + 264 = 804, and
	        // the label occupies y 1344..1608.
	        h = hhh-MNDisplay.navbarHeight-MNDisplay.toolbarHeight;
	        h = (h-hh)/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hh/2+h);
	        
			v.addSubview(commentLabel);
			UIView.setFrame(commentLabel, 0, hh+h, www, h);

	        // The button fields may still refer to toolbar2's buttons from landscape, so the
	        // toolbar's own buttons are made again for them.
	        setToolbar();
	        toolbar.setVisibility(View.VISIBLE);
	        
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
	        
			actionBar = getActionBar();
			actionBar.hide();
	        boardView.resizeToFullLandscape();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();

	        // In landscape h is the board width. Everything on the right starts at -boardView.l +
	        // h, and the board centre uses the same -boardView.l shift.
	        h = boardView.width();
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, -boardView.l + h/2, hhh/2);

	        // A new navigation bar is created on each landscape rebuild; configureScreen empties
	        // the previous one before the next layout.
	        navbar = new UINavigationBar(this);
	        v.addSubview(navbar);
	        UIView.setFrame(navbar, -boardView.l + h, 0, www-(-boardView.l + h), MNDisplay.navbarHeight);
	        
	        v.addSubview(commentLabel);
	        UIView.setFrame(commentLabel, -boardView.l + h, 0, www-(-boardView.l + h), hhh-MNDisplay.toolbarHeight);
	        
	        // setButtonBar creates toolbar2 and its buttons, and redirects the navigation button
	        // fields to them.
	        setButtonBar();
 
	        v.addSubview(toolbar2);
	        UIView.setFrame(toolbar2, -boardView.l + h, hhh-MNDisplay.toolbarHeight, www-(-boardView.l + h), MNDisplay.toolbarHeight);
	        
	        // The main toolbar is hidden in landscape because toolbar2 carries the navigation
	        // buttons there.
	        toolbar.setVisibility(View.GONE);
	        
			break;
			
		default:
			break;
		}
	}

	/**
	 * Same geometry as the analysis layout, with the annotation subtitle. Portrait rebuilds the
	 * main toolbar so the button fields point at its buttons again after a landscape toolbar2.
	 */
	private void configureView_Annotation(
			Configuration config)
	{
		int www,hhh,hh;
		int h;
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
			
			ActionBar actionBar = getActionBar();
			actionBar.setSubtitle(R.string.kLoc_Annotate);
			actionBar.show();
			
	        boardView.resizeToFullPortrait();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();
	        hh = boardView.height();
	        h = hhh-MNDisplay.navbarHeight-MNDisplay.toolbarHeight;
	        h = (h-hh)/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hh/2+h);
	        
			v.addSubview(commentLabel);
			UIView.setFrame(commentLabel, 0, hh+h, www, h);

	        setToolbar();
	        toolbar.setVisibility(View.VISIBLE);
	        
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
	        
			actionBar = getActionBar();
			actionBar.hide();
	        boardView.resizeToFullLandscape();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();

	        h = boardView.width();
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, -boardView.l + h/2, hhh/2);

	        navbar = new UINavigationBar(this);
	        v.addSubview(navbar);
	        UIView.setFrame(navbar, -boardView.l + h, 0, www-(-boardView.l + h), MNDisplay.navbarHeight);
	        
	        v.addSubview(commentLabel);
	        UIView.setFrame(commentLabel, -boardView.l + h, 0, www-(-boardView.l + h), hhh-MNDisplay.toolbarHeight);
	        
	        setButtonBar();
 
	        v.addSubview(toolbar2);
	        UIView.setFrame(toolbar2, -boardView.l + h, hhh-MNDisplay.toolbarHeight, www-(-boardView.l + h), MNDisplay.toolbarHeight);
	        
	        toolbar.setVisibility(View.GONE);
	        
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Openings layout. Portrait adds the comment label without giving it a frame. Landscape puts
	 * the table and the text overlay right of the board; for this kind the table's data source
	 * returns no rows.
	 */
	private void configureView_Openings(
			Configuration config)
	{
		int www,hhh,hh;
		int h;
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
			
			ActionBar actionBar = getActionBar();
			actionBar.setSubtitle(R.string.kLoc_Openings);
			actionBar.show();
			
	        boardView.resizeToFullPortrait();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();
	        hh = boardView.height();
	        h = hhh-MNDisplay.navbarHeight-MNDisplay.toolbarHeight;
	        h = (h-hh)/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hh/2+h);
	        
			v.addSubview(commentLabel);
			
	        setToolbar();
	        toolbar.setVisibility(View.VISIBLE);
	        
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
	        
			actionBar = getActionBar();
			actionBar.hide();
	        boardView.resizeToFullLandscape();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();

	        h = boardView.width();
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, -boardView.l + h/2, hhh/2);

	        // The same table is used for tablebases; its row count is nonzero only for that kind.
	        v.addSubview(tableView);
	        UIView.setFrame(tableView, -boardView.l + h, 0, www-(-boardView.l + h), hhh-MNDisplay.toolbarHeight);

	        // The overlay gets the table's frame, so when shown it covers the move list.
	        v.addSubview(textOverlay);
	        UIView.setFrame(textOverlay, tableView.frame);
	        
	        setButtonBar();
 
	        v.addSubview(toolbar2);
	        UIView.setFrame(toolbar2, -boardView.l + h, hhh-MNDisplay.toolbarHeight, www-(-boardView.l + h), MNDisplay.toolbarHeight);
	        
	        toolbar.setVisibility(View.GONE);
	        
			break;
			
		default:
			break;
		}
	}

	/**
	 * Tablebases layout. Portrait shows the provider's result text in a bold comment label under
	 * the board. Landscape shows the provider's move list, with the overlay on top while the
	 * position is unknown.
	 */
	private void configureView_Tablebases(
		Configuration config)
	{
		int www,hhh,hh;
		int h;
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
			
			ActionBar actionBar = getActionBar();
			actionBar.setSubtitle(R.string.kLoc_Endgames);
			actionBar.show();
			
	        boardView.resizeToFullPortrait();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();
	        hh = boardView.height();
	        h = hhh-MNDisplay.navbarHeight-MNDisplay.toolbarHeight;
	        h = (h-hh)/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hh/2+h);
	        
	        // The font is 5% of the shorter screen side; 1080 gives 54.
	        float w = (0.05f)*MNDisplay.getMinSize();
	        commentLabel.setFont(UIFont.boldSystemFontOfSize(w));
	        v.addSubview(commentLabel);
			UIView.setFrame(commentLabel, 0, hh+h, MNDisplay.getWidth(), h);

	        setToolbar();
	        toolbar.setVisibility(View.VISIBLE);
	        
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
	        
			actionBar = getActionBar();
			actionBar.hide();
	        boardView.resizeToFullLandscape();
	        
	        www = MNDisplay.getWidth();
	        hhh = MNDisplay.getHeight();

	        h = boardView.width();
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, -boardView.l + h/2, hhh/2);

	        v.addSubview(tableView);
	        UIView.setFrame(tableView, -boardView.l + h, 0, www-(-boardView.l + h), hhh-MNDisplay.toolbarHeight);

	        v.addSubview(textOverlay);
	        UIView.setFrame(textOverlay, tableView.frame);
	        
	        setButtonBar();
 
	        v.addSubview(toolbar2);
	        UIView.setFrame(toolbar2, -boardView.l + h, hhh-MNDisplay.toolbarHeight, www-(-boardView.l + h), MNDisplay.toolbarHeight);
	        
	        toolbar.setVisibility(View.GONE);
	        
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Demo layout, with the same geometry as the play layout but without the typed-move field and
	 * with a fixed subtitle.
	 */
	private void configureView_Demo(
			Configuration config)
	{
		int bw;
		int bh;
		int www=MNDisplay.getWidth();
		int hhh=MNDisplay.getHeight();
		
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle("Demo");
		
		switch (config.orientation) {
		
		case Configuration.ORIENTATION_PORTRAIT:
		{
			actionBar.show();

	        boardView.resizeToFullPortrait();
	        
	        hhh -= (int)(108.0f*MNDisplay.scale);
	       
	        bw = www / 2;
	        bh = (hhh-boardView.height())/2;
	        
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);

	        _clockColor = 0xFF000000;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, hhh-bh, www, bh);
	        ll.setRotation(0);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, www, bh);
	        ll.setRotation(0);

			v.addSubview(commentLabel);
	        
	        toolbar.setVisibility(View.VISIBLE);
			
			break;
		}

		case Configuration.ORIENTATION_LANDSCAPE:
		{
			if (MNDisplay.isPhone())
			{
		        actionBar.hide();
		        boardView.resizeToFullLandscapePhone();
			}
			else
			{
		        actionBar.show();
				hhh -= MNDisplay.actionBarHeight;
		        hhh -= MNDisplay.toolbarHeight;
		        boardView.resizeToLandscapeTablet();
			}

	        bw = (www-boardView.width())/2;
	        bh = hhh/2;
	        // 1. add boardView
	        v.addSubview(boardView);
	        UIView.setCenter(boardView, www/2, hhh/2);
	        
	        _clockColor = 0xFF000000;
	        float clock_ts = (0.1f)*MNDisplay.getMinSize();
	        UIFont bf = UIFont.fontWithName_size(this, "ArialRoundedMTBold", clock_ts);
	        // ..add clock labels
	        
	        UILabel ll = _timeLabel[0];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, bh, bw, bh);
	        ll.rotate(false);
			
			ll = _timeLabel[1];
	        ll.setFont(bf);
	        ll.setTextColor(_clockColor);
	        v.addSubview(ll);
	        UIView.setFrame(ll, 0, 0, bw, bh);
	        ll.rotate(false);

	        if (MNDisplay.isPhone()) {
				toolbar.setVisibility(View.GONE);
			}
			else {
				toolbar.setVisibility(View.VISIBLE);
			}
	        
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the main toolbar from scratch on each call. Remote games choose the bar from
	 * toolbarState, and DEMO gets no buttons. Every other kind gets new navigation buttons that
	 * replace the fields blockButtons and updateButtons act on, so those methods always change the
	 * most recently built bar.
	 */
	private void setToolbar() {
		
		// In remote games the navigation button fields are not set here; blockButtons and
		// updateButtons skip this kind.
		if (kind == BOARD.CLOUD_PLAY) {
			switch (toolbarState) {
			case TOOLBAR_STATE_CLOUD_DEFAULT:
				setCloudDefaultToolbar();
				break;
			case TOOLBAR_STATE_CLOUD_SEND:
				setCloudSendToolbar();
				break;
			case TOOLBAR_STATE_CLOUD_EMPTY:
				setCloudEmptyToolbar();
				break;
			}
			
		}
		else if (kind != BOARD.DEMO) {
			
			// Each button is a new instance. Listeners on buttons from an earlier call stay
			// attached, but those buttons leave the bar when setToolbarItems replaces its items.
			backwardAllButton = new UIBarButtonItem(this);
			backwardAllButton.setImageResource(R.drawable.subway_icon_150);
			backwardAllButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_Beginning));
			backwardAllButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	handleBackwardAll();
	            }
	        });
	        
			backwardButton = new UIBarButtonItem(this);
	        backwardButton.setImageResource(R.drawable.subway_icon_145_2);
	        backwardButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_Backward));
	        backwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackward();
                }
            });

			forwardButton = new UIBarButtonItem(this);
			forwardButton.setImageResource(R.drawable.subway_icon_145);
			forwardButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_Forward));
			forwardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    handleForward();
				}
    		});
	        
			forwardAllButton = new UIBarButtonItem(this);
			forwardAllButton.setImageResource(R.drawable.subway_icon_151);
			forwardAllButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_End));
			forwardAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleForwardAll();
                }
            });
	    
			clockButton = new UIBarButtonItem(this);
			clockButton.setImageResource(R.drawable.ic_action_time);
			clockButton.setContentDescription(MNKit.getString(R.string.kLoc_Clock));
			clockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClock();
                }
            });
	        
			playButton = new UIBarButtonItem(this);
			playButton.setImageResource(R.drawable.glyphish_20_gear2_gray);
			playButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_move));
			playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	handleEngine();
                }
            });

			buttonZoomIn = new UIBarButtonItem(this);
			buttonZoomIn.setContentDescription(MNKit.getString(R.string.kLoc_acc_zoom_in));
			buttonZoomIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleZoomIn();
                }
            });
	        
	        // PLAY gets a spacer, back, forward and clock; other kinds get all four navigation
	        // buttons, and ANALYZE adds the engine button.
	        ArrayList<View> barButtonItems = new ArrayList<View>();
	        
			if (kind == BOARD.PLAY) {
				barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
				barButtonItems.add(backwardButton);
				barButtonItems.add(forwardButton);
				barButtonItems.add(clockButton);
			}
			else {
				barButtonItems.add(backwardAllButton);
				barButtonItems.add(backwardButton);
				barButtonItems.add(forwardButton);
				barButtonItems.add(forwardAllButton);
				
				if (kind == BOARD.ANALYZE) {
					barButtonItems.add(playButton);
				}
			}
			
			// The begin, end, engine and clock buttons are still created when they are not shown,
			// so updateButtons and blockButtons can set their state without null checks.
			setToolbarItems(barButtonItems);
		
		}
	}
	
	private void checkEndOfGame() {
		
		GameController.checkEndOfGame();
	}
	
	/**
	 * True from blockButtons until the next updateButtons. onBackPressed ignores the back key
	 * during that time, so the screen is not left while an animation or engine search is in
	 * progress.
	 */
	private boolean isButtonsBlocked = false;
	
	/**
	 * Disables every navigation control while a move is being animated or computed. Remote games
	 * and the demo are skipped because setToolbar never creates navigation buttons for them.
	 */
	private void blockButtons() {
		
		if (kind == BOARD.CLOUD_PLAY) {
			// do nothing
		}
		else if (kind == BOARD.DEMO) {
			// do nothing
		}
		else {
			isButtonsBlocked = true;
			backwardAllButton.setEnabled(false);
			backwardButton.setEnabled(false);
			forwardButton.setEnabled(false);
			forwardAllButton.setEnabled(false);
			playButton.setEnabled(false);
		}
	}
	
	/**
	 * Enables navigation only while the game waits for a human in the play phase, or after the
	 * game is over. Backward buttons need a position other than the root, forward buttons a node
	 * that is not a leaf. The engine button needs the play phase and a waiting game.
	 */
	private void updateButtons() {
		
		if (kind == BOARD.CLOUD_PLAY) {
			// do nothing
		}
		else if (kind == BOARD.DEMO) {
			// do nothing
		}
		else {
			
			isButtonsBlocked = false;
			
			boolean act_wait  = (GameController.act == GameController.ACT_WAIT);
			boolean phase_play = (GameController.phase == GameController.PHASE_PLAY);
			boolean phase_done = (GameController.phase == GameController.PHASE_DONE);
			
			boolean is_root = JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr()));
			boolean is_leaf = JNI.nodeIsLeaf(JNI.ptrNode(JNI.ourPtr()));
			
			boolean canNavigate = false;
			
			// For example, in PHASE_PLAY with ACT_WAIT at the root with one following move, both
			// backward buttons are off and both forward buttons are on.
			if ((phase_play && act_wait) || phase_done) {
				canNavigate = true;
			}
			
			backwardAllButton.setEnabled(!is_root && canNavigate);
			backwardButton.setEnabled(!is_root && canNavigate);
			forwardButton.setEnabled(!is_leaf && canNavigate);
			forwardAllButton.setEnabled(!is_leaf && canNavigate);
			
			playButton.setEnabled(phase_play && act_wait);
		}
	}
	
	/**
	 * Redraws the whole screen from the native game state: board, game-over view, time labels when
	 * a clock runs, the tablebases overlay and lookup, the side-to-move item, the last-move label
	 * and finally the buttons. handleGameChanged calls it for every GameController change, and
	 * viewDidAppear and onCreateOptionsMenu call it directly.
	 */
	private void update() {
		
		// update PlayBoardView
		boardView.updateData();
		// The board view is refreshed before checkEndOfGame, so the game-over view below reflects
		// the current position.
		boardView.updatePiecesViews(true);
		boardView.setNeedsDisplay();
		
		checkEndOfGame();
		boardView.updateGameOverView();

		// Only play and official boards show time labels here; fast remote games update theirs
		// from the clock timer.
		if (kind == BOARD.PLAY ||
			kind == BOARD.OFFICIAL)
		{
			if (JNI.useClockGet()) {
				updateTimeLabels();
			}
		}
		
		if (kind == BOARD.TABLEBASES) {
			// While the provider cannot evaluate the position, its result text is shown over the
			// move list instead of the table. tablebasesProvider.update then starts the lookup for
			// the current position.
			if (!tablebasesProvider.isKnownPosition()) {
				textOverlay.setText(tablebasesProvider.resultString);
				textOverlay.setHidden(false);
			}
			else {
				textOverlay.setHidden(true);
			}
			tablebasesProvider.update();
		}
		
		// update navigation items
		ptmItem.setSide();
		
		if (menuItem_Last_move != null)
		{
			// At the root there is no last move to show. With accessibility on, the label reads a
			// fixed text instead of staying empty.
			if (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false) {

				// The ply count is the game's ply offset plus the depth of the current node. The
				// move number and the separator are derived from it and the side now to move.
				int our_move_nr = JNI.plyOffset()+JNI.ptrDepth(JNI.ourPtr());
				boolean evenMove = (our_move_nr%2)==0;
				// Trace: 3 plies with side 1 to move gives evenMove false and whiteStarted true,
				// so the number is (3+1)/2 = 2 with ".". 4 plies with side 0 to move gives
				// evenMove true and whiteStarted true, so (4+1)/2 = 2 with "...".
				boolean whiteStarted = ((JNI.side()==0)==evenMove);
				long m = JNI.nodeM(JNI.ptrNode(JNI.ourPtr()));
				
				if (isTalkBackEnabled)
				{
					String s_ = GameController.acc_move_string(m);
					// The TalkBack form puts a space between the number and the spoken move text,
					// so screen readers read them apart.
					String s = ""+(whiteStarted ? (our_move_nr+1)/2:(our_move_nr+2)/2) + " " + s_;
					last_move_label.setText(s);
				}
				else
				{
					String s0 = JNI.movestr(m);
					String s1 = ""+(whiteStarted ? (our_move_nr+1)/2:(our_move_nr+2)/2) + (JNI.side()==0?"...":".")+s0;
					last_move_label.setText(s1);
				}
			}
			else {
				
				if (isAccessibilityEnabled) {
					last_move_label.setText("Initial position");
				}
				else {
					last_move_label.setText("");
				}
			}
		}
		
		updateButtons(); // update navigation
		
	}
	
	/**
	 * Builds the toolbar used in landscape by analysis, annotation, openings and tablebases, and
	 * replaces all five navigation button fields with new buttons placed on it. PUZZLE gets an
	 * empty bar. ANALYZE gets back, forward and engine, plus begin and end on tablets. Every other
	 * kind gets back and forward between spacers.
	 */
	private void setButtonBar() {
		
		toolbar2 = new UIToolbar(this);
		
		backwardAllButton = new UIBarButtonItem(this);
		backwardAllButton.setImageResource(R.drawable.subway_icon_150);
		backwardAllButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_Beginning));
		backwardAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleBackwardAll();
            }
        });
		
		backwardButton = new UIBarButtonItem(this);
		backwardButton.setImageResource(R.drawable.subway_icon_145_2);
		backwardButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_Backward));
		backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleBackward();
            }
        });

		forwardButton = new UIBarButtonItem(this);
		forwardButton.setImageResource(R.drawable.subway_icon_145);
		forwardButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_Forward));
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    handleForward();
			}
		});
		
		forwardAllButton = new UIBarButtonItem(this);
		forwardAllButton.setImageResource(R.drawable.subway_icon_151);
		forwardAllButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_End));
		forwardAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    handleForwardAll();
			}
		});
		
		playButton = new UIBarButtonItem(this);
		playButton.setImageResource(R.drawable.glyphish_20_gear2_gray);
		playButton.setContentDescription(MNKit.getString(R.string.kLoc_acc_move));
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    handleEngine();
			}
		});

		// The buttons above are created for every kind, so updateButtons can still address them
		// when none are placed on the bar.
		if (kind != BOARD.PUZZLE) {
			if (kind == BOARD.ANALYZE) {
				ArrayList<View> barButtonItems = new ArrayList<View>();
				if (MNDisplay.isTablet()) {
					barButtonItems.add(backwardAllButton);
				}
				barButtonItems.add(backwardButton);
				barButtonItems.add(forwardButton);
				if (MNDisplay.isTablet()) {
					barButtonItems.add(forwardAllButton);
				}
				barButtonItems.add(playButton);
				toolbar2.setToolbarItems(barButtonItems);
			}
			else {
				ArrayList<View> barButtonItems = new ArrayList<View>();
				barButtonItems.add(UIBarButtonItem.space(this));
				barButtonItems.add(backwardButton);
				barButtonItems.add(forwardButton);
				barButtonItems.add(UIBarButtonItem.space(this));
				toolbar2.setToolbarItems(barButtonItems);
			}
		}
	}
	
	/**
	 * Jumps to the start of the game without animation. It is refused while the engine is
	 * thinking, because the engine works on the current position.
	 */
	private void handleBackwardAll() {
		
		if (GameController.act == GameController.ACT_THINK) {
			// illegal operation
			return;
		}
		
		boardView.deselectSquare();

		// At the root nothing happens, not even the clock stop and restart below.
		if (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false) {

			// A running clock is stopped while the position changes and restarted for the new side
			// to move.
			boolean running = JNI.gameClockIsRunning();
			if (JNI.useClockGet()) {
				stop();
			}
		
			// Steps back one node at a time until the root. Each step goes through the native
			// pointer, so the game tree below the root stays intact for forward navigation.
			do {
				JNI.ourPtrMoveBackward();
			}
			while (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false);
		
			// The clock resumes only if it was running. start sets the clock's side from the new
			// position, so the side now to move is charged.
			if (JNI.useClockGet() && running) {
				start();
			}
		
			// A single GameController update redraws the final position instead of animating each
			// step.
			GameController.sharedInstance().update(this);
		}
	}
	
	/**
	 * Takes back one move with an animation. The move is read from the current node before the
	 * pointer steps back, so the board can animate that move in reverse. Buttons stay blocked
	 * until computerAnimationBackwardEnded calls updateButtons.
	 */
	private void handleBackward() {
		
		if (GameController.act == GameController.ACT_THINK) {
			// illegal operation
			return;
		}
		
		boardView.deselectSquare();

		if (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false) {
			
			// nodeM of the current node is the move that led to it, i.e. the move being taken
			// back.
			long m = JNI.nodeM(JNI.ptrNode(JNI.ourPtr()));
		
			boolean running = JNI.gameClockIsRunning();
			if (JNI.useClockGet()) {
				stop();
			}
			
			JNI.ourPtrMoveBackward();
			
			if (JNI.useClockGet() && running) {
				start();
			}
		
			blockButtons();
			boardView.startComputerAnimationBackward(m);
		}
	}
	
	/**
	 * Replays one move with an animation. The pointer steps forward only long enough to read the
	 * move and restart the clock, then returns. The move itself is played again by
	 * computerAnimationForwardEnded through GameController.playMove once the animation ends.
	 */
	private void handleForward() {
		
		if (GameController.act == GameController.ACT_THINK) {
			// illegal operation
			return;
		}
		
		boardView.deselectSquare();

		if (JNI.nodeIsLeaf(JNI.ptrNode(JNI.ourPtr())) == false) {
			
			boolean running = JNI.gameClockIsRunning();
			if (JNI.useClockGet()) {
				stop();
			}
			
			// start runs while the pointer is on the following node, so the clock side is set for
			// the position after the move.
			JNI.ourPtrMoveForward();
			
			if (JNI.useClockGet() && running) {
				start();
			}
			
			long m = JNI.nodeM(JNI.ptrNode(JNI.ourPtr()));
			
			// Returning to the parent means the board still shows the old position while the move
			// is animated.
			JNI.ourPtrMoveBackward();
			
			blockButtons();
			// This ends in computerAnimationForwardEnded, which calls playMove, sets ACT_WAIT and
			// may start the engine in play modes.
			boardView.startComputerAnimationForward_mute(m, true);
		}	
	}
	
	/**
	 * Jumps to the end of the current line without animation, with the same clock handling as
	 * handleBackwardAll.
	 */
	private void handleForwardAll() {
		
		if (GameController.act == GameController.ACT_THINK) {
			// illegal operation
			return;
		}
		
		boardView.deselectSquare();

		if (JNI.nodeIsLeaf(JNI.ptrNode(JNI.ourPtr())) == false) {
			
			boolean running = JNI.gameClockIsRunning();
			if (JNI.useClockGet()) {
				stop();
			}
		
			// Follows the tree forward node by node until a leaf, i.e. to the end of the line the
			// pointer moves along.
			do {
				JNI.ourPtrMoveForward();
			}
			while (JNI.nodeIsLeaf(JNI.ptrNode(JNI.ourPtr())) == false);
			
			if (JNI.useClockGet() && running) {
				start();
			}
			
			GameController.sharedInstance().update(this);
		}	
	}
	
	private void handleZoomIn() {
		isFullScreen = true;
		configureScreen();
    }
    
    private void handleZoomOut() {
    	isFullScreen = false;
		configureScreen();
	}
    
    private void handlePtm() {
		
		handleEngine();
	}

	/**
	 * The engine button both starts and stops a search. A search in progress gets a stop request.
	 * Otherwise the engine is started, except for PLAY with two human players, puzzles, remote and
	 * FICS games, and finished games. doneThinking later animates the move the engine found.
	 */
	private void handleEngine() {
		
		Engine engine = Engine.sharedInstance();
		if (engine.engineIsLocked()) {
			engine.requestStop();
		}
		else {
			// (kind != PLAY || players != 2) rules out only a two-player PLAY board. PLAY against
			// the engine and the analysis kinds may start it.
			if ((kind != BOARD.PLAY || GameController.players!=2) &&
				kind != BOARD.PUZZLE &&
				kind != BOARD.CLOUD_PLAY &&
				kind != BOARD.FICS_OBSERVE &&
				kind != BOARD.FICS_PLAY &&
				GameController.phase != GameController.PHASE_DONE)
			{
				// The selection and last-move marks are cleared so they do not linger while the
				// engine's move is animated.
				boardView.clearLastMove();
				boardView.deselectSquare();
				
				Engine.engine(this, this).startThink();
			}
		}
	}
	
	private void handleSetup() {
		
		Intent intent = new Intent(this, SetupViewController.class);
		pushModalIntent(intent);
	}
	
	/**
	 * Shows the new-game dialog. It has a colour toggle and an engine switch, plus a variant
	 * spinner in a section that is never listed. Create copies the colour choice into
	 * Settings.flip, sets uitstapje so the next appearance does not redo its start-up work, and
	 * starts the game. Cancel restores the variant that was active when the dialog opened.
	 */
	private void handleNewGame() {
		
		// weWantWhite starts as the opposite of the current flip, so the toggle opens on the
		// colour now shown at the bottom.
		weWantWhite = !Settings.flip;
		// The spinner below applies variants immediately through JNI.variantSet, so the old value
		// is saved for Cancel.
		orig_variant = JNI.variantGet();

		UITableView tableView = new UITableView(this);
		tableView.setBackgroundColor(Color.TRANSPARENT);
		
		tableView.setDataSource(new UITableViewDataSource() {
			
			@Override
			public int numberOfSectionsInTableView() {
				// only the settings section is listed
				return 1;
			}
			
			@Override
			public int numberOfRowsInSection(int section) {
				
				int n=0;
				
				switch (section) {
				
				// Only the settings section is requested, so this returns its two rows and other
				// section numbers yield 0.
				case SECTION_SETTINGS:
					n = ROW_SETTINGS_MAX;
					break;
				}
				
				return n;
			}
			
			@Override
			public String titleForHeaderInSection(int section) {
				
				String header = null;
				
				switch (section) {
				
				case SECTION_SETTINGS:
					header = getResources().getString(R.string.kLoc_APPLE_Settings);
					break;
					
				case SECTION_VARIANT:
					header = getResources().getString(R.string.kLoc_Variant);
					break;
					
				default:
					header = "";
					break;
				
				}
				
				return header;
			}
			
			private ToggleButton color_sw;
			
			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				
				int s = indexPath.section();
				int r = indexPath.row();
				
				UITableViewCell cell = null;
				
				switch (s) {
				
				case SECTION_SETTINGS:
					
					switch (r) {
					
					case ROW_SETTINGS_COLOR:
						cell = new UITableViewAccessoryCell(BoardViewController.this);

						// The toggle text uses colour names 0 (checked) and 1 (unchecked), so
						// checked means weWantWhite and, after Create, Settings.flip false.
						color_sw = new ToggleButton(BoardViewController.this);
						
						((UITableViewAccessoryCell)cell).textLabel.setText(getResources().getString(R.string.kLoc_Color));
						
						color_sw.setTextOn(GameController.colorName(0));
						color_sw.setTextOff(GameController.colorName(1));
						color_sw.setChecked(weWantWhite);

						color_sw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								weWantWhite = ((ToggleButton) v).isChecked();
							}
						});

						((UITableViewAccessoryCell)cell).setAccessoryView(color_sw);
						break;
						
					case ROW_SETTINGS_ENGINE:
						cell = new UITableViewAccessoryCell(BoardViewController.this);
						
						((UITableViewAccessoryCell)cell).textLabel.setText(getResources().getString(R.string.kLoc_Engine));
						
						final UISwitch engine_sw = new UISwitch(BoardViewController.this);
						engine_sw.setOn(GameController.players==1);
						engine_sw.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								// The engine switch writes GameController.players immediately: 1
								// player when on, 2 when off. handleCreateNewGame later reads it
								// through JNI.playerType.
								GameController.players = engine_sw.isOn() ? 1 : 2;
							}
						});
						
						((UITableViewAccessoryCell)cell).setAccessoryView(engine_sw);
						break;
					}
					
					break;
				
				case SECTION_VARIANT:
					
					switch (r) {
					
					case ROW_VARIANT_SPINNER:
						cell = new UITableViewAccessoryCell(BoardViewController.this);
						
						((UITableViewAccessoryCell)cell).textLabel.setText(getResources().getString(R.string.kLoc_Variant));
						
						Spinner spinner = new Spinner(BoardViewController.this, Spinner.MODE_DIALOG);

						List<String> list = new ArrayList<String>();

						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(BoardViewController.this,
						        android.R.layout.simple_spinner_item, list);

						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner.setAdapter(dataAdapter);
						
						AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
						    
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						       
								// The selected position is passed to JNI.variantSet as the variant
								// number.
								JNI.variantSet(position);
						    }

						    @Override
						    public void onNothingSelected(AdapterView<?> parent) {
						    }
						};

						spinner.setOnItemSelectedListener(listener);
						
						spinner.setSelection(JNI.variantGet());
						((UITableViewAccessoryCell)cell).setAccessoryView(spinner);
						break;
					}
					
					break;
				}
				
				// Rows not matched above get an empty default cell, so the table never receives
				// null.
				if (cell == null) {
					cell = new UITableViewDefaultCell(BoardViewController.this);
				}
				
				return cell;
			}

			// Row and section numbers of the dialog table; ROW_SETTINGS_MAX is the row count of
			// the settings section.
			private final static int ROW_SETTINGS_COLOR = 0;
			private final static int ROW_SETTINGS_ENGINE = 1;
			private final static int ROW_SETTINGS_MAX = 2;
			
			private final static int SECTION_SETTINGS = 0;
			private final static int SECTION_VARIANT = 1;
			private final static int ROW_VARIANT_SPINNER = 0;
			
		});
		
		final UIAlertView alertView = new UIAlertView(this);
		alertView.setTitle(R.string.kLoc_New_game);
		alertView.setView(tableView);

		alertView.setPositiveButton(R.string.kLoc_Create, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// flip is the inverse of weWantWhite. Choosing colour 0 keeps the board
		            	// unflipped.
		            	Settings.flip = !weWantWhite;
		            	uitstapje = true;
		                handleCreateNewGame();
		            }
		        });
		
		alertView.setNegativeButton(R.string.kLoc_APPLE_Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // Only the variant is restored on Cancel; the colour choice is dropped
                        // with the dialog.
                        JNI.variantSet(orig_variant); // restore variant
                    	handleCancelNewGame();
                    }
                });

		alertView.show();
	}
	
	
	/**
	 * Opens the save screen; its file selector calls back into handleFileSelectorSelection or
	 * handleFileSelectorCancelled.
	 */
	private void handleSaveGame() {
		
		SaveViewController.staticDelegate = this;
		
		Intent intent = new Intent(this, SaveViewController.class);
		pushModalIntent(intent);
	}
	
	/**
	 * Opens the games database screen, which reports the chosen game through selectGame or
	 * selectGameCancelled.
	 */
	private void handleLoadGame() {
	
		DatabasesViewController.static_gamesDelegate = this;
		
		Intent intent = new Intent(this, DatabasesViewController.class);
		pushModalIntent(intent);
	}

	/**
	 * Serialises the current game with GameController, decodes it as UTF-8 and puts it on the
	 * system clipboard as plain text under the label "PXN", then confirms with a short toast.
	 */
	private void handleExportPxnToClipboard() {
		
		NSData data = GameController.sharedInstance().gameAsData();
		String s = NSString.initWithData_encoding(data, NSString.NSUTF8StringEncoding);
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("PXN", s);
		clipboard.setPrimaryClip(clip);
		
		String str = MNKit.getString(R.string.kLoc_Game_copied);
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void handleImportPgnFromClipboard() {
		
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    
		if (clipboard!=null) {
	    	ClipData clip = clipboard.getPrimaryClip();
	    	if (clip!=null) {
	    		ClipData.Item item = clip.getItemAt(0);
	    			
		        // Gets the clipboard as text.
		        if (item!=null) {
		        	CharSequence cs = item.getText();
		        	if (cs!=null) {
		        		cs.toString();
		        	}
		        }
	    	}
	    }
	}

	/**
	 * Toggles the global flip and redraws the pieces. updateTimeLabels reads boardView.isFlipped,
	 * so the time labels swap on their next update.
	 */
	private void handleRotateBoard() {
		
		Settings.flip = !Settings.flip;
		boardView.updatePiecesViews(true);
	}
	
	/**
	 * Saves a snapshot of the board view as a PNG in the public pictures directory and registers
	 * it with the media store. The file name is fixed, so each export replaces the previous
	 * image.png file. Failures from writing or registering end in the error toast below.
	 */
	private void handleExportBoardToStorage() {
		
		ScreenShot shot = new ScreenShot(boardView);
        Bitmap bitmap = shot.snap();

		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
	        
		String imgLocation = root + File.separator+"image"+".png";
	        
        try 
	    {
	        FileOutputStream out = new FileOutputStream(imgLocation);
	        // For PNG the quality argument is ignored by Bitmap.compress, since the format is
	        // lossless.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
	        out.close();
	        
	        // insertImage adds a copy of the file to the media store with the app name in its
	        // description, so gallery apps can find it.
	        MediaStore.Images.Media.insertImage(getContentResolver(), imgLocation,  "image"+".png",MNKit.getString(R.string.app_name) + " image");
			String str = MNKit.getString(R.string.kLoc_Image_saved);
			Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			toast.show();
	    } 
	    catch (Exception e) 
	    {
	        // Any failure is logged and shown to the user as an error.
	        e.printStackTrace();
			Toast toast = Toast.makeText(this, MNKit.getString(R.string.kLoc_Error), Toast.LENGTH_SHORT);
			toast.show();
	    }
	}
	
	///////////////// CLOCK STUFF //////////////////////////////////////////

	int tim[]=new int[2];
	/**
	 * tim holds the last clock readings in milliseconds for sides 0 and 1, and the timer tick
	 * checks them for zero. _timeLabel[0] is the bottom label and [1] the top in every layout.
	 */
	UILabel _timeLabel[]=new UILabel[2];
	
	/**
	 * Reads both native clocks and writes them as mm:ss. Seconds are rounded up, so a side shows
	 * 00:00 only when its time is exactly zero. Negative time shows 00:00 in red. Minutes are not
	 * capped: 6000 s shows "100:00".
	 */
	private void updateTimeLabels() {
		
		String str;
		int col;
		int orientation;
		
		tim[0] = JNI.gameClockGetTime(0);
		tim[1] = JNI.gameClockGetTime(1);
		
		// When the board is flipped, side 0's time goes to the top label and side 1's to the
		// bottom, matching where each side's pieces are drawn.
		boolean flipped = boardView.isFlipped();
		
		int t = tim[0];
		
		if (t < 0) {
			str="00:00";
			col = 0xFFFF0000;
		}
		else {
			// Example: t = 61001 ms gives ceil(61.001) = 62 s, i.e. 1 min and 2 s, shown as
			// "01:02". t = 999 ms gives "00:01".
			int secs = (int)Math.ceil(t/1000.0);
			int mins = secs/60;
			secs=secs-(mins*60);
			str=String.format("%02d:%02d", mins, secs);
			col = _clockColor;
		}
		orientation = flipped?1:0;
		_timeLabel[orientation].setTextColor(col);
		_timeLabel[orientation].setText(str);
		
		t = tim[1];
		
		if (t < 0) {
			str="00:00";
			col = 0xFFFF0000;
		}
		else {
			int secs = (int)Math.ceil(t/1000.0);
			int mins = secs/60;
			secs=secs-(mins*60);
			str=String.format("%02d:%02d", mins, secs);
			col = _clockColor; 
		}
		orientation = flipped?0:1;
		_timeLabel[orientation].setTextColor(col);
		_timeLabel[orientation].setText(str);
	}

	/**
	 * Starts the native clock for the side to move and replaces the repeating UI timer. Every 50
	 * ms the timer updates the labels on the UI thread and stops the clock once either side
	 * reaches zero. In fast remote games the tick also finishes the game as a win when the
	 * opponent's time has run out.
	 */
	private void start() {
		
		JNI.gameClockSetSide(JNI.side());
		JNI.gameClockStart();
		
		// Only one repeating timer may tick, so the previous one is cancelled before the new one
		// is scheduled.
		if (_clockTimer != null) {
			_clockTimer.invalidate();
			_clockTimer = null;
		}
		
		TimerTask timeTask = new TimerTask() {
			
			@Override
			public void run() {
				
				//	put the action to be done inside a runnable object
				runOnUiThread (new Runnable(){
					
					@Override
					public void run() {
						updateTimeLabels();
						
						// stop cancels this timer, so the checks below run at most once after a
						// side reaches zero.
						if (tim[0]<=0 || tim[1]<=0) {
							stop();
						}
						
						// Only the opponent's zero time triggers handleCloudClockWin; our own zero
						// time just stops the clock.
						if (kind == BOARD.CLOUD_PLAY && CloudSession.sharedInstance().isFast) {
							int us = CloudSession.sharedInstance().ourColor();
							int them = 1-us;
							if (tim[them] <= 0) {
								handleCloudClockWin();
							}
						}
					}
					
				});

			}
		};

		_clockTimer = NSTimer.timerWithTimeInterval_task_repeats(0.05, timeTask, true);
		// Starting the clock also marks the game as waiting for a move, which updateButtons needs
		// to enable navigation.
		GameController.act = GameController.ACT_WAIT;
	}

	/**
	 * Stops the native clock and cancels the UI timer if there is one; with no timer only the
	 * native stop runs.
	 */
	private void stop() {
		JNI.gameClockStop();
		if (_clockTimer != null) {
			_clockTimer.invalidate();
			_clockTimer = null;
		}
	}
	
   //-------------- BOARDVIEW_DELEGATE ----------------------------------------------------------------------
	
	@Override
   public void doMove(int i)
   {
	   // Board-view callback for a move chosen by the user, as an index into the legal move list.
	   // It swaps the running clock, except in fast remote games, whose times come from the
	   // server. It checks a puzzle answer, blocks buttons, plays the move, and for remote games
	   // records what handleCloudSend needs. userAnimationEnded follows when the animation
	   // finishes.
	   if (!(kind == BOARD.CLOUD_PLAY && CloudSession.sharedInstance().isFast)) {

		   if (JNI.gameClockIsRunning()) {
			   JNI.gameClockSwap();
		   }
	   }
	   
	   // JNI.movelist turns the list index into the move encoding that playMove and the animation
	   // take.
	   long m = JNI.movelist(i);
	   
	   if (kind == BOARD.PUZZLE) {
		   puzzleIsGood = false;
		   
		   // Each best move of the EPD is parsed into a list index and compared with the chosen
		   // index. The answer counts as good if any of the n_bm entries matches.
		   for (int j=0; j<puzzleEpd.n_bm; j++) {
			   JNI.ascii2move(puzzleEpd.bm[j],bestMoveOut);
			   int k = bestMoveOut[0];
			   if (k == i) {puzzleIsGood = true;}
		   }
	   }
	   
	   blockButtons();
	   // tree is false for kinds 6, 7, 8, 10 and 9. playMove receives it as its second argument.
	   boolean tree = (kind != BOARD.PLAY && 
			   		kind != BOARD.OFFICIAL && 
			   		kind != BOARD.CLOUD_PLAY &&
			   		kind != BOARD.FICS_OBSERVE &&
			   		kind != BOARD.FICS_PLAY);
	   
	   // The tree flag is computed here, before the move is played, and passed to playMove.
	   GameController.sharedInstance().playMove(m, tree);
	   
	   if (kind == BOARD.CLOUD_PLAY) {
		   // The board is locked until the move has been sent and the opponent has replied, or
		   // until a Cancel reactivates it.
		   boardView.active = false;
		   // Slow games wait for Confirm before sending; fast games send straight from
		   // userAnimationEnded.
		   if (!CloudSession.sharedInstance().isFast) {
			   toolbarState = TOOLBAR_STATE_CLOUD_SEND;
		   }
		   // The game id and move counter are captured now, so the request carries the values from
		   // when the move was made, even if a poll later updates the session.
		   cloud_id = CloudSession.sharedInstance().game_id;
		   cloud_cntr = CloudSession.sharedInstance().moves_cntr();
		   long ptr = JNI.ourPtr();
		   JNI.ptrNode(ptr);
		   // movestr gives the move text that play_move sends and that is appended to cloud_moves.
		   cloud_str = JNI.movestr(m);
	   }
	   
		if (isAccessibilityEnabled) {
			boardView.startUserAnimationForward(m);
		}
		else {
			boardView.startUserAnimationForward(m);
		}
   }
	   
   //-------------- COMPUTER_ANIMATION_FORWARD_ENDED ----------------------------------------------------------------------
   
   @Override
   public void computerAnimationForwardEnded(long m)
	{
	   // Called when an animated move has reached its square, whether it came from the engine,
	   // forward navigation or a remote replay. The move is played into GameController only now,
	   // so the position changes after the animation. The board, last-move mark and end-of-game
	   // check are then refreshed, and the code continues per kind.
	   GameController.sharedInstance().update(this);
	   
	   // Same tree rule as in doMove: the play, official, remote and FICS boards keep a single
	   // line.
	   boolean tree = (!(kind == BOARD.PLAY || 
			   		kind == BOARD.OFFICIAL || 
			   		kind == BOARD.CLOUD_PLAY) && kind != BOARD.FICS_OBSERVE && kind != BOARD.FICS_PLAY);
	   
	   GameController.sharedInstance().playMove(m, tree);
	   
	   // The game waits for a move again, which updateButtons needs to enable navigation.
	   GameController.act = GameController.ACT_WAIT;
	   GameController.sharedInstance().update(this);
	   
	   // With accessibility on, the spoken form of the move is queued on the main screen's
	   // text-to-speech engine, so consecutive moves are read in order.
	   if (isAccessibilityEnabled)
	   {
		   String s = GameController.acc_move_string(m);
		   Log.v("TAG", s);
		   MainViewController.tts.speak(s, android.speech.tts.TextToSpeech.QUEUE_ADD, null, "id");
	   }
	   
	   boardView.updateData();
	   boardView.updatePiecesViews(true);
	   boardView.setNeedsDisplay();
	   // The last move is marked only after the redraw, so the highlight is drawn on the position
	   // that includes the move.
	   boardView.setLastMove(m);
	   checkEndOfGame();

	   if (kind == BOARD.CLOUD_PLAY) {

		   // The count covers the move just animated. While moves remain, the next child of the
		   // current node is animated and this method runs again for it.
		   if (cloud_animation_n > 0) {
			   cloud_animation_n--; 
		   }
		   
		   if (cloud_animation_n>0) {
			   m = JNI.nodeM(JNI.nodeChild(JNI.ptrNode(JNI.ourPtr())));
			   boardView.startComputerAnimationForward_mute(m, true);
		   }
		   else {
			   // When the replay is done, the board is unlocked only if the session says it is our
			   // turn.
			   boardView.active = CloudSession.sharedInstance().weMayMove();
			   
			   // Polling deferred by viewDidAppear starts once the replay is complete, so a poll
			   // reply cannot rewind the board during the animations.
			   if (delayedPoll) {
				   delayedPoll = false;
				   startPollTimer();
			   }
		   }
	   }
	   else if (kind == BOARD.DEMO) {
		   
		   // The demo engine is unlocked so it may search again. demoMode is switched on again
		   // only when another search is started.
		   final Engine engine = Engine.engine(this, this);
		   engine.demoMode = false;
		   engine.unlockEngine();
		   
		   // While the game is on, the engine plays the next move, which returns here through
		   // doneThinking and the animation.
		   if (GameController.phase == GameController.PHASE_PLAY)
		   {
			   engine.demoMode = true;
			   engine.startThink();
		   }
		   else
		   {
			   // The demo starts a new game 3 seconds later, without holding up the UI thread.
			   mHandler.postDelayed(new Runnable() {
				   @Override
				   public void run() {
					   GameController.startNewGame(null);
					   
					   // Update PlayBoardView
					   boardView.updateData();
					   boardView.updatePiecesViews(true);
					   boardView.setNeedsDisplay();
					   
					   engine.demoMode = true;
					   engine.startThink();
				   }
			   }, 3000);
		   }

	   }
	   else {

		   Engine engine = Engine.engine(this, this);
		   engine.unlockEngine();
		  
		   // In play and official games the engine answers at once when the side now to move is a
		   // computer player. Otherwise the game waits for a human and the buttons are re-enabled.
		   if ((kind == BOARD.PLAY || kind == BOARD.OFFICIAL) &&
				   GameController.phase == GameController.PHASE_PLAY && JNI.playerType(JNI.side()) == JNI.TJ_COMPUTER)
		   {
			   engine.startThink();
		   }
		   else
		   {
			   updateButtons();
		   }
	   }
	   
	   // The game-over view is refreshed last, after any engine start or new demo game has been
	   // scheduled.
	   boardView.updateGameOverView();
	}
    /**
     * The pointer was already moved back in handleBackward, so this only redraws the board and
     * re-enables the buttons that handleBackward blocked.
     */
    @Override
    public void computerAnimationBackwardEnded()
    {
    	GameController.sharedInstance().update(this);
    	boardView.updateData();
    	boardView.updatePiecesViews(true);
    	boardView.setNeedsDisplay();
    	updateButtons();
    }
   
   //-------------- USER_ANIMATION_ENDED ----------------------------------------------------------------------
   
   @Override
   public void userAnimationEnded()
   {
	   // Runs once the user's own move has finished animating; doMove has already played it. The
	   // official mode saves the game state. Remote games send the move or wait for Confirm. A
	   // puzzle locks the board and records the verdict. Play and official games then let a
	   // computer player answer.
	   GameController.sharedInstance().update(this);
	   
	   if (kind == BOARD.OFFICIAL) {
		   GameController.saveStateGame();
	   }
	   else if (kind == BOARD.CLOUD_PLAY) {
		   
		   // Fast games send without confirmation. Slow games switch to the Cancel/Confirm toolbar
		   // and handleCloudSend runs from Confirm.
		   if (CloudSession.sharedInstance().isFast) {
			   handleCloudSend();
		   }
		   else {
			   toolbarState = TOOLBAR_STATE_CLOUD_SEND;
			   setToolbar();
		   }
	   }
	   else if (kind == BOARD.PUZZLE) {
		   // A puzzle allows exactly one answer; the board stays locked after it, right or wrong.
		   boardView.active = false;
		   // A right answer marks the puzzle solved in the model and saves the model before the
		   // label is set.
		   if (puzzleIsGood) {
			   puzzleModel.solved();
			   puzzleModel.save(this);
			   last_move_label.setText(R.string.kLoc_Right_B);
		   }
		   else {
			   last_move_label.setText(R.string.kLoc_Wrong_B);
		   }
	   }
	   
	   boardView.updateData();
	   boardView.updatePiecesViews(true);
	   boardView.setNeedsDisplay();

	   if ((kind == BOARD.PLAY || kind == BOARD.OFFICIAL) &&
				GameController.phase == GameController.PHASE_PLAY && JNI.playerType(JNI.side()) == JNI.TJ_COMPUTER)
	   {
		   Engine.engine(this, this).startThink();
	   }
	   else
	   {
		   updateButtons();
	   }
   }
   
   ///////////////// PTM_DELEGATE //////////////////////////////////////////
   
   @Override
   public void actionPtm()
   {
	   // Tapping the side-to-move item works like the engine button.
	   handlePtm();
   }
   
   ///////////////// ENGINE_DELEGATE //////////////////////////////////////////
   
   @Override
   public void startThinking()
   {
	   // Buttons stay blocked during the search. They are re-enabled by updateButtons after the
	   // engine's move has been animated, or right away if the search is stopped with no move to
	   // play.
	   blockButtons();
	   setProgressBarIndeterminateVisibility(true);
   }
   
   @Override
   public void doneThinking()
   {
	   setProgressBarIndeterminateVisibility(false);
	   // The engine's chosen move is animated; computerAnimationForwardEnded then plays it and may
	   // start the next search.
	   long m = Engine.sharedInstance().thinkingMove();
	   boardView.startComputerAnimationForward_mute(m, false);
   }
   
   ///////////////// CLOCK_DELEGATE //////////////////////////////////////////
   
   @Override
   public void dismissClock()
   {
	   // Called when the clock settings screen closes. A PLAY board starts its clock when a clock
	   // is now in use. An official board hides set and start when no clock is in use. The time
	   // labels are shown only while a clock is in use.
	   if (kind == BOARD.PLAY && JNI.useClockGet()) {
		   start();
	   }
	   
	   if (kind == BOARD.OFFICIAL && !JNI.useClockGet()) {
		   _clockSet.setHidden(true);
		   _clockStart.setHidden(true);
		}
	   
	   _timeLabel[0].setHidden(!JNI.useClockGet());
	   _timeLabel[1].setHidden(!JNI.useClockGet());
   }
   
   ///////////////// TABLEBASES_PROVIDER_DELEGATE //////////////////////////////////////////
   
   @Override
   public void handleTablebasesProviderUpdated()
   {
	  // Called by the provider after a lookup: its result text goes to the comment label and the
	  // move table is reloaded from its new move list.
	  String s = tablebasesProvider.resultString;
	  commentLabel.setText(s);
	  tableView.reloadData();
   }
   
   ///////////////// NEW_GAME_DELEGATE //////////////////////////////////////////
   
	@Override
	public void handleCancelNewGame() {}
	
	/**
	 * Starts a fresh game with the current settings, clears board marks, redraws and updates the
	 * buttons. If the side to move is a computer player, the engine is started at once.
	 */
	@Override
	public void handleCreateNewGame () {
		  
		boardView.clearLastMove();
		boardView.deselectSquare(); /* just in case */
   
		// null selects the default start position, unlike the puzzle path, which passes a FEN.
		GameController.startNewGame(null);
		GameController.sharedInstance().update(this);
		// Update PlayBoardView
		boardView.updateData();
		boardView.updatePiecesViews(true);
		boardView.setNeedsDisplay();
		updateButtons();
		
		// Light up Engine if computer plays first
		if (JNI.playerType(JNI.side()) == JNI.TJ_COMPUTER)
			Engine.engine(this, this).startThink();
	}
	
	/////////////// FILE_SELECTOR_DELEGATE //////////////////////////////////////////
	
	@Override
	public void handleFileSelectorSelection(UIViewController sender, String path)
	{	
		// The chosen file is written to only after the selector is dismissed. The game is
		// appended, so several saves to one file accumulate games.
		sender.dismissModalViewController();
		
		// Do save..
		NSData data = GameController.sharedInstance().gameAsData();
		NSString.initWithData_encoding(data, NSString.NSUTF8StringEncoding);
		
		// The selected path is taken relative to the app's data directory on external storage.
		MNPath mnpath = MNPath.externalPath(Global.dataDir() + File.separator + path);
		NSFileHandle.appendData_toFileAtPath(data, mnpath);
		
		String str = MNKit.getString(R.string.kLoc_Game_saved);
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	public void handleFileSelectorCancelled(UIViewController sender)
	{
		sender.dismissModalViewController();
	}

	///////////////// GAMES_DELEGATE //////////////////////////////////////////
	
	@Override
	public void selectGame(UIViewController sender, long p_game)
	{
		// Installs a game chosen from the database. Engine play and the clock are switched off
		// first, since a loaded game is browsed by two humans. The native game is then replaced,
		// the pointer reset to a new start and the initial position set up before GameController
		// redraws.
		sender.dismissModalViewController();
		
		if (Global.engine)
		{
			Global.engine=false;
			GameController.players = 2;
			JNI.setPlayerTypeHumanHuman();
		}
		
		// The clock is turned off for loaded games, and both time labels are hidden to match.
		if (JNI.useClockGet())
		{
			if (_clockTimer != null) {
				stop();
			}
	
			JNI.useClockSet (false);
			_timeLabel[0].setHidden((true));
			_timeLabel[1].setHidden((true));
		}			
		
		boardView.adjustToSize();
		// Reset Playboardview
		boardView.setNeedsDisplay();
		boardView.clearLastMove();
		boardView.deselectSquare(); /* just in case */
		// Update model
		JNI.ourGameSet(p_game);
		// The pointer is recreated for the game just set, so navigation starts from that game's
		// root.
		JNI.ourPtrNew();
		JNI.setupInitialPositionForGame(JNI.ourGame());
		
		// Let delegates adjust their views
		GameController.sharedInstance().update(this);
	}

	@Override
	public void selectGameCancelled(UIViewController sender)
	{
		sender.dismissModalViewController();
	}
	
	private void handleTapClockSet() {

		handleClock();
	}
	
	/**
	 * The labels switch to show stop even when the game is over, but the clock only starts in an
	 * unfinished game.
	 */
	private void handleTapClockStart() {

		_clockSet.setHidden(true);
		_clockStart.setHidden(true);
		_clockStop.setHidden(false);
		
		if (GameController.phase != GameController.PHASE_DONE) {
			start();
		}
	}
	
	/**
	 * Stopping shows set and start again, so the clock can be adjusted or resumed.
	 */
	private void handleTapClockStop() {
		
		_clockSet.setHidden(false);
		_clockStart.setHidden(false);
		_clockStop.setHidden(true);
		
		stop();
	}
	
	///////////////// CLOCKVIEW_DELEGATE //////////////////////////////////////////
	
	private void handleClock() {
		
		// The clock screen is refused during an engine search. It reports back through
		// dismissClock when closed.
		if (GameController.act == GameController.ACT_THINK) {
			// illegal operation
			return;
		}
		
	    // The clock screen finds its delegate through this static field, so it must be set before
	    // the intent is pushed.
	    ClockViewController.static_delegate = this;
	        
	    Intent intent = new Intent(this, ClockViewController.class);
	    pushModalIntent(intent);
	}
	
	///////////////// GAME_CONTROLLER_LISTENER //////////////////////////////////////////
	
	@Override
	public void handleGameChanged() {
		
		// Every GameController change redraws the full screen.
		update();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	
	public void initScreen()
	{
		// Creates the views every layout reuses. v is added to the root view once and emptied on
		// each configureScreen. The board view is active except for FICS observation and the demo.
		v = new UIView(this);
		view.addView(v);
		
		boardView = new PlayBoardView(this, kind);
		boardView.delegate = this;
		boardView.active = !(kind == BOARD.FICS_OBSERVE ||
				kind == BOARD.DEMO);
		
		// In remote games the board is flipped when our colour is 1, and it starts locked when it
		// is not our turn.
		if (kind == BOARD.CLOUD_PLAY) {
			int us = CloudSession.sharedInstance().ourColor();
			
			Settings.flip = (us==1);
			
			if (!CloudSession.sharedInstance().weMayMove()) {
				boardView.active = false;
			}
		}
		
		ptmItem = new PtmItem(this);
		ptmItem.delegate = this;
		
		// Both time labels exist for every kind, so updateTimeLabels and dismissClock can address
		// them even where no layout adds them.
		_timeLabel[0] = new UILabel(this);
		_timeLabel[0].setGravity(Gravity.CENTER);
		_timeLabel[1] = new UILabel(this);
		_timeLabel[1].setGravity(Gravity.CENTER);
		
		// Tapping set opens the clock screen, start hides set and start and starts the clock, and
		// stop reverses that. Stop starts hidden.
		_clockSet = new UILabel(this) {
			@Override
			public void handleClick() {
				handleTapClockSet();
			}
		};
		
		_clockSet.setGravity(Gravity.CENTER);
		_clockSet.setText("set");
		
		_clockStart = new UILabel(this) {
			@Override
			public void handleClick() {
				handleTapClockStart();
			}
		};
		_clockStart.setGravity(Gravity.CENTER);
		_clockStart.setText("start");
		
		_clockStop = new UILabel(this) {
			@Override
			public void handleClick() {
				handleTapClockStop();
			}
		};
		
		_clockStop.setGravity(Gravity.CENTER);
		_clockStop.setText("stop");
		_clockStop.setHidden(true);
		
		commentLabel = new UILabel(this);
		commentLabel.setGravity(Gravity.CENTER);
		
		// Registers this screen as the target of static eval_append calls.
		if (kind == BOARD.ANALYZE) {
			analyzeViewController = this;
		}
		
		tableView = new UITableView(this);
		tableView.setDataSource(new UITableViewDataSource() {
			
			@Override
			public int numberOfRowsInSection(int section) {
				
				// The table has rows only on a tablebases board, one per move the provider lists.
				return (kind == BOARD.TABLEBASES) ? 
						tablebasesProvider.count() : 0;
				
			}
			
			@Override
			public View cellForRowAtIndexPath(NSIndexPath indexPath) {
				
				indexPath.section();
				int i = indexPath.row();
				
				UITableViewCell cell = null;
				
				if (kind == BOARD.TABLEBASES) {
					
					TablebasesEntry obj = tablebasesProvider.moves.objectAtIndex(i);
					
					int result=obj.result;
				
					cell = new UITableViewSubtitleCell(BoardViewController.this);

					// Row colour follows the entry's result: light green when positive, light red
					// when negative, light blue when zero.
					if (result>0) {
						cell.setBackgroundColor(0xFFCCFFCC);
					}
					else if (result<0) {
						cell.setBackgroundColor(0xFFFFCCCC);
					}
					else {
						cell.setBackgroundColor(0xFFCCCCFF);
					}

					// When side 1 is to move, the move text gets a "... " prefix, as in move
					// notation for the second player.
					String pre = (JNI.side()==0)?"":"... ";

					cell.textLabel.setText(pre+obj.s);

					String des = tablebasesProvider.text(i);
					cell.detailTextLabel.setText(des);
				}

				return cell;
			}

		});
		tableView.setDelegate(new UITableViewDelegate() {
			
			@Override
			public void didSelectRowAtIndexPath(UITableView tableView, View tableCell, NSIndexPath indexPath) {
				
				indexPath.section();
				int i = indexPath.row();

				// Selecting a row plays that move on a tablebases board.
				if (kind == BOARD.TABLEBASES) {
					
		  			boardView.clearLastMove();
		  			boardView.deselectSquare();
		  			
		  			TablebasesEntry obj = tablebasesProvider.moves.objectAtIndex(i);
		  			
		  			long m = obj.m;
		  			// The move is added to the tree, the node updated, the move played on the
		  			// native position and the legal move list regenerated, in that order, so later
		  			// table rows and typed moves refer to the new position.
		  			JNI.ptrDoMove(JNI.ourPtr(), m, true);
		  			JNI.ptrUpdate(JNI.ourPtr());
		  			JNI.gamePlaymove(m);
		  			JNI.legalMovegen();
		  			// The old move list is dropped and the table emptied; update, via
		  			// GameController, then starts the lookup for the new position.
		  			tablebasesProvider.clear();
		  			tableView.reloadData();
		  			GameController.sharedInstance().update(BoardViewController.this);
				}
			}
		});
		
		// The overlay starts hidden; update shows it only for an unknown tablebases position.
		textOverlay = new MNTextOverlay(this);
		textOverlay.setHidden(true);
	}
	
	
	/**
	 * Rebuilds the layout for the given configuration. All views are removed from the container
	 * and from an earlier navigation bar, the default background is restored, and the per-kind
	 * layout method is chosen. The rebuilt views are then refreshed from the game.
	 */
	@Override
	public void configureScreen(
			Configuration config)
	{
		super.configureScreen(config);

		// remove subviews
		v.removeAllViews();
		
		if (navbar != null) {
			navbar.removeAllViews();
		}
		
		// The official layout paints black after this, so the grey default applies to all other
		// kinds.
		view.setBackgroundColor(0xFFDDDDDD);
		
		if (kind == BOARD.OFFICIAL) {
			configureView_Official(config);
		}
		else if (kind == BOARD.CLOUD_PLAY) {
			// Slow and fast remote games have separate layouts, since only fast games show clocks.
			if (!CloudSession.sharedInstance().isFast) {
				configureView_Cloud_Slow(config);
			}
			else {
				configureView_Cloud_Fast(config);
			}
		}
		else if (kind == BOARD.ANALYZE) {
			configureView_Analyze(config);
		}
		else if (kind == BOARD.ANNOTATION) {
			configureView_Annotation(config);
		}
		else if (kind == BOARD.OPENINGS) {
			configureView_Openings(config);
		}
		else if (kind == BOARD.TABLEBASES) {
			configureView_Tablebases(config);
		}
		else if (kind == BOARD.DEMO) {
			configureView_Demo(config);
		}
		else {
			configureView_Play(config);
		}
		
		// update all views
		GameController.sharedInstance().update(this);
	}
	
	/**
	 * Runs each time the screen becomes visible. Right after the new-game dialog it only clears
	 * uitstapje. Otherwise it redraws, restarts a running-game clock for PLAY and fast remote
	 * games, replays the opponent's recent moves in remote games before polling, and starts the
	 * demo engine.
	 */
	@Override
	public void viewDidAppear()
	{
		if (uitstapje) {
			uitstapje = false;
		}
		else {
			delayedPoll=false;
			
			// update GUI
			update();
		
			// Official games are not restarted here; their clock waits for the start label.
			if (GameController.phase != GameController.PHASE_DONE && JNI.useClockGet()) {
				
				boolean foundit=false;
				
				if (kind == BOARD.PLAY) {
					foundit = true;
				}
				if (kind == BOARD.CLOUD_PLAY && CloudSession.sharedInstance().isFast) {
					foundit = true;
				}
				
				if (foundit) {
					start();
				}
			}
			
			// Remote games rewind a few plies so the opponent's recent moves can be animated
			// forward from the position before them.
			if (kind == BOARD.CLOUD_PLAY) {
				
				cloud_animation_n = 0;
				boolean our_move = CloudSession.sharedInstance().weMayMove();
				
				// Each step back flips whose turn it is. The loop stops at the root, or at the
				// first earlier position where it is our turn and more than one legal move exists,
				// so forced moves of ours are replayed too. Example: our turn now and a free
				// choice two plies back gives two steps, animating our last move and the reply.
				while (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false) {
					cloud_animation_n++;
					JNI.ourPtrMoveBackward();
					our_move = our_move?false:true;
					if (our_move && JNI.lastMove() != JNI.firstMove()+1) {
						break;
					}
				}
				
				// The board is drawn at the rewound position before the first animation starts.
				if (cloud_animation_n > 0) {
					// update boardView
					boardView.updateData();
					boardView.updatePiecesViews(true);
					boardView.setNeedsDisplay();

					TimerTask timeTask = new TimerTask() {
						
						@Override
						public void run() {
							
							//	put the action to be done inside a runnable object
							runOnUiThread (new Runnable(){

								@Override
								public void run() {

									long m = JNI.nodeM(JNI.nodeChild(JNI.ptrNode(JNI.ourPtr())));
									boardView.startComputerAnimationForward_mute(m, true);
								}
								
							});
						}
					};

					// The first animation starts 0.2 s later, on the UI thread. The rest chain
					// through computerAnimationForwardEnded.
					final double duration = 0.2;
					// Polling is deferred until the last replayed move has been animated.
					delayedPoll = true;
					cloudAnimationTimer = NSTimer.timerWithTimeInterval_task_repeats(duration, timeTask, false);
				}
				else {
					// With nothing to replay, polling starts at once with the 3 s interval.
					startPollTimer();
				}
					
				// The session's showReason flag is cleared here, so the end-of-game reason is
				// shown once.
				if (CloudSession.sharedInstance().showReason) {
					CloudSession.sharedInstance().showReason = false;
					cloudShowReason();
				}
			}
			
			// The demo starts thinking in demo mode each time the screen appears, except right
			// after the new-game dialog.
			if (kind == BOARD.DEMO) {
				
				Engine engine = Engine.engine(this, this);
				engine.demoMode = true;
				engine.startThink();
			}
		}
	}

	@Override
	public void viewDidDisappear()
	{
		// Skipped while uitstapje is set; viewDidAppear clears it on the next appearance.
		if (uitstapje) {
		}
		else {
			// The clock stops when the screen is hidden in play, official and fast remote games
			// with a clock.
			if ((kind == BOARD.PLAY ||
				kind == BOARD.OFFICIAL ||
				kind == BOARD.CLOUD_PLAY && CloudSession.sharedInstance().isFast) && JNI.useClockGet()) {
				stop();
			}
			
			// Polling runs only while the screen is visible; viewDidAppear starts it again.
			if (kind == BOARD.CLOUD_PLAY) {
				stopPollTimer();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The listener added in onCreate goes with the screen.
		GameController.sharedInstance().removeListener(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// The whole layout is rebuilt for the new orientation from the views initScreen created.
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		configureScreen(newConfig);
	}

	
	//////////////////////////////////////////////////////////////////////////////////////
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The first item always hosts the last-move label, and the side-to-move item is added
		// unless accessibility is on. The demo stops there. Remote games list abort, resign and
		// draw only in the default toolbar state. Other kinds list setup (tablebases only), new,
		// save, load, rotate and the two exports.
		MenuItem mi;
		
		mi = menu.add("");
		menuItem_Last_move = mi;
		mi.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		UILabel lbl = new UILabel(this);
		last_move_label = lbl;
		lbl.setFont(UIFont.boldSystemFontOfSize(16.0f*MNDisplay.scale));
		
		mi.setActionView(lbl);
		
		
		if (!isAccessibilityEnabled) {
			mi = ptmItem.menuItem = menu.add("");
			ptmItem.setSide();
			ptmItem.menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		if (kind == BOARD.DEMO) {
			return super.onCreateOptionsMenu(menu);
		}
		
		if (showMenu) {
			if (kind == BOARD.CLOUD_PLAY) {

				// cloudFinishGameGui switches to the empty state and invalidates the menu, so
				// these items are gone once the game has finished.
				if (toolbarState == TOOLBAR_STATE_CLOUD_DEFAULT) {
					cloudAbortMenuItem = menu.add(R.string.kLoc_Abort_game);
					cloudResignMenuItem = menu.add(R.string.kLoc_Resign);
					cloudOfferDrawMenuItem = menu.add(R.string.kLoc_Offer_a_draw);
				}
			}
			else {
				if (kind == BOARD.TABLEBASES) {
					setupMenuItem = menu.add(R.string.kLoc_Setup);
				}
				
				newGameMenuItem = menu.add(R.string.kLoc_New_game);
				saveGameMenuItem = menu.add(R.string.kLoc_Save_game);
				loadGameMenuItem = menu.add(R.string.kLoc_Load_game);
				rotateBoardMenuItem = menu.add(R.string.kLoc_Rotate_board);
										
				// The menu label gets "PDN" inserted into the localised clipboard text.
				String[] insert = {"PDN"};
				String str = NSString.arrayArg(R.string.kLoc_PXN_to_Clipboard, insert);
				exportPxnMenuItem = menu.add(str);
				
				exportImageMenuItem = menu.add(R.string.kLoc_Export_IMG);
			}
		}
		
		// update fills the new last-move label right away.
		update();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Items are compared by identity with the fields set in onCreateOptionsMenu. Fields for items
	 * that were never added stay null and never equal the tapped item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		
		if (item == menuItem_Last_move) {
		}
		else if (item == ptmItem.menuItem) {
			handlePtm();
		}
		else if (item == cloudAbortMenuItem) {
			handleCloudAbort();
		}
		else if (item == cloudResignMenuItem) {
			handleCloudResign();
		}
		else if (item == cloudOfferDrawMenuItem) {
			handleCloudOfferDraw();
		}
		else if (item == setupMenuItem) {
			handleSetup();
		}
		else if (item == newGameMenuItem) {
			handleNewGame();
		}
	    else if (item == saveGameMenuItem) {
	    	handleSaveGame();
	    }
	    else if (item == loadGameMenuItem) {
	    	handleLoadGame();
	    }
	    else if (item == rotateBoardMenuItem) {
	    	handleRotateBoard();
	    }
	    else if (item == exportPxnMenuItem) {
	    	handleExportPxnToClipboard();
	    }
	    else if (item == exportImageMenuItem) {
	    	handleExportBoardToStorage();
	    }
		else {
			return super.onOptionsItemSelected(item);
		}
		
	    return true;
	}
	
	/**
	 * The back key is ignored while buttons are blocked for an animation or search.
	 */
	@Override
	public void onBackPressed() {
		if (!isButtonsBlocked) {
			super.onBackPressed();
		}
	}
	
///////////////////////////////// CLOUD STUFF /////////////////////
	
	private void disableCloudActions() {
		
		// Disables the remote-game menu items and the claim-flag button while a finish_game
		// request is pending. enableCloudActions re-enables them when the request fails.
		cloudAbortMenuItem.setEnabled(false);
		cloudResignMenuItem.setEnabled(false);
		cloudOfferDrawMenuItem.setEnabled(false);
		cloudClaimFlagButton.setEnabled(false);
	}
	
	private void enableCloudActions() {
		
		cloudAbortMenuItem.setEnabled(true);
		cloudResignMenuItem.setEnabled(true);
		cloudOfferDrawMenuItem.setEnabled(true);
		cloudClaimFlagButton.setEnabled(true);
	}


	/**
	 * Builds the remote-game default toolbar. When pstate() is 1, our turn shows a button to
	 * answer the draw offer and the opponent's turn shows a plain "draw offered" button. A
	 * claim-flag button appears when the session allows it, and a chat button always ends the bar.
	 */
	private void setCloudDefaultToolbar() {
		
		// Create a button with an image
		cloudChatButton = new UIBarButtonItem(this);
		cloudChatButton.setImageResource(R.drawable.ic_action_chat);
		cloudChatButton.setContentDescription(MNKit.getString(R.string.kLoc_Chat));
		cloudChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleCloudChat();
            }
        });
		
		cloudAcceptDrawButton = UIBarButtonItem.titleButton(this, NSString.questionString(MNKit.getString(R.string.kLoc_Draw)));
		cloudAcceptDrawButton.setContentDescription(NSString.questionString(MNKit.getString(R.string.kLoc_Draw)));
		cloudAcceptDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleCloudDrawOffer();
            }
        });
		
		cloudClaimFlagButton = UIBarButtonItem.titleButton(this, MNKit.getString(R.string.kLoc_Claim_flag));
		cloudClaimFlagButton.setContentDescription(MNKit.getString(R.string.kLoc_Claim_flag));
		cloudClaimFlagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleCloudClaimFlag();
            }
        });
		
		ArrayList<View> barButtonItems = new ArrayList<View>();
		
		if (CloudSession.sharedInstance().pstate() == 1) {
			if (CloudSession.sharedInstance().weMayMove()) {
				barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
				barButtonItems.add(cloudAcceptDrawButton);
			}
			else {
				barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
				// This button has no listener; it only shows the state.
				Button b = UIBarButtonItem.titleButton(this, MNKit.getString(R.string.kLoc_Draw_offered));
				barButtonItems.add(b);
			}
		}
		
		if (CloudSession.sharedInstance().mayClaimFlag) {
			barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
			barButtonItems.add(cloudClaimFlagButton);
		}
		
		barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
		barButtonItems.add(cloudChatButton);
		
		setToolbarItems(barButtonItems);
	}
	
	/**
	 * Builds the Cancel/Confirm bar for a slow-game move that has not been sent. Both buttons are
	 * disabled on the first tap, and sendButtonsEnabled lets only that first tap act.
	 */
	private void setCloudSendToolbar() {
		
		final Button cancelItem = UIBarButtonItem.titleButton(this, MNKit.getString(R.string.kLoc_APPLE_Cancel));
		final Button confirmItem = UIBarButtonItem.titleButton(this, MNKit.getString(R.string.kLoc_Confirm));
		
		sendButtonsEnabled = true;
		
		cancelItem.setContentDescription(MNKit.getString(R.string.kLoc_APPLE_Cancel));
		cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	cancelItem.setEnabled(false);
            	confirmItem.setEnabled(false);
            	// The flag check works together with setEnabled(false), so a quick second tap
            	// before the disable shows cannot cancel or send twice.
            	if (sendButtonsEnabled) {
            		sendButtonsEnabled = false;
            		handleCloudCancel();
            	}
            }
        });
		
		confirmItem.setContentDescription(MNKit.getString(R.string.kLoc_Confirm));
		confirmItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	cancelItem.setEnabled(false);
            	confirmItem.setEnabled(false);
            	if (sendButtonsEnabled) {
            		sendButtonsEnabled = false;
            		handleCloudSend();
            	}
            }
        });
		
		ArrayList<View> barButtonItems = new ArrayList<View>();
		barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
		barButtonItems.add(cancelItem);
		
		barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
		barButtonItems.add(confirmItem);
		barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
		
		setToolbarItems(barButtonItems);
	}
	
	/**
	 * After the game ends only chat remains on the bar.
	 */
	private void setCloudEmptyToolbar() {
		
		// Create a button with an image
		cloudChatButton = new UIBarButtonItem(this);
		cloudChatButton.setImageResource(R.drawable.ic_action_chat);
    	cloudChatButton.setContentDescription(MNKit.getString(R.string.kLoc_Chat));
		cloudChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleCloudChat();
            }
        });
		
		ArrayList<View> barButtonItems = new ArrayList<View>();
		barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
		barButtonItems.add(cloudChatButton);
		
		setToolbarItems(barButtonItems);
	}

	/**
	 * Aborting is refused from ply 6 on with an error alert. Before that, a yes/no question leads
	 * to handleCloudDoAbort.
	 */
	private void handleCloudAbort() {

		if (CloudSession.sharedInstance().ply() >= 6) {
			
			String title = MNKit.getString(R.string.kLoc_Error);
			String message = MNKit.getString(R.string.kLoc_Abort_game_error);
			
			final UIAlertView alertView = new UIAlertView(this);
			alertView.setTitle(title);
			alertView.setMessage(message);
			alertView.setPositiveButton(MNKit.getString(R.string.kLoc_Dismiss), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing
				}
			});
			alertView.setIcon(android.R.drawable.ic_dialog_alert);
			alertView.show();
			
		}
		else {
			
			String title = NSString.questionString(MNKit.getString(R.string.kLoc_Abort));
			String message = MNKit.getString(R.string.kLoc_Abort_question);
	 		
			TGWS.sharedInstance();
			
			final UIAlertView alertView = new UIAlertView(this);
			alertView.setTitle(title);
			alertView.setMessage(message);
			alertView.setPositiveButton(R.string.kLoc_Yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					handleCloudDoAbort();
				}
			});
			alertView.setNegativeButton(R.string.kLoc_No, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing
				}
			});
			alertView.setIcon(android.R.drawable.ic_dialog_alert);
			alertView.show();
		}
	}
	
	/**
	 * Sends finish_game for an abort: reason 4, result 0. On retval 0 the game is closed locally,
	 * saved, announced to the opponent and the rating alert shown. A failed request re-enables the
	 * actions; a nonzero retval leaves them disabled.
	 */
	private void handleCloudDoAbort() {
		
		disableCloudActions();
		
		int us = CloudSession.sharedInstance().ourColor();
		int reason = 4;		// abort
		int result = 0;
		cloud_result = result;
		
		// spel=4 is passed unchanged in every request to TGWS in this screen.
		int spel = 4;
		int id = CloudSession.sharedInstance().game_id;
		
		TGWS instance = TGWS.sharedInstance();
		String action = instance.urlWithAction("finish_game&spel="+spel+"&id="+id+"&who="+us+"&reason="+reason+"&result="+result);
		instance.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String response)
			{
				if (success) {

					JSONObject obj = MNJSON.objectFromString(response);
					int retval = MNJSON.intForKey(obj, "retval");

					switch (retval) {
					case 0:

						boardView.active = false;
						// The session records the result before cloudShowGameOver reads its rated
						// and result values for the alert.
						CloudSession.sharedInstance().tgws_finish_game(cloud_result);
						cloudFinishGameGui();
						CloudSession.sharedInstance().saveGame();
						
						String user = CloudSession.sharedInstance().opponent;
						CloudSession.sharedInstance().sendAbortNotificationToUser(user);
						cloudShowGameOver(obj);
						// cloudFinishGameGui set the empty state, so this leaves only the chat
						// button.
						setToolbar();
						
						break;
					default:
						break;
					}	
				}
				else {
					enableCloudActions();
				}
			}
		});
	}
	
	private void handleCloudResign() {

		String title = NSString.questionString(MNKit.getString(R.string.kLoc_Resign));
		String message = MNKit.getString(R.string.kLoc_Resign_question);
 		
		TGWS.sharedInstance();
		
		final UIAlertView alertView = new UIAlertView(this);
		alertView.setTitle(title);
		alertView.setMessage(message);
		alertView.setPositiveButton(R.string.kLoc_Yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleCloudDoResign();
			}
		});
		alertView.setNegativeButton(R.string.kLoc_No, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		alertView.setIcon(android.R.drawable.ic_dialog_alert);
		alertView.show();
	}
	
	/**
	 * Sends finish_game for a resignation with reason 5, the pstate value that cloudShowReason
	 * labels as resigned. Locally it follows the same steps as an abort, with a resign
	 * notification.
	 */
	private void handleCloudDoResign() {
		
		disableCloudActions();
		
		int us = CloudSession.sharedInstance().ourColor();
		int reason = 5;
		// We give the result to the other side: side 0 sends 2, which handleCloudSend sends for
		// RESULT_WIN_BLACK, and side 1 sends 1, its RESULT_WIN_WHITE code.
		int result = (us==0)?2:1;
		cloud_result = result;
		
		int spel = 4;
		int id = CloudSession.sharedInstance().game_id;
		
		TGWS instance = TGWS.sharedInstance();
		String action = instance.urlWithAction("finish_game&spel="+spel+"&id="+id+"&who="+us+"&reason="+reason+"&result="+result);
		instance.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String response)
			{

				if (success) {
						
					JSONObject obj = MNJSON.objectFromString(response);
					int retval = MNJSON.intForKey(obj, "retval");
						
					switch (retval) {
					case 0:
						
							boardView.active = false;
							CloudSession.sharedInstance().tgws_finish_game(cloud_result);
							cloudFinishGameGui();
							CloudSession.sharedInstance().saveGame();
						
							String user = CloudSession.sharedInstance().opponent;
							CloudSession.sharedInstance().sendResignNotificationToUser(user);
							cloudShowGameOver(obj);
							setToolbar();

							break;
						default:
							break;
					}	
				}
				else {
					enableCloudActions();
				}
			}
		});
	}
	
	/**
	 * A draw may be offered only on the opponent's turn and when pstate() is not 1. Both other
	 * cases show an error alert instead of the question.
	 */
	private void handleCloudOfferDraw() {

		if (CloudSession.sharedInstance().weMayMove()) {
		
			String title = MNKit.getString(R.string.kLoc_Error);
			String message = MNKit.getString(R.string.kLoc_Offer_a_draw_error1);
			
			final UIAlertView alertView = new UIAlertView(this);
			alertView.setTitle(title);
			alertView.setMessage(message);
			alertView.setPositiveButton(MNKit.getString(R.string.kLoc_Dismiss), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing
				}
			});
			alertView.setIcon(android.R.drawable.ic_dialog_alert);
			alertView.show();

		}
		else if (CloudSession.sharedInstance().pstate() == 1) {

			String title = MNKit.getString(R.string.kLoc_Error);
			String message = MNKit.getString(R.string.kLoc_Offer_a_draw_error2);
			
			final UIAlertView alertView = new UIAlertView(this);
			alertView.setTitle(title);
			alertView.setMessage(message);
			alertView.setPositiveButton(MNKit.getString(R.string.kLoc_Dismiss), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing
				}
			});
			alertView.setIcon(android.R.drawable.ic_dialog_alert);
			alertView.show();

		}
		else {
			
			String title = NSString.questionString(MNKit.getString(R.string.kLoc_Draw));
			String message = MNKit.getString(R.string.kLoc_Draw_question);
	 		
			TGWS.sharedInstance();
			
			final UIAlertView alertView = new UIAlertView(this);
			alertView.setTitle(title);
			alertView.setMessage(message);
			alertView.setPositiveButton(R.string.kLoc_Yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleCloudDoOfferDraw();
				}
			});
			alertView.setNegativeButton(R.string.kLoc_No, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nothing
				}
			});
			alertView.setIcon(android.R.drawable.ic_dialog_alert);
			alertView.show();
		}
	}
	
	/**
	 * Sends the draw offer with the current move counter. On retval 0 the session records it, the
	 * opponent is notified and the default toolbar is rebuilt, now showing the offer. Nothing was
	 * disabled first, so a failure needs no re-enable.
	 */
	private void handleCloudDoOfferDraw() {
		
		int id = CloudSession.sharedInstance().game_id;
		int cntr = CloudSession.sharedInstance().moves_cntr();

		TGWS instance = TGWS.sharedInstance();
		String action = instance.urlWithAction("offer_draw&spel=4&id="+id+"&cntr="+cntr);

		instance.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String response)
			{
				if (success) {

					JSONObject obj = MNJSON.objectFromString(response);
							
					int retval = MNJSON.intForKey(obj, "retval");
							
					switch ((retval)) {
						case 0:
							CloudSession.sharedInstance().tgws_offer_draw();
							
							toolbarState = TOOLBAR_STATE_CLOUD_DEFAULT;
				
							String user = CloudSession.sharedInstance().opponent;
							CloudSession.sharedInstance().sendDrawOfferNotificationToUser(user);
							setToolbar();
							
							break;
						default:
							break;
					}
				}
			}
		});
	}
	
	/**
	 * Asks how to answer the opponent's draw offer. Only Accept sends anything; Decline and Decide
	 * later just close the dialog.
	 */
	private void handleCloudDrawOffer() {

		String title = NSString.questionString(MNKit.getString(R.string.kLoc_Draw));
		String message = MNKit.getString(R.string.kLoc_Draw_offer);
		
		final UIAlertView alertView = new UIAlertView(this);
		alertView.setTitle(title);
		alertView.setMessage(message);
		alertView.setPositiveButton(R.string.kLoc_Accept, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleCloudAcceptDraw();
			}
		});
		alertView.setNegativeButton(R.string.kLoc_Decline, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// refuse
			}
		});
		alertView.setNeutralButton(R.string.kLoc_Decide_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		alertView.setIcon(android.R.drawable.ic_dialog_alert);
		alertView.show();
	}
	
	/**
	 * Accepts the offer with finish_game, reason 6 and result 3, the code handleCloudSend sends
	 * for RESULT_DRAW. Unlike abort and resign, no notification is sent to the opponent here.
	 */
	private void handleCloudAcceptDraw() {
		
		disableCloudActions();
		
		int us = CloudSession.sharedInstance().ourColor();
		int reason = 6;
		int result = 3;
		cloud_result = result;
		
		int spel = 4;
		int id = CloudSession.sharedInstance().game_id;
		
		TGWS instance = TGWS.sharedInstance();
		String action = instance.urlWithAction("finish_game&spel="+spel+"&id="+id+"&who="+us+"&reason="+reason+"&result="+result);
		instance.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String response)
			{
				if (success) {

					JSONObject obj = MNJSON.objectFromString(response);
					int retval = MNJSON.intForKey(obj, "retval");

					switch (retval) {
					case 0:

						boardView.active = false;
						CloudSession.sharedInstance().tgws_finish_game(cloud_result);
						cloudFinishGameGui();
						CloudSession.sharedInstance().saveGame();
						cloudShowGameOver(obj);
						setToolbar();
						
						break;
					default:
						break;
					}
				}
				else {
					enableCloudActions();
				}
			}
		});
	}

	/**
	 * Claims a win on time from the toolbar with reason 7. The result is our own win: 1 for side
	 * 0, 2 for side 1.
	 */
	private void handleCloudClaimFlag() {
		
		disableCloudActions();
		
		int us = CloudSession.sharedInstance().ourColor();
		int reason = 7;
		int result = (us==0)?1:2;
		cloud_result = result;
		
		int spel = 4;
		int id = CloudSession.sharedInstance().game_id;
		
		TGWS instance = TGWS.sharedInstance();
		String action = instance.urlWithAction("finish_game&spel="+spel+"&id="+id+"&who="+us+"&reason="+reason+"&result="+result);
		instance.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String response) {
				if (success) {

					JSONObject obj = MNJSON.objectFromString(response);
					int retval = MNJSON.intForKey(obj, "retval");

					switch (retval) {
					case 0:

						boardView.active = false;
						CloudSession.sharedInstance().tgws_finish_game(cloud_result);
						cloudFinishGameGui();

						String user = CloudSession.sharedInstance().opponent;
						CloudSession.sharedInstance().sendFlagNotificationToUser(user);
						cloudShowGameOver(obj);
						setToolbar();

						break;
					default:
						break;
					}
				}
				else {
					enableCloudActions();
				}
			}
		});
	}

	/**
	 * Sends the same finish_game request as handleCloudClaimFlag. Here the clock timer of a fast
	 * game triggers it when the opponent's time runs out.
	 */
	private void handleCloudClockWin() {
		
		disableCloudActions();
		
		int us = CloudSession.sharedInstance().ourColor();
		int reason = 7;
		int result = (us==0)?1:2;
		cloud_result = result;
		
		int spel = 4;
		int id = CloudSession.sharedInstance().game_id;
		
		TGWS instance = TGWS.sharedInstance();
		String action = instance.urlWithAction("finish_game&spel="+spel+"&id="+id+"&who="+us+"&reason="+reason+"&result="+result);
		instance.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String response)
			{
				if (success) {

					JSONObject obj = MNJSON.objectFromString(response);
					int retval = MNJSON.intForKey(obj, "retval");

					switch (retval) {
					case 0:

						boardView.active = false;
						CloudSession.sharedInstance().tgws_finish_game(cloud_result);
						cloudFinishGameGui();

						String user = CloudSession.sharedInstance().opponent;
						CloudSession.sharedInstance().sendFlagNotificationToUser(user);
						cloudShowGameOver(obj);
						setToolbar();

						break;
					default:
						break;
					}
				}
				else {
					enableCloudActions();
				}
			}
		});
	}

	/**
	 * Marks the game as finished in the UI: the empty toolbar state for the next setToolbar, and a
	 * menu rebuild that drops the game actions.
	 */
	private void cloudFinishGameGui() {

		toolbarState = TOOLBAR_STATE_CLOUD_EMPTY;
		invalidateOptionsMenu();
	}
	
	/**
	 * Shows why a finished game ended, taken from the session's pstate (4 to 9), plus the rating
	 * change held in the session. The session game is saved first. Other pstate values leave the
	 * reason line empty.
	 */
	private void cloudShowReason() {
		
		CloudSession.sharedInstance().saveGame();
		
		int pstate = CloudSession.sharedInstance().pstate();
		String s1 = "";
		
		switch (pstate) {
			case 4:
				s1 = MNKit.getString(R.string.kLoc_Reason_aborted);
				break;
			case 5:
				s1 = MNKit.getString(R.string.kLoc_Reason_resigned);
				break;
			case 6:
				s1 = MNKit.getString(R.string.kLoc_Reason_draw_accepted);
				break;
			case 7:
				s1 = MNKit.getString(R.string.kLoc_Reason_flag_claimed);
				break;
			case 8:
				s1 = MNKit.getString(R.string.kLoc_Reason_legal_win);
				break;
			case 9:
				s1 = MNKit.getString(R.string.kLoc_Reason_legal_draw);
				break;
			default:
				break;
		}

		String s2;
		
		// A rating line appears only for rated games with a nonzero result; otherwise the message
		// says the rating did not change.
		if (CloudSession.sharedInstance().rated()==1 && CloudSession.sharedInstance().result()!=0) {
			
			int rating = CloudSession.sharedInstance().rating();
			int rating_diff = CloudSession.sharedInstance().ratingDiff();
	 		s2 = "Rating changed ("+rating_diff+") to "+rating+".";
		}
	 	else {
			s2 = "No rating change.";
	 	}
		
		final String title = MNKit.getString(R.string.kLoc_Game_over);
		final String message = s1+"\n\n"+s2;
			
		final UIAlertView alertView = new UIAlertView(this);
		alertView.setTitle(title);
		alertView.setMessage(message);
		alertView.setPositiveButton(MNKit.getString(R.string.kLoc_Dismiss), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		alertView.setIcon(android.R.drawable.ic_dialog_alert);
		alertView.show();
	}

	/**
	 * Shows the rating alert from a finish_game reply. The new and old ratings for our colour are
	 * read from the JSON, divided by 10 and rounded. Example: r1o = 15234 and r1n = 15312 give a
	 * new rating of 1531 and a difference of round(7.8) = 8.
	 */
	private void cloudShowGameOver(JSONObject gameObj) {
		
		int r_our_new = 0;
		
		if (CloudSession.sharedInstance().ourColor() == 0) {
			r_our_new = MNJSON.intForKey(gameObj, "r1n");
		}
		else {
			r_our_new = MNJSON.intForKey(gameObj, "r2n");
		}

		r_our_new = (int)(Math.round(r_our_new/10.0));
		
		int r_our_old = 0, r_our_new2 = 0;
		
		if (CloudSession.sharedInstance().ourColor() == 0) {
			r_our_old = MNJSON.intForKey(gameObj, "r1o");
			r_our_new2 = MNJSON.intForKey(gameObj, "r1n");
		}
		else {
			r_our_old = MNJSON.intForKey(gameObj, "r2o");
			r_our_new2 = MNJSON.intForKey(gameObj, "r2n");
		}

		int r_diff = r_our_new2-r_our_old;

		r_diff = (int)(Math.round(r_diff/10.0));
		
		String msg;
	 	// The rated and result values come from the session, which the callers update through
	 	// tgws_finish_game before calling this.
	 	if (CloudSession.sharedInstance().rated() == 1 && CloudSession.sharedInstance().result() != 0) {
			 msg = "Rating changed ("+r_diff+") to "+r_our_new+".";
		}
		else {
			 msg = "No rating change.";
		}

		final String title = MNKit.getString(R.string.kLoc_Game_over);
		final String message = msg;
		
		final UIAlertView alertView = new UIAlertView(this);
		alertView.setTitle(title);
		alertView.setMessage(message);
		alertView.setPositiveButton(MNKit.getString(R.string.kLoc_Dismiss), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		alertView.setIcon(android.R.drawable.ic_dialog_alert);
		alertView.show();
	}

	/**
	 * Restarts polling at the base interval, replacing any pending poll.
	 */
	private void startPollTimer() {
		
		Log.v("", "start poll");
		
		if (pollTimer != null) {
			pollTimer.invalidate();
			pollTimer=null;
		}
		
		pollInterval = 3.0f;
		createPollTimer();
	}
	
	private void stopPollTimer() {
	
		Log.v("", "stop poll");
		
		if (pollTimer != null) {
			pollTimer.invalidate();
			pollTimer=null;
		}
	}
	
	/**
	 * Schedules one poll after the current interval; the reply then decides when the next one
	 * runs. The interval used is read before the slow-game growth, so the first poll after
	 * startPollTimer waits the full 3 s.
	 */
	private void createPollTimer() {
		
		// A reply that arrives after viewDidDisappear stopped polling schedules nothing;
		// viewDidAppear starts polling again.
		if (!hasWindowFocus()) {
			return;
		}
		
		float freq = pollInterval;
		
		// slow games back off between polls
		if (!CloudSession.sharedInstance().isFast) {
			pollInterval *= 1.5f;
		}
		
		TimerTask timeTask = new TimerTask() {
			
			@Override
			public void run() {
				
				//	put the action to be done inside a runnable object
				runOnUiThread (new Runnable(){

					@Override
					public void run() {
						pollTimerFired();
					}
					
				});
				
			}
		};
		
		// One-shot: each poll schedules the next, so a failed request still keeps polling alive
		// through the else branches of pollTimerFired.
		pollTimer = NSTimer.timerWithTimeInterval_task_repeats(freq, timeTask, false);
	}

	/**
	 * Asks the server for the game's move and chat counters (mx, cx). When the move counter grew,
	 * the full game is fetched and replayed. When the chat counter grew, the chat is fetched. With
	 * no news, or after any failed request, the next poll is scheduled with the growing interval.
	 */
	private void pollTimerFired() {
		
		Log.v("","poll");
		
		final TGWS tgws = TGWS.sharedInstance();
		String action = tgws.urlWithAction("poll&spel=4&id="+CloudSession.sharedInstance().game_id);
		
		tgws.doit(uivc_this, action, new TGWS.Callback() {

			@Override
			public void onResult(boolean success, String str) {

				if (success) {
					
					JSONObject gameObj = MNJSON.objectFromString(str);
					boolean found=false;
					
					int moves_cntr = MNJSON.intForKey(gameObj, "mx");
					int chat_cntr = MNJSON.intForKey(gameObj, "cx");
					
					final int id_ = CloudSession.sharedInstance().game_id;

					// The counters are only compared; the session counters change when setGameDict
					// and tgws_chat_cntr store the fetched data.
					if (CloudSession.sharedInstance().moves_cntr() < moves_cntr) {

						Log.v("","poll moves_cntr: "+moves_cntr);
						found=true;
						
						String action = tgws.urlWithAction("game&spel=4&id="+id_);
						tgws.doit(uivc_this, action, new TGWS.Callback() {

							@Override
							public void onResult(boolean success, String str)
							{
								if (success) {

									// While a slow-game move is waiting for Confirm, the fetched
									// game is not applied, so the local pending move is not
									// overwritten; polling just restarts.
									if (toolbarState != TOOLBAR_STATE_CLOUD_SEND) {
										JSONObject gameObj = MNJSON.objectFromString(str);

										// A fast game's clock is stopped before the new times are
										// loaded below.
										if (CloudSession.sharedInstance().isFast) {
											stop();
										}

										CloudSession.sharedInstance().setGameDict(gameObj);
											
										int state = MNJSON.intForKey(gameObj, "s");
										int pta = CloudSession.sharedInstance().pta();
											
										// End handling runs only when pta() equals our colour.
										// State 3 is then acknowledged to the server, and any
										// state from 3 up ends the game on screen once.
										if (pta == CloudSession.sharedInstance().ourColor()) {

											if (state == 3) {

												TGWS tgws = TGWS.sharedInstance();
												String action = tgws.urlWithAction("ack_finish&spel=4&id="+id_);

												tgws.doit(uivc_this, action, new TGWS.Callback() {

													@Override
													public void onResult(boolean success, String str)
													{
														if (success) {
															CloudSession.sharedInstance().tgws_ack_finish();
														}
													}
												});
											}
												
											// cloud_state 4 marks the end as already shown, so
											// later polls do not repeat the alert.
											if (state >= 3) {
												if (cloud_state != 4) {
													cloud_state = 4;
													cloudShowReason();
													boardView.active = false;
													cloudFinishGameGui();
												}
											}
										}
										
										String moves = CloudSession.sharedInstance().moves();
										// New moves are detected by comparing the whole move
										// string with the last one applied, not by the counter.
										boolean weHaveNew = !NSString.isEqualToString(cloud_moves, moves);

										if (weHaveNew) {
											
											cloud_moves = moves;
											
											// replay the game from the root
											while (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false) {
												JNI.ourPtrMoveBackward();
											}
											
											// The session's move string is split into move texts
											// and replayed from the root. Texts that parse to
											// JNI.lastMove(), i.e. no legal move, are skipped.
											ArrayList<String> a = CloudSession.arrayFromString(moves);
											int mm[] = new int[1];
											
											for (int i=0; i<a.size(); i++) {
												String s = a.get(i);
												JNI.ascii2move(s,mm);
												int j = mm[0];
												if (j != JNI.lastMove()) {
													long m = JNI.movelist(j);
													JNI.ptrDoMove(JNI.ourPtr(), m, false);
													JNI.playmove(m);
													JNI.legalMovegen();
												}
											}
											// The node and GameController's position data are
											// updated once, after the whole replay.
											JNI.ptrUpdate(JNI.ourPtr());
											JNI.posdataCopy(GameController.p_posdata);
											
											// A fast game reloads both clocks from the server's
											// remaining seconds and starts the clock for the side
											// now to move.
											if (CloudSession.sharedInstance().isFast) {
												int t1_ms = CloudSession.sharedInstance().time1()*1000;
												int t2_ms = CloudSession.sharedInstance().time2()*1000;
												JNI.timeInitSet (0, t1_ms); // initial game time
												JNI.timeInitSet (1, t2_ms);
												JNI.timeIncSet (0, 0); // increment per move
												JNI.timeIncSet (1, 0);
												JNI.gameClockSetType (JNI.CLOCK_STANDARD);
												JNI.gameClockSetTime (0, t1_ms); // in msec
												JNI.gameClockSetTime (1, t2_ms);
												start();
											}
											
											// Only the final ply is animated; the board jumps to
											// the position before it and plays it forward.
											animateLastMove();
											toolbarState = TOOLBAR_STATE_CLOUD_DEFAULT;
										}

										setToolbar();
										
										// News resets the interval to 3 s, so polling speeds up
										// again after a move.
										stopPollTimer();
										startPollTimer();
									}
									else {
										
										stopPollTimer();
										startPollTimer();
									}
								}
								else {
									// A failed game fetch keeps the current interval and keeps
									// growing it.
									createPollTimer();
								}
							}
						});
					}

					if (CloudSession.sharedInstance().chat_cntr() < chat_cntr) {
						Log.v("","poll chat_cntr: "+chat_cntr);
						found = true;
						
						TGWS tgws1 = TGWS.sharedInstance();
						// The chat request names our side, taken from the chat controller.
						String action = tgws1.urlWithAction("get_chat&spel=4&id="+id_+"&side="+chatController.ourColor);
					
						tgws1.doit(BoardViewController.this, action, new TGWS.Callback() {

							@Override
							public void onResult(boolean success, String str)
							{
								if (success) {

									// The reply is a JSON array whose first object holds the chat
									// text, itself a JSON array string, and the new counter.
									JSONObject gameObj = MNJSON.objectAtIndex(MNJSON.arrayFromString(str), 0);
											
									String chat = MNJSON.stringForKey(gameObj, "chat");
									int chat_cntr = MNJSON.intForKey(gameObj, "cx");
											
									CloudSession.sharedInstance().tgws_chat_cntr(chat, chat_cntr);
											
									chatController.chatArray = MNJSON.arrayFromString(chat);
				
									chatController.adapterMessages.clear();

									// The message list is rebuilt from the whole chat; entries
									// that cannot be read as JSON objects are skipped.
									for (int i=0; i<chatController.chatArray.length(); i++) {
										try {
											JSONObject obj = (JSONObject)chatController.chatArray.get(i);
											chatController.processMessage(obj);
										} catch (JSONException e) {
										}
									}
									
									stopPollTimer();
									startPollTimer();
								}
								else {
									createPollTimer();
								}
							}
						});
					}

					// Only an empty poll reschedules here. The branches above reschedule from
					// their own callbacks, and startPollTimer cancels any earlier pending poll, so
					// at most one poll is scheduled.
					if (!found) {
						createPollTimer();
					}
				}
				else {
					createPollTimer();
				}
			}	
		});
	}
	
	/**
	 * Steps back one ply, redraws the position before it and animates that ply forward.
	 * computerAnimationForwardEnded counts it off and unlocks the board if it is our turn. At the
	 * root nothing is animated.
	 */
	private void animateLastMove()
	{
		cloud_animation_n = 0;
		
		if (JNI.nodeIsRoot(JNI.ptrNode(JNI.ourPtr())) == false) {

			cloud_animation_n++;
			JNI.ourPtrMoveBackward();
			
			boardView.updateData();
			boardView.updatePiecesViews(true);
			boardView.setNeedsDisplay();
			
			long m = JNI.nodeM(JNI.nodeChild(JNI.ptrNode(JNI.ourPtr())));
			boardView.startComputerAnimationForward_mute(m, true);
		}
	}
	
///////////////// CLOUD CHAT //////////////////////////////////////////
	
	private void handleCloudChat() {
	    
		// The chat screen gets this controller through a static field set before the intent is
		// pushed.
		CloudChatViewController.static_chatController = chatController;
		
		Intent intent = new Intent(this, CloudChatViewController.class);
		pushIntent(intent);
	}
	
	/**
	 * Takes the pending move back with the animated backward step and unlocks the board for
	 * another try. It also returns to the default toolbar. It is used by the Cancel button and
	 * when sending fails.
	 */
	private void handleCloudCancel() {
		
    	handleBackward();
		
		boardView.active = true;
    	
    	toolbarState = TOOLBAR_STATE_CLOUD_DEFAULT;
    	setToolbar();
    }
	
	/**
	 * Sends our pending move to the server. In a slow game where the opponent has exactly one
	 * legal reply, the reply is sent in the same request. After the server accepts, the game is
	 * checked for its end, and a finished game is reported with finish_game.
	 */
	private void handleCloudSend() {
    	
    	// The move is recorded in CloudSession only once the server accepts it. A failed request
    	// or a retval other than 0 takes the move back as Cancel does, so it can be made again.
    	final TGWS tgws = TGWS.sharedInstance();
    	
    	// One legal move means lastMove is one past firstMove, so that single move is the
    	// opponent's reply.
    	if (JNI.lastMove() == JNI.firstMove()+1 && !CloudSession.sharedInstance().isFast) {
    		
    		// a single reply is possible: send it along with our move
    		final long m = JNI.movelist(JNI.firstMove());
    		long ptr = JNI.ourPtr();
    		JNI.ptrNode(ptr);
    		// The reply's text is taken from the move list before the move is played.
    		cloud_str2 = JNI.movestr(m);
    		boolean tree = false;
    		// The reply is played only to test whether it ends the game; the pointer steps back
    		// right after, so the board still shows our move until the server accepts.
    		GameController.sharedInstance().playMove(m, tree);
    		final boolean game_over = GameController.checkEndOfGame();
    		JNI.ourPtrMoveBackward();

    		// play_move2 carries both moves together with the game id and counter captured in
    		// doMove.
    		String action = tgws.urlWithAction("play_move2&spel=4&id="+cloud_id+"&cntr="+cloud_cntr+"&move="+cloud_str+"&move2="+cloud_str2);
    
    	tgws.doit(uivc_this, action, new TGWS.Callback() {
    
    		@Override
    			public void onResult(boolean success, String str)
    		{
    			if (success) {

    				JSONObject obj = MNJSON.objectFromString(str);
    				int retval = MNJSON.intForKey(obj, "retval");

    				switch (retval) {
    					case 0:
    					CloudSession.sharedInstance().tgws_play_move(cloud_str);
    					boardView.active = false;
    					cloud_moves = cloud_moves+"#"+cloud_str;
    					// The reply is animated after acceptance. Its animation end plays it again
    					// through computerAnimationForwardEnded, so the board ends on the position
    					// the server now has.
    					boardView.startComputerAnimationForward_mute(m, false);
    					CloudSession.sharedInstance().tgws_play_move(cloud_str2);
    					cloud_moves = cloud_moves+"#"+cloud_str2;
    					toolbarState = TOOLBAR_STATE_CLOUD_DEFAULT;
    					String user = CloudSession.sharedInstance().opponent;
    					CloudSession.sharedInstance().sendMoveNotification_toUser(cloud_str,user);

    					// game_over was computed from the position after the forced reply, before
    					// the pointer stepped back.
    					if (game_over) {
    						stop();
    						int us = CloudSession.sharedInstance().ourColor();
    						// Reason and result default to 2 and 0. A win for either side changes
    						// them to reason 8 and result 1 or 2, and a draw to reason 9 and
    						// result 3.
    						int reason = 2;
    						int result = 0;
    						
    						if (GameController.result == GameController.RESULT_WIN_WHITE) {
    							reason = 8;
    							result = 1;
    						}
    						if (GameController.result == GameController.RESULT_WIN_BLACK) {
    							reason = 8;
    							result = 2;
    						}
    						if (GameController.result == GameController.RESULT_DRAW) {
    							reason = 9;
    							result = 3;
    						}
    					
    						int spel = 4;
    						
    						String action = tgws.urlWithAction("finish_game&spel="+spel+"&id="+cloud_id+"&who="+us+"&reason="+reason+"&result="+result);
    						
    						cloud_result = result;
    						
    						tgws.doit(uivc_this, action, new TGWS.Callback() {

    							@Override
    							public void onResult(boolean success, String str)
    							{
    								if (success) {
    										
    									JSONObject obj = MNJSON.objectFromString(str);
    									int retval = MNJSON.intForKey(obj, "retval");
    											
    									switch (retval) {
    										case 0:
    											CloudSession.sharedInstance().tgws_finish_game(cloud_result);
    											cloudFinishGameGui();
    											setToolbar();
    										break;
    										default:
    											break;
    									}
    								}
    							}
    						});
    					}
    					else {
    						setToolbar();
    					}
    						break;
    					default:
    						// Any retval other than 0 is treated like a failed request: the move
    						// is taken back as with Cancel.
    						handleCloudCancel();
    						break;
    				}
    			}
    			else {
    				handleCloudCancel();
    			}
    		}
    	});
    } 
    else {
    
    		// Without a forced reply only our move is sent.
    		String action = tgws.urlWithAction("play_move&spel=4&id="+cloud_id+"&cntr="+cloud_cntr+"&move="+cloud_str);
    
    		tgws.doit(uivc_this, action, new TGWS.Callback() {
    
    			@Override
    			public void onResult(boolean success, String str)
    			{
    				if (success) {

    					JSONObject obj = MNJSON.objectFromString(str);
    					int retval = MNJSON.intForKey(obj, "retval");

    					switch (retval) {
    						case 0:
    						CloudSession.sharedInstance().tgws_play_move(cloud_str);
    						// Fast games get both remaining times back in seconds. The clock is
    						// restarted from them for the side now to move, which is the opponent.
    						if (CloudSession.sharedInstance().isFast) {
    							int t1 = MNJSON.intForKey(obj, "t1");
    							int t2 = MNJSON.intForKey(obj, "t2");
    							CloudSession.sharedInstance().tgws_set_time(t1, t2);
    							int t1_ms = t1*1000;
    							int t2_ms = t2*1000;
    							JNI.gameClockStop();
    							JNI.gameClockSetSide(JNI.side());
    							JNI.gameClockSetTime(0, t1_ms);
    							JNI.gameClockSetTime(1, t2_ms);
    							JNI.gameClockStart();
    						}
    							
    							boardView.active = false;
    							cloud_moves = cloud_moves+"#"+cloud_str;
    							toolbarState = TOOLBAR_STATE_CLOUD_DEFAULT;
    							
    							String user = CloudSession.sharedInstance().opponent;
    							CloudSession.sharedInstance().sendMoveNotification_toUser(cloud_str,user);
    					
    							// The end check runs after the server accepted the move. Reason
    							// and result follow the same mapping as in the two-move branch
    							// above.
    							if (GameController.checkEndOfGame()) {
    								stop();
    								int us = CloudSession.sharedInstance().ourColor();
    						
    								int reason = 2;
    								int result = 0;
    								
    								if (GameController.result == GameController.RESULT_WIN_WHITE) {
    									reason = 8;
    									result = 1;
    								}
    								if (GameController.result == GameController.RESULT_WIN_BLACK) {
    									reason = 8;
    									result = 2;
    								}
    								if (GameController.result == GameController.RESULT_DRAW) {
    									reason = 9;
    									result = 3;
    								}
    							
    								int spel = 4;
    								
    								String action = tgws.urlWithAction("finish_game&spel="+spel+"&id="+cloud_id+"&who="+us+"&reason="+reason+"&result="+result);
    								
    								cloud_result = result;
    								
    								tgws.doit(uivc_this, action, new TGWS.Callback() {

    									@Override
    									public void onResult(boolean success, String str)
    									{
    										if (success) {
    												
    											JSONObject obj = MNJSON.objectFromString(str);
    											int retval = MNJSON.intForKey(obj, "retval");
    													
    											switch (retval) {
    												case 0:
    													CloudSession.sharedInstance().tgws_finish_game(cloud_result);
    													cloudFinishGameGui();
    													setToolbar();
    												break;
    												default:
    													break;
    											}
    										}
    									}
    								});
    							}
    							else {
    								setToolbar();
    							}
    							break;
    						default:
    							handleCloudCancel();
    							break;
    					}
    				}
    				else {
    					handleCloudCancel();
    				}
    			}
    		});
    	}
	}
	
	

	///////////////// ANALYSIS //////////////////////////////////////////
	
	public static void eval_append(int depth, String s)
	{
		// Only lines from search depth 4 and up reach the label, and only when an analysis screen
		// has been built.
		if (depth>=4) {
			if (analyzeViewController != null) {
				analyzeViewController.updateAnalyzeEval(s);
			}
		}
	}
	
	/**
	 * Created with the activity, so posted work runs on the thread that created it, the UI thread.
	 * This lets eval_append be called from another thread.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Sets the comment label on the UI thread with the given evaluation text.
	 */
	private void updateAnalyzeEval(final String s) {

        mHandler.post(new Runnable() {
		 @Override
		 public void run() {
			 commentLabel.setText(s);
		 }
		});
	}
	
	/**
	 * Loads a puzzle. It stores the puzzle fields, unlocks the board, switches to the traditional
	 * variant and starts a game from the EPD's FEN, flipping the board when side 1 is to move. The
	 * toolbar then holds a centred hint button when a hint exists, and is emptied otherwise.
	 */
	private void configureEpd_title_hint_hasNext(
			EPD epd, 
			String title,
			String hint,
			boolean hasNext)
	{
		puzzleEpd = epd;
		puzzleTitle = title;
		puzzleHint = hint;
		puzzleHasNext = hasNext;
		
		boardView.active = true;
		JNI.variantSet(JNI.VARIANT_TRADITIONAL);
		String fen = puzzleEpd.fen;
		// The variant is set before the game starts, so the FEN is read under the traditional
		// rules.
		GameController.startNewGame(fen);
		// Side 1 to move flips the board, so the solving side plays from the bottom.
		Settings.flip = (JNI.side() == 1);
		
		if (puzzleHint != null) {

			// Create a button with an image
			UIBarButtonItem hintButton = new UIBarButtonItem(this);
			hintButton.setImageResource(R.drawable.ic_action_accounts);
			hintButton.setContentDescription(MNKit.getString(R.string.kLoc_Hint));
			hintButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                    handlePuzzleHint();
	            }
	        });

			ArrayList<View> barButtonItems = new ArrayList<View>();
			barButtonItems.add(UIBarButtonItem.space(this)); // move towards centre
			barButtonItems.add(hintButton);
			barButtonItems.add(UIBarButtonItem.space(this));

			setToolbarItems(barButtonItems);
		}
		else {
			ArrayList<View> barButtonItems = new ArrayList<View>();
			setToolbarItems(barButtonItems);
		}
	}	
	
	
	/**
	 * Shows the stored hint in a dialog with a single thanks button that only closes it.
	 */
	private void handlePuzzleHint() {

		String hint = MNKit.getString(R.string.kLoc_Hint);
		String title = hint;
		String message = puzzleHint;
		
		final UIAlertView alertView = new UIAlertView(this);
		alertView.setTitle(title);
		alertView.setMessage(message);
		alertView.setPositiveButton(NSString.exclamationString(MNKit.getString(R.string.kLoc_Thanks)), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
		alertView.setIcon(android.R.drawable.ic_dialog_alert);
		alertView.show();
	}

	private void handlePuzzleAgain() {
		
	}
	
	private void handlePuzzleNext() {
		
	}
	
	private void handlePuzzleDone() {
		
	}
}
