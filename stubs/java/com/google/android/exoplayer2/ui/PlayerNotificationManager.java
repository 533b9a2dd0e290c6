/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ui.PlayerNotificationManager): not that
 * library's code, written from this app's calls. While it has a player it posts one notification
 * (title, text, large icon and content intent from the adapter) and posts it again when the
 * player's current item changes; setPlayer(null) cancels it. It has no playback buttons.
 */
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerNotificationManager {

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationManager notificationManager;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
            // Only a change of item reposts the notification here. ExoPlayer's manager also
            // updates it on play, pause and state changes, so in this stub the ongoing flag can
            // stay stale after setPlayWhenReady.
            postNotification();
        }
    };
    private int smallIconResourceId = android.R.drawable.ic_media_play;
    private Player player;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
                                      MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PlayerNotificationManager createWithNotificationChannel(
            Context context, String channelId, int channelName, int channelDescription,
            int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(channelName), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(channelDescription));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        return new PlayerNotificationManager(context, channelId, notificationId,
                mediaDescriptionAdapter);
    }

    public void setSmallIcon(int smallIconResourceId) {
        this.smallIconResourceId = smallIconResourceId;
        postNotification();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            postNotification();
        } else {
            notificationManager.cancel(notificationId);
        }
    }

    private void postNotification() {
        if (player == null) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(smallIconResourceId)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                // No bitmap callback: the icon is taken as the adapter returns it.
                .setLargeIcon(mediaDescriptionAdapter.getCurrentLargeIcon(player, null))
                .setOngoing(player.getPlayWhenReady())
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.notify(notificationId, builder.build());
    }

    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    // Never handed out here: the manager takes the large icon the adapter returns.
    public static final class BitmapCallback {

        private BitmapCallback() {
        }
    }
}
