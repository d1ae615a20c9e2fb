/*
 * Screen for choosing how pieces are oriented: it shows NUM OrientationView previews in a GridView
 * and colors the chosen one differently. Once a second a Timer thread posts timerFired to the
 * main-thread Handler, which flips dir and calls direction on every preview. configureScreen sizes
 * the previews from the display and the device orientation, and sets two grid columns in landscape
 * or one in portrait. A tap on a preview calls pushed, which saves the choice in
 * Settings.piecesOrientation and recolors the previews.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.R;

import java.util.Timer;
import java.util.TimerTask;

public class OrientationViewController extends UIViewController implements OrientationDelegate {

	private byte ____ANDROID_APP_ACTIVITY____;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the Timer thread run
	 * where views can be changed.
	 */
	private final Handler mHandler = new Handler();

    // Toggles the side to move shown in every orientation view
    private final Runnable timerFired = new Runnable() {
        @Override
        public void run() {
        	// configureScreen also calls this directly, so every configuration change flips dir as
        	// well.
        	dir = !dir;
    		for (int i=0; i<NUM; i++) {
    			ov[i].direction(dir);
    		}
        }
    };
    
	/**
	 * pushed indexes ov with Settings.piecesOrientation, so that stored value has to be below NUM.
	 */
	private final int NUM = 2;
	private OrientationView ov[] = new OrientationView[NUM];

	private GridView gridview;

	/**
	 * c[0] colors previews that are not selected, c[1] the selected one.
	 */
	private int[] c = new int[2];
	private boolean dir;
    private Timer clockTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		c[0] = 0xffaaaaaa;
		c[1] = 0xff999999;

		view.setBackgroundColor(0xffbbbbbb);
		
		for (int i=0; i<NUM; i++) {
			OrientationView v = new OrientationView(this, i);
			ov[i] = v;

			v.delegate = this;			
			// Every preview starts in the selected color. pushed right after recolors all but one.
			v.setBackgroundColor(c[1]);
		}

		GridView gridView = new GridView(this); 
		gridview = gridView;
		gridView.setNumColumns(2);
		// The two null entries only give the adapter a count of 2. getView ignores convertView and
		// always hands back the same preview for a position.
		ArrayAdapter<View> gridArrayAdapter = new ArrayAdapter<View>(this, 0, new View[2]) 
		{ 
			@Override 
		    public View getView(int position, View convertView, ViewGroup parent) { 
				return ov[position]; 
		    } 
		};
		gridView.setAdapter(gridArrayAdapter);  
		view.addView(gridView);
	
		// With dir true the circle starts on player[0], but the first timer tick at delay 0 flips
		// it at once.
		dir = true;
		pushed(Settings.piecesOrientation);

		
		// width and height are still zero here, so the real placement comes later from
		// configureScreen.
		configureView();
		setContentView();
		
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle(R.string.kLoc_Pieces_orientation);
		actionBar.setDisplayShowTitleEnabled(true);

		toolbar.setVisibility(View.GONE);
		
	    clockTimer = new Timer();
	    TimerTask ticker = new TimerTask() {
	        public void run() {
	           mHandler.post(timerFired);
	        }
	    };
	    // First run at once, then every second. The timer thread only posts, and the work happens
	    // on the main thread.
	    clockTimer.schedule(ticker, 0, 1000); // 1000 = 1 second
		
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks. A runnable already posted to mHandler is not removed.
		clockTimer.cancel();
		super.onDestroy();
	}

	private void configureView() {
		int i;
		for (i=0; i<NUM; i++) {
			ov[i].configureView();
		}
		for (i=0; i<NUM; i++) {
			ov[i].direction(dir);
		}
	}


	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("Tjesgames", "ROTATE");
		configureScreen(newConfig); 
	}
	
	@Override
	public void configureScreen(Configuration newConfig) {
		super.configureScreen(newConfig);
		
		int w = MNDisplay.getWidth();
		// Usable height leaves out the navigation bar.
		int h = MNDisplay.getHeight() -MNDisplay.navbarHeight;

		int width = 0, height = 0;
		// Example: w 1080 and h 1800 in portrait give each preview 1080 by 900. Landscape gives
		// each w/2 and the full h. Undefined leaves both at zero.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				width = w / 2;
				height = h;
				break;
				
			case Configuration.ORIENTATION_UNDEFINED:
				break;
				
			case Configuration.ORIENTATION_PORTRAIT:
				width = w;
				height = h / 2;
				break;
		}

		Log.v("Tjesgames", "width = " + width + " height = " + height);
		
		for (int i=0; i<NUM; i++) {
			ov[i].width = width;
			ov[i].height = height;
			ov[i].configureView();
		}
		
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				gridview.setNumColumns(2);
				break;
			case Configuration.ORIENTATION_UNDEFINED:
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				gridview.setNumColumns(1);
				break;
		}
		
		// Re-runs direction after configureView, so the circle follows the players to their new
		// positions. It also flips dir.
		timerFired.run();
	}

	@Override
	public void viewDidAppear() {
		// Lays out for the configuration current when the screen appears, since no change event
		// has come yet.
		Configuration c = getResources().getConfiguration();
		configureScreen(c);
	}

	@Override
	public void pushed(int nr) {
		Settings.piecesOrientation = nr;

		for (int i=0; i<NUM; i++)
			ov[i].setBackgroundColor(c[0]);
		// Example: nr 1 makes ov[0] the lighter c[0] and ov[1] the darker c[1].
		ov[Settings.piecesOrientation].setBackgroundColor(c[1]);
	}
}
