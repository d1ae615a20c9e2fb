package eu.ixnoria.lib.mnkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 *
 * This class contains constants and methods regarding MNKit
 *
 */

public class MNKit {
	
	public static final String TAG = "MNKit";
	
	public static final int UNDEFINED = 0;
	
    /**
     * These are set only by setActivity and stay null until it is called.
     */
    public static Activity activity;
    public static Context context;
    public static Resources resources;

    /**
     * Compute the square of x
     * */
    public static int sqr(int x) {
    	return x*x;
    }

    /**
     * Sets the main activity. It will use the applicationcontext of the activity.
     * @param activity
     */
    public static void setActivity(Activity activity) {
    	MNKit.activity = activity;
    	// Resources come from the application context, which outlives the activity.
    	context = MNKit.activity.getApplicationContext();
		resources = context.getResources();
    }

    /**
     * Gets a string resource
     * @param aLoc
     * @return the string, or "" when no activity has been set
     */
	public static String getString(int aLoc) {
		// Before setActivity this returns "" rather than failing.
		if (resources == null) {
			return "";
		}
        return resources.getString(aLoc);
	} //public static String getString(int aLoc)

    /**
     * Gets the resource identifier for name 
     * @param activity
     * @param aResType
     * @param aResName
     * @return  The associated resource identifier. Returns 0 if no such resource was found. (0 is not a valid resource ID.)
     */
	public static int getResId(Activity activity, String aResType, String aResName) {
		// Returns 0 when the name is not found, and callers pass that straight on as a resource
		// id.
		return activity.getApplication().getResources().getIdentifier(aResName, aResType, activity.getPackageName());
	} //public static int getResId(Activity activity, String aResType, String aResName)
	
} //public class MNKit
