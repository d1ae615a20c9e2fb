/*
 * Handles each cloud message passed on by GoogleGCMReceiver, on the IntentService worker thread. A
 * data message is broadcast onward to GoogleResponseReceiver and then posted as a notification
 * titled from manifest meta-data; tapping it opens the activity that meta-data names. Send-error
 * and deleted events are only logged. Handling ends by releasing the wake lock the receiver
 * acquired.
 */
package eu.ixnoria.google.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;

public class GoogleGCMService extends IntentService {
 
	/**
	 * Static, so the count carries over between intents and grows by one per notification until
	 * resetMsgCount.
	 */
	static int msgCount = 0;
 
	public static final String TAG = "App42 Push";
 
	public static final int NotificationId = 1;
 
	public final static String ExtraMessage = "message";
 
	public GoogleGCMService() {
		super("App42GCMService");
	}
 
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v ("Tjesgames", "onHandleIntent: "+ intent.toString());
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// An intent with no extras skips every branch and only releases the wake lock.
		if (!extras.isEmpty()) {
			if (    GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals (messageType)) {
				Log.e("Send error:", extras.toString());
			} else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals (messageType) ) {
				Log.e("Deleted messages on GCM server:", extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification to notification bar
				Log.v ("Tjesgames", "onHandleIntent !!!");

				Intent responseIntent = new Intent();
				responseIntent.setAction(GoogleResponseReceiver.ACTION_RESP);
				responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

				sendBroadcast(responseIntent);
					
				String message = (String) intent.getExtras().get(
						ExtraMessage);
				sendNotification(message);
				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GoogleGCMReceiver.completeWakefulIntent(intent);
	}
 
	/** Post a notification to the notification bar **/
	private void sendNotification(String msg) {
		Class<?> cls;
		long when = System.currentTimeMillis();
		Intent notificationIntent;
		try {
			// getActivityName can return null, and Class.forName then throws the
			// NullPointerException caught below.
			cls = Class.forName(getActivityName());
			notificationIntent = new Intent(this, cls);
		} catch (ClassNotFoundException | NullPointerException e) {
			e.printStackTrace();
			// If no class is named or it cannot be loaded, the notification still posts, with an
			// intent that names no activity.
			notificationIntent = new Intent();
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		
		// If that activity is already running, CLEAR_TOP with SINGLE_TOP reuses it and closes the
		// activities above it instead of starting another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its extras
		// each time.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// msgCount is pre-incremented, so the first message after a reset shows the number 1.
		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle(getTitle())
				.setContentText(msg)
				.setContentIntent(contentIntent)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setWhen(when)
				.setNumber(++msgCount)
				.setLights(Color.YELLOW, 1, 2)
				.setAutoCancel(true)
				.build();
		
		
 
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, notification);
	}
 
	/**
	 * Returns null when the package lookup fails or no "onMessageOpen" meta-data is declared.
	 */
	private String getActivityName() {
		ApplicationInfo appInfo;
		String activityName = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle aBundle = appInfo.metaData;
			if (aBundle != null)
				activityName = aBundle.getString("onMessageOpen");
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return activityName;
	}
 
	/**
	 * The default title stays only if the lookup throws, as when the app has no meta-data bundle;
	 * a bundle without push_title gives a null title.
	 */
	private String getTitle() {
		ApplicationInfo appInfo;
		String title = "App42PushSample";
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle aBundle = appInfo.metaData;
			title = aBundle.getString("push_title");
		} catch (Exception e) {
 
			e.printStackTrace();
		}
		return title;
	}
 
	/**
	 * Returns null when app_icon.png cannot be opened from assets or cannot be decoded.
	 */
	public Bitmap getBitmapFromAssets() {
		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = assetManager.open("app_icon.png");
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
 
			e.printStackTrace();
		}
		return bitmap;
	}
 
	public static void resetMsgCount() {
		msgCount = 0;
	}
}
