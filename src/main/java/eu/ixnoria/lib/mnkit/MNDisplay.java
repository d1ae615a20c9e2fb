package eu.ixnoria.lib.mnkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

/**
 *
 * Class to simplify getting display height/width/etc
 */
public class MNDisplay {

    /**
     * setDisplay must run first; until then display and context are null and the getters and dp2px
     * fail.
     */
    private static Context context;

    /**
     * The display. Call setDisplay() to initialize this.
     */
    public static Display display = null;

    /**
     * Basic info about the display.
     */
    public static int widthPixels;
    public static int heightPixels;
    public static float scale;
    public static int densityDpi;
    public static float inch;

    /**
     * Number of pixels for the action bar and toolbar.
     */
    public static int actionBarHeight;
    public static int toolbarHeight;

    /**
     * Estimated number of pixels for the navigation bar, based on the screen density.
     */
    public static int navbarHeight;

    public static void setDisplay(Context context, Display display) {

        // The context is kept in a static field for as long as the class is loaded.
        MNDisplay.context = context;
        MNDisplay.display = display;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        scale = metrics.density;
        densityDpi = metrics.densityDpi;
        int w = widthPixels;
        int h = heightPixels;
        // inch is the diagonal in inches. For 1080x1920 at 480 dpi, sqrt(1166400+3686400)/480 ≈
        // 4.59.
        inch = (float)Math.sqrt(w * w + h * h) / densityDpi;

        Log.v(MNKit.TAG, "width=" + widthPixels);
        Log.v(MNKit.TAG, "height=" + heightPixels);
        Log.v(MNKit.TAG, "scale=" + scale);
        Log.v(MNKit.TAG, "dpi=" + densityDpi);
        Log.v(MNKit.TAG, "inch=" + inch);

        // Estimated from the screen density

        switch (densityDpi) {
            // Densities not listed here fall back to 48 pixels.
            case DisplayMetrics.DENSITY_HIGH: navbarHeight = 72; break;
            case DisplayMetrics.DENSITY_XHIGH: navbarHeight = 112; break;
            case DisplayMetrics.DENSITY_XXHIGH: navbarHeight = 144; break;
            default: navbarHeight = 48; break;
        } //switch (densityDPI)

        // Read the action bar height from the theme.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes( new int[] {android.R.attr.actionBarSize});
        // This falls back to 0 if the theme has no actionBarSize.
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);

        // The toolbar is assumed to be as tall as the action bar.
        toolbarHeight = actionBarHeight;

        // The styled attribute array must be recycled after reading.
        styledAttributes.recycle();

    } //public static void setDisplay(Context context, Display display)

	/**
	 *
	 * @param size
	 * @return true if size is one of the listed resolutions
	 */
	private static boolean original(int size) {
		// On Kindle, soft keys are subtracted only when the long side is one of these sizes.
		if(size == 2560)
			return true;
		if(size == 1920)
			return true;
		if(size == 1280)
			return true;
		if(size == 1024)
			return true;
		
		return false;
	}

	/**
	 * Estimated height of the soft keys, scaled by the display density.
	 * @return the soft keys height
	 */
	public static int softKeysHeight() {
		// 78 pixels at scale 1.5; at scale 2.0 this gives 104.
		return (int)(78f*scale/1.5);
	}

	/**
	 *
	 * @return the status height
	 */
	public static int statusHeight() {
		// 34 pixels at scale 1.5; at scale 2.0 this gives 45, truncated from 45.33.
		return (int)(34f*scale/1.5);
	}

	/**
	 *
	 * @return width of display in pixels
	 */
	public static int getWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		
		if(MNDevice.isKindle()) {
			int height = metrics.heightPixels;

			if((height < width) && original(width)) {
				width -= softKeysHeight();
			}
		}

		return width;
	} //public static int getWidth()

	/**
	 *
	 * @return the height of this display in pixels
	 */
	public static int getHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int height = metrics.heightPixels;

		if(MNDevice.isKindle()) {
			int width = metrics.widthPixels;

			if(width < height && original(height)) {
				height -= softKeysHeight();
			}
			// On Kindle the status height is subtracted in both orientations.
			height -= statusHeight();
		}

		return height;
	}

    /**
     *
     * @return height of this display minus the actionBar height and the toolbar height.
     */
    public static int getContentHeight() {
        // Both bars are subtracted, and on Kindle this comes after the soft key and status
        // adjustments.
        return getHeight()-actionBarHeight-toolbarHeight;
    } //public static int getContentHeight()

	/**
	 * 
	 * @return smallest side (width or height) of display in pixels
	 */
	public static int getMinSize() {
		
		// Get the display metrics.

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	} //public static int getMinSize()

	/**
	 * 
	 * @return true if portrait, false if landscape
	 */
	public static boolean isPortrait() {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// A square display counts as portrait.
		if(metrics.widthPixels <= metrics.heightPixels)
		return true;

		return false;
	} //public static boolean isPortrait()

	/**
	 * 
	 * @return true when landscape, false when portrait
	 */
	public static boolean isLandscape() {
		return isPortrait() ? false:true;
	}
	
	/**
	 * 
	 * @return true if phone
	 */
	public static boolean isPhone() {
		// Diagonals under 6 inches count as phones. Before setDisplay, inch is 0, so every device
		// counts as a phone.
		return (inch < 6.0);
	} //public static boolean isPhone()

	/**
	 * 
	 * @return true if tablet
	 */
	public static boolean isTablet() {
		return isPhone() ? false : true;
	} //public static boolean isTablet()

	/**
	 * 
	 * @param dips The value in device independent pixels
	 * @return Pixels
	 */
	public static int dp2px(int dips) {
		// This converts using the context's resource metrics, not the stored display.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
	}	

}
