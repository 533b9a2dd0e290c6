package com.jalmero.vdpfiles;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.jalmero.vdpfiles.activity.videoPlayer.player.MediaPlayer;
import com.jalmero.vdpfiles.activity.videoPlayer.player.MediaPlayerImpl;
import com.jalmero.vdpfiles.auth.AuthManager;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.model.DownloadedLiveDataObject;

import java.util.ArrayList;

/**
 * Holds the state that the screens and services share: the user's settings, the running download
 * and its queue, the name of the file being written and the one media player.
 */
public class App extends Application {

    public static AuthManager authentication;

    public static MutableLiveData<DownloadedLiveDataObject> downloadedLiveData = new MutableLiveData<>();
    public static MutableLiveData<ArrayList<DownloadObject>> downloadedQueue = new MutableLiveData<>();

    public static boolean isWritePermissionGranted = false;

    // Empty while nothing is being downloaded.
    public static String downloadingFileName = "";

    public static MediaPlayer mediaPlayer = new MediaPlayerImpl();

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        authentication = new AuthManager(this);
        // The manifest's androidx.startup entry does this at launch; a host that runs no content
        // provider (Robolectric) gets it here, and where it already ran this returns its result.
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Google Analytics tracking id
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
