/*
 * Turns each push message into a system notification. onReceive pulls the message, data and
 * notificationType extras and passes them in that order to showNotification. That method picks the
 * screen to open from the type, attaches the data decoded as a Booking, and posts a notification
 * that plays sound, vibrates and clears itself when tapped.
 */
package com.mellarel.cp.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellarel.cp.R;
import com.mellarel.cp.activities.RateActivity;
import com.mellarel.cp.activities.SplashActivity;
import com.mellarel.cp.activities.WalletActivity;
import com.mellarel.cp.entities.Booking;

/**
 * Receives GCM messages and shows a notification that opens the screen
 * matching the notification type.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    public static final String TAG = "GCM Demo";

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String notificationType = bundle.getString("notificationType");
        String message = bundle.getString("message");
        String data = bundle.getString("data");

        showNotification(context, message, data, notificationType);
    }


    /**
     * Index 0 is the message text, 1 the JSON data and 2 the notification type, matching the call
     * in onReceive.
     */
    private void showNotification(Context context, String... notificationArray) {
        try {
            long when = System.currentTimeMillis();

            Intent notificationIntent = new Intent(context, SplashActivity.class);
            // With a null or empty type the intent opens SplashActivity and carries no booking.
            if (!TextUtils.isEmpty(notificationArray[2])) {

                // Matching ignores case; any other non-empty type keeps SplashActivity but still
                // gets the booking extra.
                if (notificationArray[2].equalsIgnoreCase("BOOKING_COMPLETED")) {
                    notificationIntent = new Intent(context, RateActivity.class);
                } else if (notificationArray[2].equalsIgnoreCase("LOYALTY_CLUB")) {
                    notificationIntent = new Intent(context, WalletActivity.class);
                }
                // The data is decoded as a Booking for every non-empty type; invalid JSON throws,
                // and the catch below drops the whole notification.
                Booking booking = new Gson().fromJson(notificationArray[1], Booking.class);
                notificationIntent.putExtra("booking", booking);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The full three-string array goes along too, so the opened screen can read the raw
            // message, data and type.
            notificationIntent.putExtra("notification", notificationArray);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target screen
            // and overwrites its extras with the newest message's.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);

            mNotifyBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}).setAutoCancel(true)
                    .setContentTitle("Pretty Me").setContentText(notificationArray[0])
                    .setWhen(when).setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent);

            // Posting under id 0 replaces any notification posted here before, so only the newest
            // is visible.
            notificationManager.notify(0, mNotifyBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
