/*
 * Application object whose creation is left wholly to UIApplication.
 */
package eu.ixnoria.tjesgamesfrysk;

import eu.ixnoria.lib.uikit.UIApplication;

public class MyApplication extends UIApplication {
	@Override
	public void onCreate() {				
		super.onCreate();
	}
}
