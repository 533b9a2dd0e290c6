/*
 * Each event goes to both Firebase Analytics and the Google Analytics tracker, then is recorded
 * through SaveLogsHelper in the "shared_prefs_events" preferences. The constructor gets the
 * Firebase instance and the App's tracker. If the first-run flag is unset, it also sends a single
 * "system/firstrun" hit and sets the flag. Every send method follows the same order: build a
 * Firebase bundle, log the event, send a tracker hit carrying custom dimension 1 from the
 * tracker's "cid_adjust_events" field, then call saveLogsInSharedPrefs. Only the two string-id
 * methods parse the id, where "0" means no extra dimension.
 */
package com.jalmero.vdpfiles.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmero.vdpfiles.App;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticHelper {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    private SaveLogsHelper mSaveLogsHelper;
    /**
     * Holds both the first-run flag and the saved logs; DownloadNotificationHelper opens the same
     * file name.
     */
    private SharedPreferences mSharedPreferences;

    public AnalyticHelper(Activity activity) {
        initAnalytics(activity);
    }

    private void initAnalytics(Activity activity) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        // The cast requires the activity's Application to be App, otherwise a ClassCastException
        // is thrown here.
        mTracker = ((App) activity.getApplication()).getDefaultTracker();

        mSaveLogsHelper = new SaveLogsHelper();

        mSharedPreferences = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

        // The flag defaults to false, so the first-run hit goes out on the first construction
        // after install or after app data is cleared.
        if (!mSharedPreferences.getBoolean("shared_prefs_event_first_run", false)) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCategory("system")
                    .setAction("firstrun")
                    .setLabel("true").build());
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // apply() updates the in-memory preferences at once, so a helper built right after
            // this already sees true.
            editor.putBoolean("shared_prefs_event_first_run", true).apply();
        }
    }

    /**
     * customDimensionId must be "0" or an integer string; anything else throws
     * NumberFormatException, at the latest when parsed for the log. Example: id "3" with container
     * "clip.mp4" sends dimension 3 = "clip.mp4" and logs "clip.mp4" as the file name.
     */
    public void sendAnalyticsNew(String firebaseParamsValueFirst, String firebaseParamsNameFirst,
                                String category, String action, String label,
                                String customDimensionId, String analyticsContainer) {
        Bundle bundle = new Bundle();
        bundle.putString(firebaseParamsNameFirst, firebaseParamsValueFirst);
        // Category "download" with action "start" gives the event name "download_start", used both
        // for Firebase and for the log.
        String eventForSaveLog = category + "_" + action;
        mFirebaseAnalytics.logEvent(category + "_" + action, bundle);

        // With "0" only dimension 1 is set; 0 still reaches the log, where it matches no case and
        // leaves all four log fields null.
        if (customDimensionId.equals("0")) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        } else {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCustomDimension(Integer.parseInt(customDimensionId), analyticsContainer)
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        }
        saveLogsInSharedPrefs(Integer.parseInt(customDimensionId), analyticsContainer,eventForSaveLog,
                firebaseParamsNameFirst, firebaseParamsValueFirst, category, action, label);
    }

    /**
     * This works like sendAnalyticsNew but puts two name/value pairs in the Firebase bundle.
     */
    public void sendAnalyticsWithFirebaseParams(String firebaseParamsValueFirst, String firebaseParamsNameFirst,
                                                String firebaseParamsValueSecond, String firebaseParamsNameSecond,
                                                String category, String action, String label,
                                                String customDimensionId, String analyticsContainer) {
        Bundle bundle = new Bundle();
        bundle.putString(firebaseParamsNameFirst, firebaseParamsValueFirst);
        // A second Firebase pair whose name equals the first overwrites the first pair's value in
        // the bundle.
        bundle.putString(firebaseParamsNameSecond, firebaseParamsValueSecond);
        String eventForSaveLog = category + "_" + action;
        mFirebaseAnalytics.logEvent(category + "_" + action, bundle);

        if (customDimensionId.equals("0")) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        } else {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCustomDimension(Integer.parseInt(customDimensionId), analyticsContainer)
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        }
        // Only the first name/value pair is written to the log; the second reaches Firebase only.
        saveLogsInSharedPrefs(Integer.parseInt(customDimensionId), analyticsContainer,eventForSaveLog,
                firebaseParamsNameFirst, firebaseParamsValueFirst, category, action, label);
    }

    /**
     * The time has no date, e.g. "14:05:09".
     */
    private void saveLogsInSharedPrefs(int customDimensionId, String analyticsContainer, String event,
                                       String firebaseParamsName, String firebaseParamsValue, String category,
                                       String action, String label){
        // Formatting uses the device's default locale, and a new formatter is created on each
        // call.
        String currentDateTimeString = new SimpleDateFormat("HH:mm:ss")
                .format(new Date(System.currentTimeMillis()));
        String dev = null;
        String fileName = null;
        String fileType = null;
        String urlFileFrom = null;
        // The custom dimension id decides which log field receives the container value
        switch (customDimensionId) {
            case 2: dev = analyticsContainer; break;
            case 3: fileName = analyticsContainer; break;
            case 4: fileType = analyticsContainer; break;
            case 5: urlFileFrom = analyticsContainer; break;
        }

        mSaveLogsHelper.saveLogs(mSharedPreferences, currentDateTimeString, event,
                firebaseParamsName, firebaseParamsValue, category, action, label,
                dev, fileName, fileType, urlFileFrom);
    }

    /**
     * Unlike the methods above, the Firebase event name is passed in directly and the dimension id
     * is already an int.
     */
    public void sendDataAnalytics(String event, String firebaseParamsValueFirst, String firebaseParamsNameFirst,
                                  String category, String action, String label,
                                  String analyticsContainer,
                                  int customDimensionId) {
        Bundle bundle = new Bundle();
        bundle.putString(firebaseParamsNameFirst, firebaseParamsValueFirst);
        mFirebaseAnalytics.logEvent(event, bundle);

        // A null container sends a plain hit. A non-null container with a null category sends no
        // tracker hit at all, though Firebase and the log still get the event.
        if (analyticsContainer == null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        } else if (category != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCustomDimension(1, mTracker.get("cid_adjust_events"))
                    .setCustomDimension(customDimensionId, analyticsContainer)
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());
        }
        // When the container is null, the field chosen by customDimensionId receives null, so the
        // log matches the case with no extra dimension.
        saveLogsInSharedPrefs(customDimensionId, analyticsContainer,event,
                firebaseParamsNameFirst, firebaseParamsValueFirst,
                category, action, label);
    }
}
