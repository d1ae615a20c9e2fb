/*
 * Checks that a GCM push ends in a posted notification. The first test sends an ordered broadcast
 * the way the Google client would, expects the receiver to start GoogleGCMService, then runs that
 * service by hand and reads notification id 0 back. The second test skips the receiver. It feeds
 * the push straight to the service after removing the "onMessageOpen" metadata entry, so a message
 * must still appear when no activity is named to open.
 */
package eu.ixnoria.google.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiveTest {

    @Test
    public void gcmIntentDeliveredToReceiverShowsTheServiceNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The host delivers a GCM message as Google's client does: ordered broadcast, category = package.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
            .addCategory(app.getPackageName())
            .putExtra("message", "anna played 32-28");
        app.sendOrderedBroadcast(push, null);
        // Robolectric queues broadcasts on the main looper, so it has to be idled before the
        // receiver has run and a started service can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoogleGCMService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the IntentService is built from the
        // recorded intent and handleIntent is called directly.
        Robolectric.buildIntentService(GoogleGCMService.class, started).create().handleIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("anna played 32-28", shadowOf(n).getContentText().toString());
        assertEquals("Frisian Draughts", shadowOf(n).getContentTitle().toString());
    }

    @Test
    public void messageStillShowsItsNotificationWhenTheManifestNamesNoActivityToOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the key from the application metadata that the package manager reports for this
        // package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("onMessageOpen");
        // No package category here, because this intent goes straight to the service and never
        // passes the receiver's filter.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "bob resigned");
        Robolectric.buildIntentService(GoogleGCMService.class, push).create().handleIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("bob resigned", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
    }
}
