package eu.ixnoria.lib.uikit;

import android.app.Application;

import eu.ixnoria.lib.mnkit.MNKit;

/**
 * Sets up MNKit from the application context, so strings and files can be reached even when the
 * process starts in a screen other than the main menu.
 */
public class UIApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MNKit.context = getApplicationContext();
		MNKit.resources = MNKit.context.getResources();
	}
}
