/*
 * Performs the same HTTP download as DownloadService, but as a WorkManager Worker. The
 * DownloadObject is rebuilt from the work's input data, and doWork runs the transfer on the
 * worker's background thread and returns a Result. It picks a free name in the VideoDownloaderPro
 * folder and streams the body in 1024-byte reads; every 512 reads it updates the notification,
 * posts Bus events and broadcasts a remaining-time estimate from getDownloadTime. It has no
 * foreground state and does not set App.downloadingFileName, and it learns of cancellation through
 * isStopped and onStopped. endDownload runs both on success and after any exception, so listeners
 * get the finished broadcast and event in either case.
 */
package com.jalmero.vdpfiles.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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

public class DownloadWorker extends Worker {

  /**
   * Context passed in by WorkManager; a Worker is not itself a Context, so notifications and
   * broadcasts go through it.
   */
  private Context mContext;

  private ArrayList<String> mAlCopyNames;
  private DownloadObject mDownloadObject;
  private NotificationManagerCompat mNotificationManagerCompat;
  private DownloadNotificationHelper mDownloadNotificationHelper;

  private long mLastMarkTime;
  private long mMillisSinceLastMark;

  private long filesize;
  /**
   * Content length in bytes from the server, or -1 when unknown; getDownloadTime chooses its
   * sample band from this field.
   */
  private int length;
  private String downloadFileName;
  private String newFileName;
  private long speed;
  /**
   * One more than the number of getDownloadTime calls made in this run; set back to 1 at the start
   * and in endDownload.
   */
  private int sampleCount;
  private long sampledTime;
  /**
   * Read count at the last 512-read mark; the estimate starts from it, and the finished broadcast
   * sends it as the download time.
   */
  private long mCounterFromTimeLogic;
  private long mTimeToDownloadInMillis;

  private ArrayList<String> mAlFileNames = new ArrayList<>();

  public DownloadWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
    mContext = context;
  }

  @Override public Result doWork() {

    // Sets mNotificationManagerCompat before any notification call below.
    createNotificationChannel();

    int count;

    try {
      // Missing string keys come back as null; missing numbers and flags come back as 0 and false.
      mDownloadObject = collectDownloadObject();
      downloadFileName = getDownloadFileTitle(mDownloadObject.getTitle()) + new FileManagerItemHelper().getFormat(mDownloadObject);
      filesize = mDownloadObject.getFilesize();

      // Example: a 120-character title plus ".mp4" is cut to 90 title characters plus ".mp4";
      // checkDownloadName then strips any quotes the raw title brought back.
      if (downloadFileName.length() > 100) {
        downloadFileName = mDownloadObject.getTitle().substring(0, 90) + new FileManagerItemHelper().getFormat(mDownloadObject);
      }

      downloadFileName = checkDownloadName(downloadFileName);
      mDownloadNotificationHelper = new DownloadNotificationHelper(mContext, mDownloadObject, downloadFileName);
      // The returned notification is not used here, because a Worker has no startForeground.
      mDownloadNotificationHelper.setPreDownloadNotification();

      sampleCount = 1;
      sampledTime = 0;

      HttpURLConnection connection = (HttpURLConnection) new URL(mDownloadObject.getUrl()).openConnection();
      // HttpURLConnection returns -1 when the length is unknown or above the int range; such
      // downloads fail, as there is nothing to save.
      length = connection.getContentLength();

      // Sent before the -1 check, so receivers also get it with a length of -1.
      sendBroadcastReceiverPreDownload(length, mDownloadObject, 0);

      // This only broadcasts a warning; the download goes on even when space is short.
      checkFreeSpace(length);

      if (length != -1) {

        connection.setRequestMethod("GET");
        connection.connect();

        Bus.post(new SaveCurrentDownloadObjectEvent(mDownloadObject.getTitle(), mDownloadObject.getName(), mDownloadObject.isNoAudio(), length));

        // A non-200 code is only reported; for error statuses HttpURLConnection.getInputStream
        // throws later and the catch handles it.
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
          sdCard.mkdir();
        }

        File[] files = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro").listFiles();

        for (int i = 0; i < files.length; i++) {
          File file = files[i];
          mAlFileNames.add(file.getName());
        }

        // Unlike the service, no App-wide field is set to this name.
        newFileName = getDownloadFileName(mAlFileNames);

        File fileDownloaded = new File(sdCard, newFileName);

        if (!fileDownloaded.exists()) {
          fileDownloaded.createNewFile();
        }

        // Both lists are instance fields, so they are cleared before the copy.
        mAlCopyNames.clear();
        mAlFileNames.clear();

        // Without append mode, FileOutputStream truncates any file already at this path.
        FileOutputStream fos = new FileOutputStream(fileDownloaded);

        InputStream is = connection.getInputStream();
        // A read may return fewer than 1024 bytes, so count counts read calls.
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

          if (count == 1) {
            mDownloadNotificationHelper.updateDownloadNotification(length, count, mNotificationManagerCompat);
            Bus.post(new UpdateWorkerProgressEvent(count, mDownloadObject, length, getDownloadTime(length, mCounterFromTimeLogic)));
            // Each progress point calls getDownloadTime twice, so sampleCount advances by two and
            // the same interval is added to sampledTime twice.
            sendBroadcastReceiverDownloadProgress(count, length, mDownloadObject, getDownloadTime(length, mCounterFromTimeLogic));
          }
          // Example: at count 1024 the interval covers reads 513 to 1024, and
          // mCounterFromTimeLogic still holds 512 during the estimate.
          if (count % 512 == 0) {
            mLastMarkTime = System.currentTimeMillis();
            mDownloadNotificationHelper.updateDownloadNotification(length, count, mNotificationManagerCompat);
            Bus.post(new UpdateWorkerProgressEvent(count, mDownloadObject, length, getDownloadTime(length, mCounterFromTimeLogic)));
            sendBroadcastReceiverDownloadProgress(count, length, mDownloadObject, getDownloadTime(length, mCounterFromTimeLogic));
            mCounterFromTimeLogic = count;
          }

          // On a WorkManager stop request this returns without closing the streams or calling
          // endDownload; onStopped posts the stop notification.
          if (isStopped()) {
            return Result.failure();
          }
        }

        fos.close();
        is.close();
      } else {
        connection.disconnect();
        throw new IOException("Unknown content length");
      }

      endDownload();

      return Result.success();
    } catch (Exception e) {
      // This also runs for failures, so receivers get the finished broadcast and event with
      // whatever length and count were reached.
      endDownload();
      e.printStackTrace();
      return Result.failure();
    }
  }

  private void endDownload() {
    // sampledTime is not reset here; doWork resets it before connecting.
    sampleCount = 1;

    mDownloadNotificationHelper.finishDownloadNotification(mNotificationManagerCompat, length);

    // The fourth argument is the read count at the last 512-read mark, sent under the
    // download-time key.
    sendBroadcastReceiverDownloadFinished(mDownloadObject.getSubname(), mDownloadObject, length, mCounterFromTimeLogic);

    Bus.post(new WorkerDownloadFinishedEvent(mDownloadObject, downloadFileName, length, mCounterFromTimeLogic, false, newFileName));

    mCounterFromTimeLogic = 0;
  }

  private void checkFreeSpace(int fileLength) {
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

  @Override public void onStopped() {
    super.onStopped();
    // onStopped can arrive before doWork has built the helper, hence the null check.
    if (mDownloadNotificationHelper != null) mDownloadNotificationHelper.stopDownloadNotification(mNotificationManagerCompat, length);
  }

  private String getDownloadFileTitle(String name) {
    return name.replace("'", "");
  }

  private DownloadObject collectDownloadObject() {
    // These keys must match the ones used to build the work request's input data.
    return new DownloadObject(getInputData().getString("worker_params_url"), getInputData().getString("worker_params_name"),
        getInputData().getString("worker_params_subname"), getInputData().getBoolean("worker_params_no_audio", false),
        getInputData().getString("worker_params_title"), getInputData().getString("worker_params_image"),
        getInputData().getLong("worker_params_filesize", 0), getInputData().getString("worker_params_duration"),
        getInputData().getBoolean("worker_params_is_canceled", false));
  }

  private String getDownloadFileName(ArrayList<String> alFileNames) {

    mAlCopyNames = new ArrayList<>();

    for (int i = 0; i < alFileNames.size(); i++) {
      // The match uses contains, so for base "clip" a name such as "myclip.mp4" also counts.
      if (alFileNames.get(i).contains(getDownloadFileNameWithoutFormat(downloadFileName))) {
        mAlCopyNames.add(alFileNames.get(i));
      }
    }
    // Example: with "clip.mp4" and "clip(1).mp4" present the count is 2, and "clip(2).mp4" is
    // returned if free; with no matches the name is used unchanged.
    if (mAlCopyNames.size() > 0) {
      // A copy number whose name is already taken moves on to the next one.
      int copyNumber = mAlCopyNames.size();
      while (alFileNames.contains(getFileNameWithCopyNumber(copyNumber, getDownloadFileNameWithoutFormat(downloadFileName)))) copyNumber++;
      return getFileNameWithCopyNumber(copyNumber, getDownloadFileNameWithoutFormat(downloadFileName));
    }
    return downloadFileName;
  }

  private String getFileNameWithCopyNumber(int copyNumber, String fileName) {
    return fileName + "(" + String.valueOf(copyNumber) + ")" + new FileManagerItemHelper().getFormat(mDownloadObject);
  }

  private String getDownloadFileNameWithoutFormat(String fileName) {
    // Five characters are cut for ".3gpp" or ".webm" found anywhere in the name, and four
    // otherwise.
    if (fileName.contains(".3gpp") || fileName.contains(".webm")) {
      return fileName.substring(0, fileName.length() - 5);
    } else {
      return fileName.substring(0, fileName.length() - 4);
    }
  }

  private void sendBroadcastReceiverDownloadFinished(String subname, DownloadObject downloadObject, int length, long downloadTime) {
    // Receivers must match these keys exactly, including the "file_lenght" spelling.
    Intent intent = new Intent("intent_filter_broadcast_download_finished");
    intent.putExtra("subname", subname);
    intent.putExtra("download_object", downloadObject);
    intent.putExtra("file_lenght", length);
    intent.putExtra("file_download_time", downloadTime);
    mContext.sendBroadcast(intent);
  }

  private void sendBroadcastReceiverDownloadProgress(int count, int length, DownloadObject downloadObject, long downloadTime) {
    Intent intent = new Intent("intent_filter_broadcast_download_progress");
    intent.putExtra("count", count);
    intent.putExtra("file_lenght", length);
    intent.putExtra("download_object", downloadObject);
    intent.putExtra("file_download_time", downloadTime);
    mContext.sendBroadcast(intent);
  }

  private void sendBroadcastReceiverPreDownload(int length, DownloadObject downloadObject, long downloadTime) {
    Intent intent = new Intent("intent_filter_broadcast_pre_download");
    intent.putExtra("download_object", downloadObject);
    intent.putExtra("file_lenght", length);
    intent.putExtra("file_download_time", downloadTime);
    mContext.sendBroadcast(intent);
  }

  private void sendBroadcastReceiverNoStorageSpace() {
    Intent intent = new Intent("intent_filter_broadcast_no_free_space");
    mContext.sendBroadcast(intent);
  }

  private long getDownloadTime(long length, long count) {
    int sampleLimit;
    int firstSample;
    // Larger files wait for more samples before the first estimate, such as 30 and 100 for a 300
    // MB file.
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

    if (speed != 0) {
      // Example: 52,428,800 bytes at count 5,120 leaves (51,200 − 5,120) / 512 = 90 blocks, and 90
      // × 2,000 ms gives 180,000 ms.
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
      NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
    }

    mNotificationManagerCompat = NotificationManagerCompat.from(mContext);
  }
}
