/*
 * Wraps the Android alert dialog builder so that show() returns null and shows nothing once the
 * activity is finishing.
 */
package eu.ixnoria.lib.uikit;

import android.app.Activity;
import android.app.AlertDialog;

public class UIAlertView extends AlertDialog.Builder {
	private Activity activity;
	
	public UIAlertView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public AlertDialog show() {
		if (this.activity.isFinishing())
			return null;
		return super.show();
	}

}
