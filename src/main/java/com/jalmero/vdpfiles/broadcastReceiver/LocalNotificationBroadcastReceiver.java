/*
 * Handles a broadcast by first making sure the local notification channel exists. It then passes
 * the context, a NotificationManagerCompat and the received intent to
 * DownloadNotificationHelper.localNotification.
 */
package com.jalmero.vdpfiles.broadcastReceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.jalmero.vdpfiles.helper.DownloadNotificationHelper;
import com.jalmero.vdpfiles.model.Constants;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

    private NotificationManagerCompat mNotificationManagerCompat;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This call must come first because it is where mNotificationManagerCompat gets assigned;
        // swapping the two lines would hand the helper null on the first broadcast.
        createNotificationChannel(context);
        new DownloadNotificationHelper().localNotification(context, mNotificationManagerCompat, intent);
    }

    private void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26); on older versions the
        // channel step is skipped, but the compat manager is still obtained below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notif_channel_vdp_local_notif", Constants.ARGS_KEY_NOTIF_CHANNEL_NAME_LOCAL, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        mNotificationManagerCompat = NotificationManagerCompat.from(context);
    }

}
