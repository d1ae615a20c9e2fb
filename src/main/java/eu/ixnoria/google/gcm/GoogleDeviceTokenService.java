/*
 * Registers the device with Google Cloud Messaging for the given sender project and reports the
 * result through Callback. The blocking register call runs inside an AsyncTask, so register
 * returns at once. On success onGCMRegistration receives the token; an IOException calls
 * onGCMError instead.
 */
package eu.ixnoria.google.gcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GoogleDeviceTokenService {
	
    public static void register(final Activity activity, final String projectId, final Callback callback) {
    	final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
    	AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... arg0) {
				try {
    				String registrationId = gcm.register(projectId);
    				Log.v("Tjesgames", "Google: registrationId: " + registrationId);
    				// Both callbacks run on the AsyncTask background thread, so UI work in them
    				// must be posted to the main thread.
    				callback.onGCMRegistration(activity, registrationId);
    			} catch (IOException ex) {
    				Log.v("Tjesgames", "Google: Registration Error: " + ex.getMessage());
    				callback.onGCMError();
    			}
    			return true;
			}
    	};
    	task.execute(null, null, null);
    }
    
	
    public interface Callback {
        void onGCMRegistration(Activity activity, String token);
        void onGCMError();
    }
    
}
