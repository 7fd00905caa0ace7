/*
 * Builds one ongoing notification from a custom layout with four buttons and reposts it on each
 * start. Every tap becomes a broadcast to Notification_Receiver that carries its action under the
 * extra key "mm".
 */
package com.ValteRix.bluetoothdevicemanager.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ValteRix.bluetoothdevicemanager.Notification_Receiver;
import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager;

/**
 * Posts the ongoing notification whose buttons send "mm" (scan), "m4" (Bluetooth on/off), "m5"
 * (paired devices) and "m6" (notifications off) to Notification_Receiver.
 */
public class NotificationServices extends Service {
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notificationlayout);
        // Each button has its own request code because the four intents differ only in their
        // extras, which PendingIntent matching ignores. With a shared code they would become one
        // PendingIntent, and FLAG_UPDATE_CURRENT would leave every button sending the last value.
        views.setOnClickPendingIntent(R.id.icon_1, action("mm", 1));
        views.setOnClickPendingIntent(R.id.icon_11, action("m4", 2));
        views.setOnClickPendingIntent(R.id.icon_21, action("m5", 3));
        views.setOnClickPendingIntent(R.id.icon_31, action("m6", 4));

        Notification notification = new NotificationCompat.Builder(this, AppAdsOpenManager.CHANNELID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(views)
                .setOngoing(true)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id replaces the earlier notification instead of adding another.
        manager.notify(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to restart the service after it is killed, which calls this
        // method again and reposts the notification.
        return START_STICKY;
    }

    private PendingIntent action(String value, int requestCode) {
        Intent intent = new Intent(this, Notification_Receiver.class);
        intent.putExtra("mm", value);
        return PendingIntent.getBroadcast(this, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
