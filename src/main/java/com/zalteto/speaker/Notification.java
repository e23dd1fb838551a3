/*
 * Posts one ongoing notification that carries the app name and reopens MainActivity when tapped,
 * and later withdraws it. showNotification posts it under a fixed ID, and closeNotification
 * cancels by that same ID.
 */
package com.zalteto.speaker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Notification {
    /**
     * notify and cancel both use this ID, so showing again replaces the posted notification
     * instead of adding a second one.
     */
    private static final int ID = 1;
    private static final String CHANNEL = "speaker";
    private Context context;
    private NotificationManager manager;

    public Notification(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification() {
        // The PendingIntent is marked immutable because newer Android versions require every
        // PendingIntent to declare its mutability.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(intent)
                .setOngoing(true);
        // From Android 8.0 on, a notification is shown only if it names a registered channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL);
        }
        manager.notify(ID, builder.build());
    }

    public void closeNotification() {
        manager.cancel(ID);
    }
}
