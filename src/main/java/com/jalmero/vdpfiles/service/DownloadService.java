/*
 * Downloads one video over HTTP into the VideoDownloaderPro folder on external storage as a
 * started foreground service. It reports progress through notifications, Bus events and app-wide
 * broadcasts. onStartCommand reads the DownloadObject from the intent and runs startDownload on a
 * new thread. That thread picks a free file name and streams the body in 1024-byte reads; every
 * 512 reads it refreshes the notification and a remaining-time estimate from getDownloadTime, with
 * the instance fields carrying the transfer state between the loop and these helpers. A run ends
 * through endDownload on success, or with a stop notification when interrupted, flagged in shared
 * preferences or failing, and each of these paths calls stopSelf.
 */
package com.jalmero.vdpfiles.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.event.NoSDCardEvent;
import com.jalmero.vdpfiles.event.SaveCurrentDownloadObjectEvent;
import com.jalmero.vdpfiles.event.UpdateWorkerProgressEvent;
import com.jalmero.vdpfiles.event.WorkerDownloadFinishedEvent;
import com.jalmero.vdpfiles.event.WorkerReturnResponseCodeEvent;
import com.jalmero.vdpfiles.helper.DownloadNotificationHelper;
import com.jalmero.vdpfiles.helper.FileManagerItemHelper;
import com.jalmero.vdpfiles.model.Bus;
import com.jalmero.vdpfiles.model.CheckForSDCard;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.DownloadObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends Service {

  /**
   * Names in the download folder that contain the base name; built by getDownloadFileName and
   * cleared once the target file exists.
   */
  private ArrayList<String> mAlCopyNames;
  private DownloadObject mDownloadObject;
  private Thread thread;
  private NotificationManagerCompat mNotificationManagerCompat;
  private DownloadNotificationHelper mDownloadNotificationHelper;
  private SharedPreferences mSharedPreferences;

  /**
   * Wall-clock time of the last 512-read mark; 0 until the first mark, which keeps
   * mMillisSinceLastMark at 0 for the early reports.
   */
  private long mLastMarkTime;
  private long mMillisSinceLastMark;

  private long filesize;
  /**
   * Content length in bytes from the server, or -1 when unknown; getDownloadTime chooses its
   * sample band from this field.
   */
  private int length;
  /**
   * Sanitized title plus format; the base for any copy-numbered name and the name sent in the
   * finished event.
   */
  private String downloadFileName;
  /**
   * Name actually written to disk, which may carry a copy number such as "(2)".
   */
  private String newFileName;
  /**
   * Average milliseconds per 512 reads, as computed by getDownloadTime.
   */
  private long speed;
  /**
   * One more than the number of getDownloadTime calls made in this run; startDownload and
   * endDownload set it back to 1.
   */
  private int sampleCount;
  private long sampledTime;
  /**
   * Read count at the last 512-read mark; given to getDownloadTime as the reads done, and to the
   * finished broadcast and event as the download-time value.
   */
  private long mCounterFromTimeLogic;
  /**
   * Last estimate; it is kept unchanged while speed is 0.
   */
  private long mTimeToDownloadInMillis;

  /**
   * Instance field that is only appended to, so it is cleared after each name choice.
   */
  private ArrayList<String> mAlFileNames = new ArrayList<>();

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    // Same preferences file whose "is_service_stopped" flag the read loop polls.
    mSharedPreferences = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
  }

  // MainActivity's stopService ends the transfer through the interrupt check in the read loop; its
  // "is_service_stopped" flag is cleared again when the next queued item starts at once.
  @Override public void onDestroy() {
    thread.interrupt();
    super.onDestroy();
  }

  @Override public int onStartCommand(final Intent intent, int flags, int startId) {
    // Only this action starts a download; any other start just returns.
    if (intent.getAction().equals("service_start_action")) {
      // The transfer runs off the main thread; the field lets onDestroy and the read loop
      // interrupt it.
      thread = new Thread(new Runnable() {
        @Override public void run() {
          mDownloadObject = intent.getParcelableExtra("current_download_object");
          downloadFileName =
              getDownloadFileTitle(mDownloadObject.getTitle()) + new FileManagerItemHelper().getFormat(mDownloadObject);
          mDownloadNotificationHelper = new DownloadNotificationHelper(DownloadService.this, mDownloadObject, downloadFileName);

          // On Android O and later the channel must exist before startForeground posts its
          // notification; this call also sets mNotificationManagerCompat for every later update.
          createNotificationChannel();
          // Running in the foreground with notification id 2355 keeps the process alive while the
          // transfer lasts.
          startForeground(2355, mDownloadNotificationHelper.setPreDownloadNotification());

          startDownload();
        }
      });
      thread.start();
    }
    // START_NOT_STICKY means the system does not recreate the service after killing it, so a
    // cut-off download is not restarted.
    return START_NOT_STICKY;
  }

  private void startDownload() {

    int count;

    try {
      filesize = mDownloadObject.getFilesize();

      // Example: a 120-character title plus ".mp4" gives 124 characters, so the name becomes the
      // first 90 title characters plus ".mp4", 94 in all; this uses the raw title, so quotes are
      // removed again only by checkDownloadName.
      if (downloadFileName.length() > 100) {
        downloadFileName = mDownloadObject.getTitle().substring(0, 90) + new FileManagerItemHelper().getFormat(mDownloadObject);
      }

      downloadFileName = checkDownloadName(downloadFileName);

      sampleCount = 1;
      sampledTime = 0;

      // Opening the connection does not send the request; getContentLength below does.
      HttpURLConnection connection = (HttpURLConnection) new URL(mDownloadObject.getUrl()).openConnection();
      connection.setRequestMethod("GET");
      // HttpURLConnection returns -1 when the length is unknown or above the int range; such
      // downloads fail, as there is nothing to save.
      length = connection.getContentLength();

      // Sent before the -1 check, so receivers also get it with a length of -1.
      sendBroadcastReceiverPreDownload(length, mDownloadObject, 0);

      // This only broadcasts a warning; the download goes on even when space is short.
      checkFreeSpace(length);

      if (length != -1) {

        connection.connect();

        // Posted after connecting, with the server's length, so subscribers can record the item
        // being downloaded.
        Bus.post(new SaveCurrentDownloadObjectEvent(mDownloadObject.getTitle(), mDownloadObject.getName(), mDownloadObject.isNoAudio(), length));

        // A non-200 code is only reported; for error statuses HttpURLConnection.getInputStream
        // throws later and the catch ends the run.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          Bus.post(new WorkerReturnResponseCodeEvent(connection.getResponseCode()));
        }

        File sdCard = null;
        // Without external storage the run ends in the catch after NoSDCardEvent is posted.
        if (new CheckForSDCard().isSDCardPresent()) {
          sdCard = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
        } else {
          Bus.post(new NoSDCardEvent());
          throw new IOException("No SD card");
        }

        if (!sdCard.exists()) {
          // The result of mkdir is not checked; a failure shows up when the file is created or
          // opened.
          sdCard.mkdir();
        }

        // Each existing name is collected so that getDownloadFileName can avoid reusing one.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro").listFiles();

        for (int i = 0; i < files.length; i++) {
          File file = files[i];
          mAlFileNames.add(file.getName());
        }

        newFileName = getDownloadFileName(mAlFileNames);
        // App-wide static field naming the file being written; success and failure set it back to
        // "".
        App.downloadingFileName = newFileName;

        File fileDownloaded = new File(sdCard, newFileName);

        if (!fileDownloaded.exists()) {
          // The empty file takes the name on disk before any data arrives.
          fileDownloaded.createNewFile();
        }

        mAlCopyNames.clear();
        mAlFileNames.clear();

        // Without append mode, FileOutputStream truncates any file already at this path.
        FileOutputStream fos = new FileOutputStream(fileDownloaded);

        InputStream is = connection.getInputStream();
        // A read may return fewer than 1024 bytes, so count counts read calls and 512 of them are
        // at most 512 KB.
        byte data[] = new byte[1024];
        int read;
        count = 0;
        mLastMarkTime = 0;
        // count is the number of 1 KB chunks read so far
        while ((read = is.read(data)) != -1) {

          fos.write(data, 0, read);
          count = count + 1;

          if (mLastMarkTime != 0) {
            // Time since the last 512-chunk mark. It stays 0 until the first mark, so early
            // samples add nothing to sampledTime.
            mMillisSinceLastMark = System.currentTimeMillis() - mLastMarkTime;
          }

          // The first read reports progress at once, while the estimate is still the calculating
          // marker.
          if (count == 1) {
            mDownloadNotificationHelper.updateDownloadNotification(length, count, mNotificationManagerCompat);
            Bus.post(new UpdateWorkerProgressEvent(count, mDownloadObject, length, getDownloadTime(length, mCounterFromTimeLogic)));
            // Each progress point calls getDownloadTime twice, so sampleCount advances by two and
            // the same interval is added to sampledTime twice.
            sendBroadcastReceiverDownloadProgress(count, length, mDownloadObject, getDownloadTime(length, mCounterFromTimeLogic));
          }
          // Example: at count 1024 the interval measured above covers reads 513 to 1024, and
          // mCounterFromTimeLogic still holds 512 while the estimate is made.
          if (count % 512 == 0) {
            mLastMarkTime = System.currentTimeMillis();
            mDownloadNotificationHelper.updateDownloadNotification(length, count, mNotificationManagerCompat);
            Bus.post(new UpdateWorkerProgressEvent(count, mDownloadObject, length, getDownloadTime(length, mCounterFromTimeLogic)));
            sendBroadcastReceiverDownloadProgress(count, length, mDownloadObject, getDownloadTime(length, mCounterFromTimeLogic));
            // Stored after the calls, so the next mark's estimate starts from this count.
            mCounterFromTimeLogic = count;
          }

          // The flag is set outside this class; interrupting the own thread sends the stop through
          // the check below.
          if (mSharedPreferences.getBoolean("is_service_stopped", false)) {
            thread.interrupt();
          }

          // Checked after every read, so a stop takes effect within one read; the partial file
          // stays on disk and endDownload is skipped.
          if (Thread.currentThread().isInterrupted()) {
            mDownloadNotificationHelper.stopDownloadNotification(mNotificationManagerCompat, length);
            stopForeground(true);

            fos.close();
            is.close();
            stopSelf();
            return;
          }
        }

        fos.close();
        is.close();

        // Foreground state is dropped before endDownload posts the finished notification.
        stopForeground(true);
      } else {
        connection.disconnect();
        throw new IOException("Unknown content length");
      }

      App.downloadingFileName = "";

      endDownload();

      stopSelf();
    } catch (Exception e) {
      // A failed download ends as a stopped one does: no finished event, the notification says
      // so and the service stops.
      e.printStackTrace();
      App.downloadingFileName = "";
      // length holds whatever was read before the failure, so it is -1 for an unknown length.
      mDownloadNotificationHelper.stopDownloadNotification(mNotificationManagerCompat, length);
      stopForeground(true);
      stopSelf();
    }
  }

  private void endDownload() {
    // Only sampleCount is reset here; sampledTime is reset when startDownload begins.
    sampleCount = 1;

    mDownloadNotificationHelper.finishDownloadNotification(mNotificationManagerCompat, length);

    // The fourth argument is the read count at the last 512-read mark, sent under the
    // download-time key.
    sendBroadcastReceiverDownloadFinished(mDownloadObject.getSubname(), mDownloadObject, length, mCounterFromTimeLogic);

    Bus.post(new WorkerDownloadFinishedEvent(mDownloadObject, downloadFileName, length, mCounterFromTimeLogic, false, newFileName));

    mCounterFromTimeLogic = 0;
  }

  private void checkFreeSpace(int fileLength) {
    // Concatenating with "" turns the directory into its path; getFreeSpace returns bytes, which
    // are compared with the byte length.
    File path = new File("" + Environment.getExternalStorageDirectory());
    long freeSpace = path.getFreeSpace();
    // With a length of -1 this test is false, so an unknown length never sends the broadcast.
    if (freeSpace <= fileLength) {
      sendBroadcastReceiverNoStorageSpace();
    }
  }

  private String checkDownloadName(String fileName) {

    // Example: "Tom's/clip*.mp4" becomes "Tomsclip.mp4".
    String[] unsafeChars = { "'", "!", "*", "~", "/", "\\" };

    for (int i = 0; i < unsafeChars.length; i++) {
      if (fileName.contains(unsafeChars[i])) {
        fileName = fileName.replace(unsafeChars[i], "");
      }
    }
    return fileName;
  }

  private String getDownloadFileTitle(String name) {
    // Only straight single quotes are removed here; checkDownloadName removes the other characters
    // later.
    return name.replace("'", "");
  }

  private String getDownloadFileName(ArrayList<String> alFileNames) {
    mAlCopyNames = new ArrayList<>();

    for (int i = 0; i < alFileNames.size(); i++) {
      // The match uses contains, so any name holding the base counts; for base "clip",
      // "myclip.mp4" counts too.
      if (alFileNames.get(i).contains(getDownloadFileNameWithoutFormat(downloadFileName))) {
        mAlCopyNames.add(alFileNames.get(i));
      }
    }
    // Example: with base "clip" and both "clip.mp4" and "clip(1).mp4" present there are two
    // matches, so "clip(2).mp4" is tried first and, being free, is returned; with no matches the
    // name is used unchanged.
    if (mAlCopyNames.size() > 0) {
      // A copy number whose name is already taken moves on to the next one.
      int copyNumber = mAlCopyNames.size();
      while (alFileNames.contains(getFileNameWithCopyNumber(copyNumber, getDownloadFileNameWithoutFormat(downloadFileName)))) copyNumber++;
      return getFileNameWithCopyNumber(copyNumber, getDownloadFileNameWithoutFormat(downloadFileName));
    }
    return downloadFileName;
  }

  private String getFileNameWithCopyNumber(int copyNumber, String fileName) {
    // The copy number goes between the base and the format from FileManagerItemHelper, for example
    // "clip(2)" plus the format.
    return fileName + "(" + String.valueOf(copyNumber) + ")" + new FileManagerItemHelper().getFormat(mDownloadObject);
  }

  private String getDownloadFileNameWithoutFormat(String fileName) {
    // The extension test uses contains anywhere in the name, not only at the end; five characters
    // are cut for ".3gpp" or ".webm" and four otherwise, so "clip.mp4" gives "clip".
    if (fileName.contains(".3gpp") || fileName.contains(".webm")) {
      return fileName.substring(0, fileName.length() - 5);
    } else {
      return fileName.substring(0, fileName.length() - 4);
    }
  }

  private void sendBroadcastReceiverDownloadFinished(String subname, DownloadObject downloadObject, int length, long downloadTime) {
    // Receivers must match these action and extra keys exactly, including the "file_lenght"
    // spelling.
    Intent intent = new Intent("intent_filter_broadcast_download_finished");
    intent.putExtra("subname", subname);
    intent.putExtra("download_object", downloadObject);
    intent.putExtra("file_lenght", length);
    intent.putExtra("file_download_time", downloadTime);
    sendBroadcast(intent);
  }

  private void sendBroadcastReceiverDownloadProgress(int count, int length, DownloadObject downloadObject, long downloadTime) {
    Intent intent = new Intent("intent_filter_broadcast_download_progress");
    intent.putExtra("count", count);
    intent.putExtra("file_lenght", length);
    intent.putExtra("download_object", downloadObject);
    intent.putExtra("file_download_time", downloadTime);
    sendBroadcast(intent);
  }

  private void sendBroadcastReceiverPreDownload(int length, DownloadObject downloadObject, long downloadTime) {
    // startDownload always passes a download time of 0 here.
    Intent intent = new Intent("intent_filter_broadcast_pre_download");
    intent.putExtra("download_object", downloadObject);
    intent.putExtra("file_lenght", length);
    intent.putExtra("file_download_time", downloadTime);
    sendBroadcast(intent);
  }

  private void sendBroadcastReceiverNoStorageSpace() {
    // Carries no extras; the action alone signals low space.
    Intent intent = new Intent("intent_filter_broadcast_no_free_space");
    sendBroadcast(intent);
  }

  /**
   * The parameter length sizes the estimate, while the band below is chosen from the length field;
   * at every call here both hold the same value.
   */
  private long getDownloadTime(long length, long count) {
    int sampleLimit;
    int firstSample;
    // Larger files wait for more samples: a 300 MB file uses firstSample 30 and sampleLimit 100,
    // while the default band uses 16 and 100.
    if (this.length > 200000000 && this.length < 500000000) {
      sampleLimit = 100;
      firstSample = 30;
    } else if (this.length > 500000001 && this.length < 2000000000) {
      sampleLimit = 110;
      firstSample = 40;
    } else if (this.length > 2000000001) {
      sampleLimit = 130;
      firstSample = 60;
    } else {
      sampleLimit = 100;
      firstSample = 16;
    }
    // Speed is averaged over the samples between firstSample and sampleLimit; earlier calls return a marker value
    if (sampleCount < sampleLimit) {
      // With two calls per report, sampleCount is 3 after the first read and rises by two per
      // mark, so in the default band the first real value comes on the second call at the seventh
      // 512-read mark.
      if (sampleCount < firstSample) {
        sampleCount = sampleCount + 1;
        return Constants.CALCULATING_MARKER;
      }
      sampledTime = sampledTime + mMillisSinceLastMark;
      // At sampleCount == firstSample the divisor is 1, so the first sample stands alone. After
      // sampleLimit is reached, speed stops changing and the estimate only shrinks with count.
      speed = sampledTime / (sampleCount - (firstSample - 1));
      sampleCount = sampleCount + 1;
    }

    // While speed is 0 the previous estimate is returned; that value starts at 0.
    if (speed != 0) {
      // Example: 52,428,800 bytes is 51,200 KB; at count 5,120 that leaves 46,080, and dividing by
      // 512 gives 90 blocks, which at a speed of 2,000 ms is 180,000 ms; integer division drops a
      // partial last block.
      mTimeToDownloadInMillis = ((length / 1024) - count) / 512 * speed;
    }
    return mTimeToDownloadInMillis;
  }

  private void createNotificationChannel() {
    // Channels exist only from Android O; older versions only need the compat manager.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = Constants.ARGS_KEY_NOTIF_CHANNEL_NAME;
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel channel = new NotificationChannel(Constants.ARGS_KEY_NOTIF_CHANNEL_ID, name, importance);
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
    }
    // Always set, since every notification update passes it to the helper.
    mNotificationManagerCompat = NotificationManagerCompat.from(this);
  }
}
