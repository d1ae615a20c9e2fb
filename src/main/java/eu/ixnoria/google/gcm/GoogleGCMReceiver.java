/*
 * Takes each incoming cloud message, redirects its intent to GoogleGCMService in this package, and
 * starts that service wakefully, so the device stays awake until the service releases the wake
 * lock.
 */
package eu.ixnoria.google.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GoogleGCMReceiver extends WakefulBroadcastReceiver {
 
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Tjesgames", "onReceive");
		System.out.println(GoogleGCMService.class.getName());
		ComponentName comp =new ComponentName(context.getPackageName(),GoogleGCMService.class.getName());
		
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
