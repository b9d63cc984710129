/*
 * Checks, under Robolectric, that the Firebase messaging service turns data-only RemoteMessages
 * into notifications. The test feeds two messages built by message() to onMessageReceived, then
 * reads the posted notifications back through the ShadowNotificationManager. It expects the data
 * id to become the notification id, title and body to become its text, and action to pick the
 * activity a tap opens.
 */
package com.cyvario.ebudget.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvario.ebudget.MainActivity;
import com.cyvario.ebudget.MenuActivity;
import com.cyvario.ebudget.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: a data message becomes a notification that opens the module named by its action. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void dataMessagePostsNotificationOpeningItsModule() {
        // setupService runs the service's creation lifecycle, so it has a context for
        // getSystemService.
        MyFirebaseInstanceService service = Robolectric.setupService(MyFirebaseInstanceService.class);
        service.onMessageReceived(message("7", "Agreement", "Ada agreement baru", "APPROVAL"));
        // A second id shows that ids keep notifications apart, so shadow.size() should count both.
        service.onMessageReceived(message("8", "Info", "Versi baru", "MAINMENU"));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        assertEquals(2, shadow.size());
        assertNotNull(nm.getNotificationChannel("com.cyvario.ebudget"));

        Notification n = shadow.getNotification(7);
        assertEquals("Agreement", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ada agreement baru", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.cyvario.ebudget", n.getChannelId());
        assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
        // getSavedIntent reads the Intent wrapped in the PendingIntent, so the target and extras
        // are checked without a tap.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("APPROVAL", open.getStringExtra("kModul"));

        // Resolving the Firebase messaging action in this package proves the manifest declares the
        // service, not only that the class works when called directly.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        assertEquals(MyFirebaseInstanceService.class.getName(),
                service.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        Intent main = shadowOf(shadow.getNotification(8).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    private static RemoteMessage message(String id, String title, String body, String action) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("title", title);
        data.putString("body", body);
        data.putString("action", action);
        // notifname is the same for both messages, so differing titles and targets come only from
        // title, body and action.
        data.putString("notifname", "Agreement");
        return new RemoteMessage(data);
    }
}
