/*
 * Base Activity that gives each screen a push/pop navigation model. onCreate builds a vertical
 * contentView holding a stretchable RelativeLayout and a hidden toolbar below it, and a subclass
 * installs it by calling setContentView(). Pushes start child activities for a result, and
 * modality reaches the child through the static static_isModal. Pops finish the activity, while
 * the static popModal and popActivity tell each activity underneath, in onActivityResult, whether
 * to keep finishing. Window focus changes drive the viewDidPush, viewDidAppear and
 * viewDidDisappear hooks.
 */
package eu.ixnoria.lib.uikit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNAccessibility;
import eu.ixnoria.lib.mnkit.MNDevice;
import eu.ixnoria.lib.mnkit.MNDisplay;
import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.mnkit.MNToast;

import java.util.ArrayList;

public class UIViewController extends Activity {

	private byte androidAppActivity;

	/**
	 * Shared across all instances: set just before a modal child is started, then read and cleared
	 * by that child's onCreate.
	 */
	public static boolean static_isModal;
	public boolean isModal;
	public boolean hasModal;
	/**
	 * Set by dismissModalViewController and reset only by the activity whose hasModal is true, so
	 * every activity above that one keeps finishing.
	 */
	private static boolean popModal = false;
	/**
	 * Target of popToViewController; each activity that gets a result finishes until it is the one
	 * equal to this, which then clears it.
	 */
	private static Activity popActivity;
	/**
	 * Makes viewDidPush run only on the first gain of window focus.
	 */
	private boolean firstShow = true;

	public RelativeLayout view;		// we use relative layout view

	public boolean isTalkBackEnabled;
	public boolean isBrailleEnabled;
	public boolean isAccessibilityEnabled;

	public UIViewController uivc_this;
	public LinearLayout contentView;
	public UIToolbar toolbar;
	public int tag;

	///////////////////
	//
	// LIFE CYCLE
	//
	///////////////////

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Full screen on every device except those that MNDevice.isKindle reports.
		if (!MNDevice.isKindle())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		
		// Display metrics are set once for the whole process, by the first controller created.
		if(MNDisplay.display == null)
		{
			Display display = getWindowManager().getDefaultDisplay();
			MNDisplay.setDisplay(this, display);
		}

        ///////////////////
        // CONTENT VIEW

        isModal = static_isModal;		// retrieve static value
        // Cleared at once so that a later activity started some other way does not inherit
        // modality.
        static_isModal = false;			// so we clear it

        uivc_this = this;
		contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				0);
		
		// Height 0 with weight 1 gives the view all the vertical space left over after the
		// toolbar.
		layoutParams.weight = 1.0f;

		view = new RelativeLayout(this);
		contentView.addView(view, layoutParams);

		// toolbar below the view
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);

		toolbar = new UIToolbar(this);
		contentView.addView(toolbar, layoutParams);
		// The layout params exist only after addView, so the height is set here and not before.
		toolbar.getLayoutParams().height = MNDisplay.toolbarHeight;
        // Hidden until a subclass makes it visible.
        toolbar.setVisibility(View.GONE);

		// check the uikit accessibility defaults
		this.isTalkBackEnabled = MNAccessibility.isTalkBackEnabled(this);
		this.isBrailleEnabled = MNAccessibility.isBrailleEnabled(this);
        this.isTalkBackEnabled = false;
        this.isBrailleEnabled = false;

		this.isAccessibilityEnabled = this.isTalkBackEnabled | this.isBrailleEnabled;

	}

	/**
	 * Subclasses call this once they have filled view; onCreate builds contentView but does not
	 * install it.
	 */
	public void setContentView() {
		setContentView(contentView);

		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	public void setToolbarItems(ArrayList<View> items)
	{
		toolbar.setToolbarItems(items);
	}


	/**
	 * With hasModal false, a modal dismissal arriving from above also finishes this activity.
	 */
	public void pushIntent(Intent intent, int requestCode) {
		hasModal = false;
		static_isModal = false;			// clear main modal now, next "push modal" views we use the normal view
		startActivityForResult(intent, requestCode);
	}


	public void pushIntent(Intent intent)
	{
		pushIntent(intent, 0);
	}


	
	public void popViewController() {
		finish();
	}

	/**
	 * Does nothing when asked to pop to itself. Otherwise it finishes, and the activities below
	 * finish in turn from onActivityResult until activity is on top. Example: with stack A, B, C
	 * and C calling popToViewController(A), C and B finish and A clears popActivity.
	 */
	public void popToViewController(Activity activity) {

		if(activity != this)
		{
			popActivity = activity;
			finish();
		}
	}

	public void pushModalIntent(Intent intent, int requestCode) {
		hasModal = true;
		static_isModal = true;				// flag it for the new class to be modal
		startActivityForResult(intent, requestCode);
	}


	public void pushModalIntent(Intent intent)
	{
		pushModalIntent(intent, 0);
	}


	/**
	 * Every activity below finishes until it reaches the one whose hasModal is true, which resets
	 * popModal and stays. Example: A pushes modal M, M pushes N with pushIntent, and N dismisses;
	 * N finishes, M (hasModal false) finishes, and A stays.
	 */
	public void dismissModalViewController() {
		popModal = true;

		finish();
	}


	/**
	 * Empty hook for subclasses; the no-argument form passes the current resource configuration.
	 */
	public void configureScreen(Configuration newConfig) {}

	public void configureScreen() {
		Configuration config = getResources().getConfiguration();
		configureScreen(config);
	}

	//////////////////////////////////
	//
	// viewDidPush
	//
	//////////////////////////////////

	public void viewDidPush() {
	}


	//////////////////////////////////
	//
	// viewDidAppear
	// viewDidDisappear()
	//
	//////////////////////////////////

	public void viewDidAppear() {
	}

	public void viewDidDisappear() {
	}

	private MNToast toast;
	
	/**
	 * Cancels any toast already showing before showing the new one; toast must not be null,
	 * because show() is called on it.
	 */
	public void setToast(MNToast toast) {
		clearToast();
		this.toast = toast;
		this.toast.show();
	}
	
	public void clearToast() {
		if(toast!=null) {
			toast.cancel();
			toast = null;
		}
	}

	protected void onStart(){
		super.onStart();
	}

	protected void onRestart(){
		super.onRestart();
	}

	protected void onResume(){
		super.onResume();
	}

	protected void onPause(){
		super.onPause();
	}

	protected void onStop(){
		super.onStop();
	}


	protected void onDestroy() {
		super.onDestroy();

	}


	public void onLowMemory(){
		Log.v(MNKit.TAG, "LOW MEMORY");
	}

	/**
	 * The trim level is not used; every level logs the same line.
	 */
	public void onTrimMemory(int level){
		Log.v(MNKit.TAG, "TRIM MEMORY");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A modal dismissal takes priority over a pending popToViewController.
		if(popModal){
			// normal view behind main modal view
			if(hasModal) {
				hasModal = false;
				popModal = false;

			} else {
				// dismiss will not return to a "pushed view" underneath..
				finish();
			}
		}else{
			if(popActivity != null){
				// those who are not the target

				if(popActivity == this) {
					// the target, no further traversing
					popActivity = null;
				} else {
					// keep popping
					finish();
				}

			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
        	if (hasFocus) {
        		// viewDidPush comes before the first viewDidAppear, and only once per instance.
        		if(firstShow) {
        			viewDidPush();
        			firstShow = false;
        		}
	            viewDidAppear();
        	} else {
	            viewDidDisappear();
	        }
	}
}
