/*
 * Records that a push message arrived by setting the tgwsHasUpdate flag to true in the default
 * shared preferences. GoogleGCMService broadcasts ACTION_RESP to trigger it.
 */
package eu.ixnoria.google.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class GoogleResponseReceiver extends BroadcastReceiver {
	public final static String tgwsHasUpdate = "tgwsHasUpdate";
    public static final String ACTION_RESP = "eu.example.tjesgamesfrysk.intent.action.MESSAGE_PROCESSED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v ("Tjesgames", "onReceive !!!");
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor edit = sharedPref.edit();
	    edit.putBoolean(tgwsHasUpdate, true);
	    // commit writes synchronously before onReceive returns; nothing here sets the flag back to
	    // false.
	    edit.commit();

	}

}
