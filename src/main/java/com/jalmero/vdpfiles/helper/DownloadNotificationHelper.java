/*
 * Drives one download notification (id 2355) for one DownloadObject and mirrors download state
 * into flags in "shared_prefs_events". setPreDownloadNotification creates the builder that
 * updateDownloadNotification, finishDownloadNotification and stopDownloadNotification then reuse,
 * so it has to be called before them. Finishing picks a MIME type from the download's format and
 * attaches a view intent for the saved file through FileProvider. localNotification works on its
 * own, using only its parameters.
 */
package com.jalmero.vdpfiles.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.DownloadObject;

import java.io.File;

public class DownloadNotificationHelper {

    private Context mContext;
    private NotificationCompat.Builder mNotifBuilder;
    private DownloadObject mDownloadObject;
    private String mDownloadFileName;
    private SharedPreferences mSharedPreferences;

    /**
     * This constructor leaves every field null; of the public methods, only localNotification can
     * run on an instance made this way.
     */
    public DownloadNotificationHelper() {
    }

    public DownloadNotificationHelper(Context context, DownloadObject downloadObject, String downloadFileName) {
        mContext = context;
        mDownloadObject = downloadObject;
        mDownloadFileName = downloadFileName;
        mSharedPreferences = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
    }

    public Notification setPreDownloadNotification() {
        mNotifBuilder = new NotificationCompat.Builder(mContext, Constants.ARGS_KEY_NOTIF_CHANNEL_ID);

        // Long names are shortened by getNameForNotification; the finished and canceled states
        // show the full name instead.
        mNotifBuilder.setContentTitle(getNameForNotification(mDownloadFileName, mDownloadObject))
                .setContentText(mContext.getResources().getString(R.string.download_in_progress))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.stat_sys_download))
                .setPriority(Notification.PRIORITY_LOW);

        // Both puts share one editor, so the single apply() below commits both flags.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("dont_open_videodownloaderpro_directory", true);
        editor.putBoolean("shared_prefs_is_download_in_progress", true).apply();
        return mNotifBuilder.build();
    }

    public void updateDownloadNotification(int totalLength, int downloadedLength, NotificationManagerCompat notifManager) {
        // The bar's maximum is totalLength / 1024, while downloadedLength is used as given. For
        // example, totalLength 2,048,000 gives a maximum of 2000, so the bar is full when
        // downloadedLength reaches 2000.
        mNotifBuilder.setProgress(totalLength / 1024, downloadedLength, false);
        // Reusing id 2355 replaces the previous notification instead of adding a new one.
        notifManager.notify(2355, mNotifBuilder.build());

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("dont_open_videodownloaderpro_directory", true);
        editor.putBoolean("shared_prefs_is_download_in_progress", true).apply();
    }

    public void finishDownloadNotification(NotificationManagerCompat notifManager, int totalFileSize) {
        PendingIntent pendingIntent = null;
        String format = new FileManagerItemHelper().getFormat(mDownloadObject);
        int position = -1;
        // getFormat returns null for unknown download names, and a switch on a null String throws
        // NullPointerException.
        switch (format){
            case ".3gpp": position = 0; break;
            case ".mp4": position = 1; break;
            case ".webm": position = 2; break;
            case ".mp3": position = 3; break;
            case ".jpg": position = 4; break;
        }

        // An unmatched format leaves position at -1 and pendingIntent null, so the finished
        // notification has no tap action.
        switch (position){
            case 0: pendingIntent = createPendingIntent("video/3gpp", mDownloadFileName); break;
            case 1: pendingIntent = createPendingIntent("video/mp4", mDownloadFileName); break;
            case 2: pendingIntent = createPendingIntent("video/webm", mDownloadFileName); break;
            case 3: pendingIntent = createPendingIntent("audio/*", mDownloadFileName); break;
            case 4: pendingIntent = createPendingIntent("image/*", mDownloadFileName); break;
        }

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including any local
        // notification, before the finished one is posted.
        manager.cancelAll();

        if (mNotifBuilder != null) {
            mNotifBuilder.setContentText(mContext.getResources().getString(R.string.download_complete))
            .setProgress(0, 0, false)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(mDownloadFileName)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
        }

        // Only the in-progress flag is cleared; "dont_open_videodownloaderpro_directory" stays
        // true.
        mSharedPreferences.edit()
                .putBoolean("shared_prefs_is_download_in_progress", false).apply();
        notifManager.notify(2355, mNotifBuilder.build());
    }

    public void stopDownloadNotification(NotificationManagerCompat notifManager, int totalFileSize) {
        mNotifBuilder.setContentText(mContext.getResources().getString(R.string.download_canceled))
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(mDownloadFileName)
                .setAutoCancel(true);
        mSharedPreferences.edit()
                .putBoolean("shared_prefs_is_download_in_progress", false).apply();
        notifManager.notify(2355, mNotifBuilder.build());
    }

    private CharSequence getNameForNotification(String downloadFileName, DownloadObject downloadObject){
        // Names of 15 or more characters are cut to 15 and get "..." plus the suffix. For example,
        // "my_holiday_video_2" in MP4 becomes "my_holiday_vide....mp4".
        if (downloadFileName.length() > 14) {
            return downloadFileName.substring(0, 15) + "..."
                    + new FileManagerItemHelper().getFormat(downloadObject);
        } else {
            return downloadFileName;
        }
    }

    private PendingIntent createPendingIntent(String mimeType, String fileName){
        // The file is looked up under VideoDownloaderPro on external storage. FileProvider throws
        // IllegalArgumentException if the provider with this authority does not cover that path.
        File file = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro/" + fileName);

        Uri videoURI = FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setDataAndType replaces the URI given to the constructor and sets the MIME type along
        // with it; setting only the data would clear the type.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider",
                file), mimeType);
        return PendingIntent.getActivity(mContext, 0, intent, 0);
    }

    public void localNotification(Context context,
                                  NotificationManagerCompat notificationManager,
                                  Intent intent) {
        // This uses its own channel, separate from the download notification's channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "notif_channel_vdp_local_notif");

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        builder.setContentText(intent.getStringExtra("local_notif_message"))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_splash_logo)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW);

        // The fixed id 1 means each new local notification replaces the previous one.
        notificationManager.notify(1, builder.build());
    }
}
