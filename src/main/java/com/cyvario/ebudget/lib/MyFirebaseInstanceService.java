/*
 * Receives Firebase Cloud Messaging pushes and turns messages that carry a data payload into
 * system notifications. onMessageReceived reads id, title, body, action and notifname from the
 * payload and hands them to showNotification. That method picks which activity to open from
 * action, makes sure the notification channel exists on Android O and later, and posts the
 * notification under the numeric id.
 */
package com.cyvario.ebudget.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyvario.ebudget.MainActivity;
import com.cyvario.ebudget.MenuActivity;
import com.cyvario.ebudget.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Firebase cloud messaging
 */
public class MyFirebaseInstanceService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String mToken) {
        super.onNewToken(mToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if(!remoteMessage.getData().isEmpty()){
            Map<String, String> data = remoteMessage.getData();
            String body = data.get("body");
            String number = data.get("id");
            String title = data.get("title");
            String action = data.get("action");
            String notifname = data.get("notifname");

            // The "id" field must be a decimal int string; a missing or non-numeric id throws
            // NumberFormatException, and no notification is shown.
            showNotification( Integer.parseInt(number), title, body, action, notifname);
        }
    }

    private void showNotification(int number, String title, String body, String action, String notifname){
        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // A null action throws NullPointerException here. Only the exact string "MAINMENU" opens
        // MainActivity; any other value opens MenuActivity.
        if(action.equals("MAINMENU")){
            intent = new Intent(this, MainActivity.class);
        }else{
            intent = new Intent(this, MenuActivity.class);
        }
        // The receiving activity gets the raw action string under the key "kModul".
        intent.putExtra("kModul", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);

        // The id is also the request code, so pushes with different ids keep separate
        // PendingIntents instead of overwriting each other's extras; FLAG_ONE_SHOT lets each one
        // launch only once.
        PendingIntent notifpending = PendingIntent.getActivity(this, number, intent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must equal the channel ID given to the builder below, or notifications on Android O
            // and later are not shown. Creating a channel whose ID already exists does not add a
            // second channel.
            String NOTIFICATION_CHANNEL_ID = "com.cyvario.ebudget";
            String channelName = notifname + " E-Budget";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Notifikasi dari aplikasi E-Budget Bina Sarana Sukses");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.cyvario.ebudget")
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentInfo("Informasi")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(notifpending);

        // Posting again with the same id replaces the earlier notification instead of adding a new
        // one.
        notificationManager.notify(number,notificationBuilder.build());
    }
}
