/*
 * Shows a system notification for each Firebase Cloud Messaging message that carries a
 * notification payload. onMessageReceived drops data-only messages and passes the rest to
 * showNotification. showNotification registers the notification channel on Android 8.0 and later,
 * builds the notification from the payload's title and body, and posts it. When the payload has an
 * image URL, getBitmapFromURL downloads and decodes that image on the calling thread, and the
 * result becomes the large icon before the notification is posted.
 */
package com.jalmero.vdpfiles.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalmero.vdpfiles.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and are ignored here, so every
        // getNotification() call in showNotification returns a non-null value.
        if(remoteMessage.getNotification() != null){
            showNotification(remoteMessage);
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same id is used for the channel created below and for the builder; on Android 8.0
        // and later a notification is only shown on a channel that exists.
        String NOTIFICATION_CHANNEL_ID = "com.jalmero.vdpfilemanager";
        NotificationCompat.Builder builder;
        // Channels exist only from API 26 on. Creating a channel with an id that is already
        // registered keeps that one channel rather than adding another, so this runs for every
        // message.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName = "VDP news";
            String channelDescription = "FCM notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (remoteMessage.getNotification().getImageUrl() != null){
            // If the download or decode fails, the bitmap is null and the notification is built
            // without a large icon.
            Bitmap bitmapImage = getBitmapFromURL(remoteMessage.getNotification().getImageUrl().toString());

            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setLargeIcon(bitmapImage)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setContentInfo("Content info");
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_splash_logo)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setContentInfo("Content info");
        }

        // A new random id for each post keeps each message as its own notification, where a fixed
        // id would replace the one before it.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }

    /**
     * Returns the decoded image, or null on any IOException; decodeStream also returns null when
     * the bytes are not an image it can read. Blocks the calling thread until the whole body has
     * been read.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmapImage = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmapImage;
        } catch (IOException e) {
            return null;
        }
    }
}
