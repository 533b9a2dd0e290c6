/*
 * Runs the app's main screen. A bottom bar switches one fragment container among browser, gallery,
 * file-manager, search and downloads fragments, and the activity owns the download queue. Each
 * download request is copied with a random id and held behind a storage-permission request with
 * code 1. It is then queued, and checkDownloadQueueAndStartDownload hands the head to
 * DownloadService whenever the stored in-progress flag is false. Progress comes back through four
 * receivers and onEventMainThread events and is forwarded to ProcessingFilesFragment and
 * App.downloadedLiveData, while the "shared_prefs_events" preferences hold the current-fragment
 * key and badge count that several methods share.
 */
package com.jalmero.vdpfiles.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfiles.event.NoSDCardEvent;
import com.jalmero.vdpfiles.event.SaveCurrentDownloadObjectEvent;
import com.jalmero.vdpfiles.event.UpdateWorkerProgressEvent;
import com.jalmero.vdpfiles.event.WorkerDownloadFinishedEvent;
import com.jalmero.vdpfiles.event.WorkerReturnResponseCodeEvent;
import com.jalmero.vdpfiles.fragment.BadReviewDialogFragment;
import com.jalmero.vdpfiles.fragment.BrowserFragment;
import com.jalmero.vdpfiles.fragment.FileManagerFragment;
import com.jalmero.vdpfiles.fragment.ProcessingFilesFragment;
import com.jalmero.vdpfiles.fragment.ProcessingLinkFragment;
import com.jalmero.vdpfiles.fragment.RateUsDialogFragment;
import com.jalmero.vdpfiles.fragment.RequestPermissionsDialogFragment;
import com.jalmero.vdpfiles.fragment.ReviewSentDialog;
import com.jalmero.vdpfiles.fragment.SearchFragment;
import com.jalmero.vdpfiles.fragment.UpdateApkDialogFragment;
import com.jalmero.vdpfiles.fragment.gallery.GalleryFragment;
import com.jalmero.vdpfiles.helper.AnalyticHelper;
import com.jalmero.vdpfiles.helper.GetCurrentVersionHelper;
import com.jalmero.vdpfiles.helper.GetDirectoryHelper;
import com.jalmero.vdpfiles.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfiles.helper.LocalNotificationsHelper;
import com.jalmero.vdpfiles.interfaceHelper.OnBackPressedClickListener;
import com.jalmero.vdpfiles.interfaceHelper.OnCanceledFileFinishedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnCopyOrPasteModeDisabledListener;
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadFileIsCanceledListener;
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadFileIsDeletedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadQueueIsAllCanceledFilesListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileCopyOrMoveSelectListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileDownloadedInProcessingLinkFragmentListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueDeletedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueRestartedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileManagerSearchClickListener;
import com.jalmero.vdpfiles.interfaceHelper.OnPopBackStackClickListener;
import com.jalmero.vdpfiles.interfaceHelper.OnScrollRecyclerViewToNewFileListener;
import com.jalmero.vdpfiles.interfaceHelper.OnSearchFragmentCloseListener;
import com.jalmero.vdpfiles.interfaceHelper.OnShowFileInDirectoryListener;
import com.jalmero.vdpfiles.interfaceHelper.OnUpdateUIWhenCopyingAndPastingListener;
import com.jalmero.vdpfiles.model.CurrentVersionObject;
import com.jalmero.vdpfiles.model.DirectoryPathElement;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.model.DownloadedLiveDataObject;
import com.jalmero.vdpfiles.model.FileManagerItem;
import com.jalmero.vdpfiles.service.DownloadService;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Fragments, dialogs and helpers call back into this activity through the interfaces listed here,
 * so the queue, fragment references and bottom-bar state all live in one place and each callback
 * changes them directly.
 */
public class MainActivity extends BusActivity implements ProcessingLinkFragment.OnDownloadClickListener,
                                                            ProcessingLinkFragment.OnQualityChangedListener,
                                                            OnCanceledFileFinishedListener, OnDownloadFileIsDeletedListener,
                                                            OnFileInQueueDeletedListener, OnFileInQueueRestartedListener,
                                                            GetDirectoryHelper.OnGetFileManagerItemsListener,
                                                            FileManagerFragment.OnDirectoryClickListener, FileManagerFragment.OnFileCopyOrMoveListener,
                                                            FileManagerFragment.OnFileCopyStateListener,
                                                            OnPopBackStackClickListener, OnBackPressedClickListener,
                                                            OnFileDownloadedInProcessingLinkFragmentListener, OnUpdateUIWhenCopyingAndPastingListener,
                                                            OnDownloadFileIsCanceledListener,
                                                            GetCurrentVersionHelper.OnGetCurrentVersionObjectListener,
                                                            UpdateApkDialogFragment.OnUpdateClickListener,
                                                            BrowserFragment.BrowserFragmentListener, OnFileManagerSearchClickListener, OnSearchFragmentCloseListener,
                                                            OnShowFileInDirectoryListener, RequestPermissionsDialogFragment.OnGotItClickListener,
                                                            GalleryFragment.GalleryFragmentListener, FileManagerFragment.FileManagerFragmentListener,
                                                            RateUsDialogFragment.RateUsDialogListener, BadReviewDialogFragment.BadReviewDialogListener {

    // Serves as both the fragment tag and the back-stack name in showDownloads, so a later call
    // can find and remove the previous downloads fragment by the same string.
    private static final String DOWNLOADS = "downloads";

    private boolean isFirstRun;

    // When true, getFiles opens the download folder instead of the saved current path;
    // openDirectoryVideoDownloaderPro resets it, so one request opens the folder once. getFiles
    // reads it on a background thread.
    private boolean isDirectoryVideoDownloaderProToOpen = false;

    private SharedPreferences mSharedPreferences;

    private AnalyticHelper mAnalyticHelper;

    private ImageView mIvArrowPrevious;

    private BottomNavigationView mBnvNavigationBar;
    private ProgressBar mPbDownload;

    private BroadcastReceiver mBrDownloadFinished;
    private BroadcastReceiver mBrPreDownload;
    private BroadcastReceiver mBrDownloadProgress;
    private BroadcastReceiver mBrNoFreeSpace;

    // Set when an item is handed to DownloadService and cleared to null only when
    // checkDownloadQueueAndStartDownload finds the queue empty; onDownloadProcessUpdate compares
    // it with a finished object to tell the browser whether more downloads remain.
    private DownloadObject mCurrentDownloadObject;
    // Holds one object at a time; each call to getPermissionAndStartDownload overwrites it, and
    // only a granted code-1 result moves it into the queue.
    private DownloadObject mPendingDownloadObject;

    // Items waiting to download. The running item is held in mCurrentDownloadObject, and an item
    // waiting for permission code 1 in mPendingDownloadObject.
    private ArrayList<DownloadObject> mAlDownloadQueue = new ArrayList<>();

    private ConstraintLayout mClCopyTo;
    private ConstraintLayout mClMoveTo;
    private ConstraintLayout mClCreator;
    private ConstraintLayout mClTitleCopyMode;

    // Replaced by a new instance on every onGetFileManagerItems call and stays null until the
    // first listing arrives, which openParentDirectoryOrFinishApp checks before reading its
    // arguments.
    private Fragment mFileManagerFragment;

    // One browser instance lives for the whole activity; callers reset its arguments before
    // showing it, so earlier arguments do not carry over.
    private Fragment browserFragment;
    private ProcessingFilesFragment mProcessingFilesFragment;
    private Fragment mSearchFragment;
    // Last fragment passed to a set method; setFragment compares against it to skip replacing the
    // container with the fragment already chosen.
    private Fragment mCurrentFragment;

    // Both copy-mode listeners point at the newest FileManagerFragment, rebound in
    // onGetFileManagerItems, so the copy and paste bars call into the listing shown most recently.
    private OnCopyOrPasteModeDisabledListener onCopyOrPasteModeDisabledListener;
    private OnFileCopyOrMoveSelectListener onFileCopyOrMoveSelectListener;

    // All four download listeners are wired to mProcessingFilesFragment in onCreate before the
    // receivers are registered, because the receivers call them directly.
    private OnDownloadProgressUpdateListener onDownloadProgressUpdateListener;
    private OnDownloadQueueChangeListener onDownloadQueueChangeListener;
    private OnAllFilesDownloadedListener onAllFilesDownloadedListener;
    private OnDownloadQueueIsAllCanceledFilesListener onDownloadQueueIsAllCanceledFilesListener;

    // Filled 300 ms after a WorkerDownloadFinishedEvent and used as the target when the file list
    // scrolls to the newly saved file.
    private String mCurrentDownloadedFileName;

    // Stored only when the version check returns both a url and a version; onUpdateClick opens
    // that url.
    private CurrentVersionObject mCurrentVersionObject;

    private RequestPermissionsDialogFragment mRequestPermissionsDialogFragment;

    private UUID mWorkRequestId;

    // Both values come from onPopBackStackClick and are passed unchanged to
    // onFileCopyOrMoveSelected when the user confirms a copy or move.
    private String mParentPath;
    private FileManagerListRecyclerAdapter mAdapter;

    // WebView state saved through saveWebViewBundle; it is handed back to the browser under the
    // argument key "true" each time the browser is shown.
    private Bundle browserBundle;
    // While true, the bottom-bar listener refuses every tab change.
    private boolean isGuideMode = false;
    // While true, only the browser tab is refused; the finished tab still works.
    private boolean isGuideLastStep = false;

    // True while the copy or move bar is shown; each new listing receives it through
    // FileManagerFragment.init.
    private boolean mHideMenu = false;

    // When true, the first granted code-2 permission result runs openStartTab instead of getFiles;
    // that branch clears it first, so the start tab is chosen once.
    private boolean mustShowStartTab = true;

    // Set by the mustShowRateUs callback and consumed by showRateUsDialog on the next onResume, so
    // the dialog appears once per request.
    private boolean mustShowRateUs = false;

    // Views are looked up before openStartTab because it selects bottom-bar items, and that
    // selection happens before the item listener is attached, so openStartTab sets the fragment
    // itself. The code-2 permission request comes last, and its result may run openStartTab a
    // second time.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        registerIntercom();
        checkCurrentVersionApk();
        mAnalyticHelper = new AnalyticHelper(this);

        //Define HashMap for GetDirectoryHelper
        new GetDirectoryMapHelper(this);

        //Define mBnvNavigationBar
        mBnvNavigationBar = findViewById(R.id.bottom_navigation_bar);
        //Define progress bar
        mPbDownload = findViewById(R.id.progress_bar_download);
        //Define Constraint for bottom menu in copy mode
        mClCopyTo = findViewById(R.id.constraint_layout_copy);
        mClMoveTo = findViewById(R.id.constraint_layout_paste);
        //Define Constraint Layout Creator
        mClCreator = findViewById(R.id.constraint_layout_creator);
        //Define Constraint Layout Title of Copy Mode
        mClTitleCopyMode = findViewById(R.id.constraint_layout_title_copy);
        // Starts hidden; setProgressBar and onFileCopyState toggle it from any thread by posting
        // to the UI thread.
        mPbDownload.setVisibility(View.GONE);
        mSharedPreferences = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);

        //Make fragments
        browserFragment = new BrowserFragment();
        mProcessingFilesFragment = new ProcessingFilesFragment();
        mSearchFragment = new SearchFragment();

        //Define RequestPermissionDialogFragment
        createRequestPermissionsDialogFragment();

        //Define interfaces
        onDownloadProgressUpdateListener = mProcessingFilesFragment;
        onDownloadQueueChangeListener = mProcessingFilesFragment;
        onAllFilesDownloadedListener = mProcessingFilesFragment;
        onDownloadQueueIsAllCanceledFilesListener = mProcessingFilesFragment;

        // With this key, a back press on a screen other than browser or gallery reaches the
        // "fragment_processing" case in onBackPressed and finishes the activity.
        mSharedPreferences.edit().putString("current_fragment", "fragment_processing").apply();

        isFirstRun = true;

        openStartTab();

        createBroadcastReceivers();

        Log.d("AAAAA", "open start tab");

        setOnNavigationItemSelectedListenerToBottomNavBar(mBnvNavigationBar);

        // Restores the badge from the persisted count, so a count left from an earlier session
        // shows at launch.
        initBottomNavigationBarBadges();

        // Requests code 2; the answer arrives in onRequestPermissionsResult and, when granted, may
        // load the start tab or the file list.
        getWritePermission();

        new LocalNotificationsHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRateUsDialog();
    }

    // Returning false leaves the previous item highlighted, so guide mode and the last guide step
    // can block navigation without changing screens.
    private void setOnNavigationItemSelectedListenerToBottomNavBar(BottomNavigationView bottomNavigationView) {
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (isGuideMode) {
                return false;
            } else {
                switch (item.getItemId()) {
                    case R.id.action_finished:
                        // newInstance yields a fresh fragment each time, so setFragment never
                        // finds it already added and always replaces the container.
                        setFragment(GalleryFragment.newInstance());

                        return true;

                    case R.id.action_processing_link:
                        if (isGuideLastStep) {
                            return false;
                        }

                        // If the browser is already attached, the selection is refused rather than
                        // re-adding the same instance.
                        if (browserFragment.isAdded()) {
                            return false;
                        }

                        isFirstRun = false;

                        // "hasDownloads" is true when an item is running or any item waits in the
                        // queue, so the browser can show download state on arrival.
                        Bundle bundle = new Bundle();
                        bundle.putBundle("true", browserBundle);
                        bundle.putBoolean("hasDownloads", mCurrentDownloadObject != null || !mAlDownloadQueue.isEmpty());
                        browserFragment.setArguments(bundle);

                        // The downloads list sits on top through a back-stack add in
                        // showDownloads; the back press pops it and reveals what lay beneath
                        // instead of replacing the container with the browser.
                        if (mCurrentFragment == mProcessingFilesFragment) {
                            onBackPressed();
                            mCurrentFragment = mFileManagerFragment;
                        } else if (mSharedPreferences.getString("current_fragment", "").equals("fragment_file_manager")) {
                            // Performs the same added and current checks as setFragment and
                            // commits the same way.
                            setFragmentAllowingStateLoss(browserFragment);
                        } else {
                            setFragment(browserFragment);
                        }

                        // Restores the start key so later back presses follow the same path as at
                        // launch.
                        mSharedPreferences.edit().putString("current_fragment", "fragment_processing").apply();

                        mAnalyticHelper.sendDataAnalytics("browser_show", "true", "true", "browser", "show", "true", "true", 5);

                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    // Each of the four receivers is registered once in onCreate, so each is unregistered once
    // here.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intercom.client().logout();

        unregisterReceiver(mBrDownloadFinished);
        unregisterReceiver(mBrPreDownload);
        unregisterReceiver(mBrDownloadProgress);
        unregisterReceiver(mBrNoFreeSpace);

        //Analytics
        if (mSharedPreferences.getBoolean("shared_prefs_is_download_in_progress", false)) {
            // The stored in-progress flag still being true at destruction means a download was
            // running, which is reported as an analytics event.
            mAnalyticHelper.sendDataAnalytics("browser_error_stop_app", "true", "true", "browser_error", "stop_app", "true", null, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processingNewIntent(intent);
    }

    // Acts only on intents carrying EXTRA_TEXT; other intents leave the screen unchanged.
    private void processingNewIntent(Intent intent) {
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Marks the session as started from a share and records the time of that mark.
            editor.putString("mode", "share");
            editor.putLong("insert_mode_time_label", System.currentTimeMillis()).apply();

            // An open browser loads the shared text at once; otherwise the text is passed as an
            // argument when the browser is shown.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
            if (currentFragment instanceof BrowserFragment) {
                ((BrowserFragment) currentFragment).loadPage(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
                // Arguments are set after the replace is committed; the commit is asynchronous, so
                // the fragment reads them when it is created.
                setFragment(browserFragment);
                browserFragment.setArguments(bundle);
                // After onCreate, selecting this item also runs the bottom-bar listener.
                mBnvNavigationBar.setSelectedItemId(R.id.action_processing_link);
            }
        }
    }

    // One dialog instance is reused for both request codes; showRequestPermissionsDialogFragment
    // checks its isAdded flag before showing it again.
    private void createRequestPermissionsDialogFragment() {
        mRequestPermissionsDialogFragment = new RequestPermissionsDialogFragment();
    }

    // Creates one receiver per download stage and registers all four with RECEIVER_NOT_EXPORTED,
    // so only broadcasts sent within this app reach them.
    private void createBroadcastReceivers() {
        mBrDownloadFinished = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The quality name travels in the "subname" extra and is used only for the
                // analytics event.
                String nameOfQuality = intent.getStringExtra("subname");
                DownloadObject downloadObject = intent.getParcelableExtra("download_object");

                mAnalyticHelper.sendDataAnalytics("vidacha_download_finished", nameOfQuality, "quality", "vidacha", "download_finished", nameOfQuality, null, 0);
                // A missing length extra reads as 0 and a missing time as 1, and the progress is
                // fixed at 100 for this stage.
                onDownloadProgressUpdateListener.onDownloadProgressUpdate(100, downloadObject.getTitle(),
                    downloadObject.isNoAudio(), downloadObject.getName(),
                    intent.getIntExtra("file_lenght", 0), intent.getLongExtra("file_download_time", 1), downloadObject);
                App.downloadedLiveData.postValue(new DownloadedLiveDataObject(100, downloadObject.getTitle(),
                    intent.getIntExtra("file_lenght", 0), intent.getLongExtra("file_download_time", 1), downloadObject));

                // Moves to the next queued item, but only when the stored in-progress flag is
                // false at this moment; otherwise nothing starts.
                checkDownloadQueueAndStartDownload();
            }
        };
        mBrPreDownload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reports 0 percent as soon as the service announces the item, before any bytes
                // arrive.
                DownloadObject downloadObject = intent.getParcelableExtra("download_object");

                onDownloadProgressUpdateListener.onDownloadProgressUpdate(0, downloadObject.getTitle(), downloadObject.isNoAudio(),
                    downloadObject.getName(), intent.getIntExtra("file_lenght", 0),
                    intent.getLongExtra("file_download_time", 1), downloadObject);
                App.downloadedLiveData.postValue(new DownloadedLiveDataObject(0, downloadObject.getTitle(),
                    intent.getIntExtra("file_lenght", 0), intent.getLongExtra("file_download_time", 1), downloadObject));
            }
        };
        mBrDownloadProgress = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing count reads as 0 and a missing length as 1, so an empty progress
                // broadcast shows 0 percent.
                int count = intent.getIntExtra("count", 0);
                int fileLenght = intent.getIntExtra("file_lenght", 1);

                DownloadObject downloadObject = intent.getParcelableExtra("download_object");

                // Progress in percent treats count as kilobytes and fileLenght as bytes. For
                // example, a length of 2,048,000 gives a divisor of 2000 KB, and a count of 500
                // gives 500 * 100 / 2000 = 25. Lengths below 1024 bytes count as 1 KB.
                onDownloadProgressUpdateListener.onDownloadProgressUpdate(count * 100 / Math.max(1, fileLenght / 1024), downloadObject.getTitle(), downloadObject.isNoAudio(), downloadObject.getName(),
                    fileLenght, intent.getLongExtra("file_download_time", 1), downloadObject);
                App.downloadedLiveData.postValue(new DownloadedLiveDataObject(count * 100 / Math.max(1, fileLenght / 1024), downloadObject.getTitle(),
                    fileLenght, intent.getLongExtra("file_download_time", 1), downloadObject));
            }
        };

        // Only reports an analytics event; the queue is left as it is.
        mBrNoFreeSpace = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAnalyticHelper.sendDataAnalytics("browser_error_no_storage", "true", "true", "browser_error", "no_storage", "true", null, 0);
            }
        };

        IntentFilter intentFilterDownloadFinished =
            new IntentFilter("intent_filter_broadcast_download_finished");

        IntentFilter intentFilterDownloadProgress =
            new IntentFilter("intent_filter_broadcast_download_progress");

        IntentFilter intentFilterPreDownload =
            new IntentFilter("intent_filter_broadcast_pre_download");

        IntentFilter intentFilterNoFreeSpace = new IntentFilter("intent_filter_broadcast_no_free_space");

        // Not-exported registration keeps broadcasts from other apps out of these receivers.
        ContextCompat.registerReceiver(this, mBrDownloadFinished, intentFilterDownloadFinished, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBrDownloadProgress, intentFilterDownloadProgress, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBrPreDownload, intentFilterPreDownload, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mBrNoFreeSpace, intentFilterNoFreeSpace, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // FileWriter opened this way truncates the file, so each call replaces the previous text.
    // mkdir creates only the last folder, so it needs the parent folder to exist already.
    private void writeToFile(String data) {
        try {
            File root = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro", "test_log");
            if (!root.exists()) {
                root.mkdir();
            }

            File logFile = new File(root, "test_log" + ".txt");
            FileWriter writer = new FileWriter(logFile);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Browser and gallery decide through canGoBack, and when it returns false the press is
    // swallowed without leaving. Other screens branch on the stored current-fragment key.
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);

        if (currentFragment instanceof BrowserFragment) {
            // Delegates to the platform only when the browser reports it can go back.
            if (((BrowserFragment) currentFragment).canGoBack()) {
                super.onBackPressed();
            }
        } else if (currentFragment instanceof GalleryFragment) {
            if (((GalleryFragment) currentFragment).canGoBack()) {
                super.onBackPressed();
            }
        } else {
            switch (mSharedPreferences.getString("current_fragment", "")) {
                case "fragment_processing":
                    finish();
                    break;

                // Climbs to the parent folder from the directory map, or leaves when there is no
                // current path.
                case "fragment_file_manager":
                    openParentDirectoryOrFinishApp();
                    break;

                // Search closes through a code-2 permission request, whose granted result reloads
                // the files or the start tab.
                case "fragment_search":
                    onSearchFragmentClose();
                    break;

                // Covers "fragment_progress", set by showDownloads, so the platform pops the
                // DOWNLOADS back-stack entry.
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    // Reads "current_path" from the file manager's arguments and looks up its parent in the
    // directory map. If the map has no entry, onBackPressedClick gets null and nothing happens;
    // with no fragment or an empty path, the platform handles the press.
    private void openParentDirectoryOrFinishApp() {
        String previousPath = null;
        if (mFileManagerFragment != null && mFileManagerFragment.getArguments() != null) {
            previousPath = mFileManagerFragment.getArguments().get("current_path").toString();
        }

        if (previousPath != null && !previousPath.equals("")) {
            // The parent is loaded as an item click, so the new listing replaces the current one
            // through onGetFileManagerItems.
            onBackPressedClick(getParentDirectory(previousPath, GetDirectoryMapHelper.getDirectoryMap(mSharedPreferences, this)));
        } else {
            super.onBackPressed();
        }
    }

    // Registers an unidentified user; onDestroy logs that user out.
    private void registerIntercom() {
        Intercom.client().setBottomPadding(88);
        Intercom.client().registerUnidentifiedUser();
    }

    // The result arrives asynchronously in onGetCurrentVersionObject, because this activity is
    // passed as the listener.
    private void checkCurrentVersionApk() {
        GetCurrentVersionHelper getCurrentVersionHelper = new GetCurrentVersionHelper();
        getCurrentVersionHelper.checkCurrentVersionApk(this);
    }

    //Get parent directory
    private String getParentDirectory(String path, HashMap<String, String> directoryMap) {
        // Returns null for a path the map does not contain.
        return directoryMap.get(path);
    }

    // Chooses the first screen in priority order: shared text, then an activated user's browser,
    // then nothing until storage permission, then the gallery. The no-permission branch leaves
    // mustShowStartTab true, so a granted code-2 result calls this again, and that second call
    // cannot loop because the flag is cleared first.
    private void openStartTab() {
        if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
            processingNewIntent(getIntent());
            mAnalyticHelper.sendDataAnalytics("system_session_start_share", "true", "true", "system", "session_start_share", "true", null, 0);
            // The start tab is chosen; the permission result does not choose it again.
            mustShowStartTab = false;
        } else if (App.authentication.isUserActivated()) {

            Bundle bundle = new Bundle();
            // On the call from onCreate, browserBundle is still null, so the browser gets a null
            // bundle under this key.
            bundle.putBundle("true", browserBundle);
            browserFragment.setArguments(bundle);

            setFragment(browserFragment);
            // Selecting the item keeps the bar in step with the fragment just set.
            mBnvNavigationBar.setSelectedItemId(R.id.action_processing_link);

            mAnalyticHelper.sendDataAnalytics("browser_show", "true", "true", "browser", "show", "true", "true", 5);
            mustShowStartTab = false;
        } else if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is shown yet; the code-2 result picks the tab once permission is granted.
            mustShowStartTab = true;
        } else {
            // With permission already granted and no share or activation, the gallery opens.
            setFragment(GalleryFragment.newInstance());
        }
    }

    // Copies the request and strips the characters !, ', * and ~ from its name, so "my*clip!"
    // becomes "myclip". It then gives the copy a random id and hands it to the permission step.
    @Override
    public void onDownloadClick(DownloadObject downloadObject, String host) {
        DownloadObject currentDownloadObject = new DownloadObject(
            downloadObject.getUrl(),
            downloadObject.getName()
                .replace("!", "")
                .replace("\'", "")
                .replace("*", "")
                .replace("~", ""),
            downloadObject.getSubname(), downloadObject.isNoAudio(),
            downloadObject.getTitle(),
            downloadObject.getImage(),
            downloadObject.getFilesize(),
            downloadObject.getDuration(),
            downloadObject.isCanceled()
        );
        int min = 1;
        int max = 100000;

        // Math.random() lies in [0, 1), so the product plus 1 lies in [1, 100001) and the cast
        // gives an id from 1 to 100000.
        int randomNumber = (int) (Math.random() * max + min);
        currentDownloadObject.setId(randomNumber);

        getPermissionAndStartDownload(currentDownloadObject, host);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from getPermissionAndStartDownload and enqueues
        // mPendingDownloadObject. Code 2 comes from getWritePermission, showFileManager and
        // onSearchFragmentClose, and loads the start tab or the file list. On denial, the dialog
        // gets the same code, and onGotItClick asks again with it.
        switch (requestCode) {
            case 1:
                // The arrays are empty when the request is interrupted, which counts as a denial
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pending object joins the end of the queue, and the queue check starts it
                    // only if nothing is running.
                    mAlDownloadQueue.add(mPendingDownloadObject);
                    App.downloadedQueue.postValue(mAlDownloadQueue);
                    checkDownloadQueueAndStartDownload();

                    // Tells an open browser that its request was accepted.
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
                    if (currentFragment instanceof BrowserFragment) {
                        ((BrowserFragment) currentFragment).downloadStarted();
                    }

                    mAnalyticHelper.sendDataAnalytics("system_push_allowed", "true", "true", "system", "push_allowed", "true", null, 0);
                    mAnalyticHelper.sendDataAnalytics("system_storage_permitted", "true", "true", "system", "storage_permitted", "true", null, 0);
                } else {
                    // The pending object stays in place, so a later grant through onGotItClick
                    // with the same code still queues it.
                    showRequestPermissionsDialogFragment(1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    App.isWritePermissionGranted = true;
                    // When the file manager is already current, a grant changes nothing on screen.
                    if (!mSharedPreferences.getString("current_fragment", "").equals("fragment_file_manager")) {
                        if (mustShowStartTab) {
                            mustShowStartTab = false;
                            // The flag is cleared before the call so openStartTab's no-permission
                            // branch cannot bring this path back.
                            openStartTab();
                        } else {
                            // Loads the saved folder, or the download folder when badges are
                            // pending.
                            getFiles();
                        }
                    }


                    mAnalyticHelper.sendDataAnalytics("system_push_allowed", "true", "true", "system", "push_allowed", "true", null, 0);
                    mAnalyticHelper.sendDataAnalytics("system_storage_permitted", "true", "true", "system", "storage_permitted", "true", null, 0);
                } else {
                    showRequestPermissionsDialogFragment(2);
                }
                break;
        }
    }

    // Marks the file manager as current, makes sure the download folder exists, and lists files on
    // a new thread. Unseen finished-file badges redirect the listing to the download folder.
    // Results arrive through onGetFileManagerItems because this activity is passed as the
    // listener.
    private void getFiles() {
        mSharedPreferences.edit().putString("current_fragment", "fragment_file_manager").apply();
        createDirectorySaveFrom();

        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            // removeBadge posts its work to the UI thread, so the stored count drops to 0 slightly
            // later than this line.
            removeBadge(mBnvNavigationBar, 0);
            isDirectoryVideoDownloaderProToOpen = true;
        }

        new Thread(() -> {
            if (!isDirectoryVideoDownloaderProToOpen) {
                // An empty default path is passed through unchanged when no folder has been saved
                // yet.
                String currentPath = mSharedPreferences.getString("shared_prefs_current_path", "");

                new GetDirectoryHelper(currentPath, this, this,
                    false , false, false, null);
            } else {
                openDirectoryVideoDownloaderPro();
            }
        }).start();
    }

    private void showRequestPermissionsDialogFragment(int code) {
        // Skips when the dialog reports itself as shown, so repeated denials do not stack dialogs.
        if (mRequestPermissionsDialogFragment.isAdded) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("permissions_request_code", code);
            mRequestPermissionsDialogFragment.setArguments(bundle);
            // Exceptions from show, such as a commit after the state is saved, are swallowed and
            // no dialog appears.
            mRequestPermissionsDialogFragment.show(getSupportFragmentManager(), "dialog_fragment_request_permissions");
        } catch (Exception e) {

        }
    }

    private void createDirectorySaveFrom() {
        // mkdir creates only this one folder under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    // Sends the tracking event once: the stored boolean flips to true on the first call and blocks
    // every later call.
    private void initAdjustEventFirstDownload() {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);

        //Initialize Ajust Event First Download
        if (!sharedPreferences.getBoolean("shared_prefs_event_first_download", false)) {
            AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(adjustEvent);
            sharedPreferences.edit().putBoolean("shared_prefs_event_first_download", true).apply();
        }
    }

    private void getPermissionAndStartDownload(DownloadObject downloadObject, String host) {
        mPendingDownloadObject = downloadObject;
        // Every download goes through request code 1, even when the permission is already granted.
        // The object waits in mPendingDownloadObject until the result arrives.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

        // Runs at request time, before the permission result, so a denied request still counts
        // here.
        initAdjustEventFirstDownload();

        mAnalyticHelper.sendDataAnalytics("vidacha_download_button_pressed", host, "host", "vidacha", "download_button_pressed", host, null, 0);
    }

    // Same copy-and-request path as onDownloadClick, except that the name is kept unchanged.
    @Override
    public void onQualityChanged(DownloadObject downloadObject, String host) {
        DownloadObject currentDownloadObject = new DownloadObject(
            downloadObject.getUrl(),
            downloadObject.getName(),
            downloadObject.getSubname(),
            downloadObject.isNoAudio(),
            downloadObject.getTitle(),
            downloadObject.getImage(),
            downloadObject.getFilesize(),
            downloadObject.getDuration(),
            downloadObject.isCanceled()
        );

        int min = 1;
        int max = 100000;

        int randomNumber = (int) (Math.random() * max + min);
        currentDownloadObject.setId(randomNumber);

        getPermissionAndStartDownload(currentDownloadObject, host);
    }

    // replace removes every fragment in the container, including a downloads list added on top,
    // and commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
    // mCurrentFragment updates at once although the transaction runs later.
    private void setFragmentWithoutCheck(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
            .replace(R.id.frame_layout_fragment_container, fragment)
            .commitAllowingStateLoss();

        mCurrentFragment = fragment;
    }

    // Skips a fragment already attached or already recorded as current, so reselecting a tab does
    // not rebuild its screen.
    private void setFragment(Fragment fragment) {
        if (!fragment.isAdded()) {
            if (mCurrentFragment != fragment) {
                setFragmentWithoutCheck(fragment);
            }
        }
    }

    private void setFragmentAllowingStateLoss(Fragment fragment) {
        if (!fragment.isAdded()) {
            if (mCurrentFragment != fragment) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                    .replace(R.id.frame_layout_fragment_container, fragment)
                    .commitAllowingStateLoss();

                mCurrentFragment = fragment;
            }
        }
    }

    // Rebuilds the badge on the given item. When the stored count is not 1, the last child of item
    // 0 is taken as the previous badge and removed first: count 1 inflates a first badge, and
    // count 2 removes the "1" badge and inflates "2". Every caller passes position 0.
    private void addBadgesForNavigationBar(int position, String badgesCount) {
        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 1) {
            BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(0);

            itemView.removeViewAt(itemView.getChildCount() - 1);
        }

        BottomNavigationMenuView bottomNavigationMenuView =
            (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(position);

        // With attachToRoot true, inflate returns itemView itself, so the lookup below finds the
        // first badge text view inside the item.
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, itemView, true);

        TextView number = badge.findViewById(R.id.notifications_badge);
        number.setText(badgesCount);
    }

    // Runs only when the stored count is non-zero. It then removes the item's last child, taken as
    // the badge, and zeroes the count on the UI thread, so it is callable from worker threads.
    public void removeBadge(BottomNavigationView bottomNavigationView, int position) {
        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(position);
                    itemView.removeViewAt(itemView.getChildCount() - 1);

                    mSharedPreferences.edit().putInt("shared_prefs_finished_files_badges", 0).apply();
                }
            });
        }
    }

    // Both branches post to the UI thread, so callers on any thread may toggle the bar.
    public void setProgressBar(boolean isVisible) {
        if (isVisible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbDownload.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPbDownload.setVisibility(View.GONE);
                }
            });
        }
    }

    // Acts by the selected tab: the finished tab gets a toast plus the badge, the browser tab only
    // the badge, and any other tab nothing.
    public void onFileDownloaded(String fileName) {
        Menu menu = mBnvNavigationBar.getMenu();
        MenuItem menuItem = menu.findItem(mBnvNavigationBar.getSelectedItemId());

        switch (menuItem.getItemId()) {
            case R.id.action_finished:
                Toast.makeText(this, getResources().getString(R.string.toast_file_downloaded), Toast.LENGTH_SHORT).show();
                showBadgeCount();
                break;

            case R.id.action_processing_link:
                showBadgeCount();
                break;
        }
    }

    // A stored count above 9 shows "9+", so 12 shows "9+" and 4 shows "4"; a count of 0 adds no
    // badge.
    private void initBottomNavigationBarBadges() {
        BottomNavigationMenuView bottomNavigationMenuView =
            (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(0);


        if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, itemView, true);
            TextView number = badge.findViewById(R.id.notifications_badge);

            if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) > 9) {
                number.setText("9+");
            } else {
                number.setText(String.valueOf(mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0)));
            }
        }
    }

    // Only finished updates do anything: an open browser is told the title and whether work
    // remains. Work remains when the queue is non-empty or the current object differs from the
    // finished one by equals.
    public void onDownloadProcessUpdate(int currentProgress, boolean isDownloadFinished,
                                        String downloadFileTitle,
                                        boolean isCurrentDownloadFileNoAudio,
                                        String currentDownloadFileNameOfQuality,
                                        long lenght,
                                        long downloadTime, DownloadObject downloadObject) {
        if (isDownloadFinished) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
            if (currentFragment instanceof BrowserFragment) {
                ((BrowserFragment) currentFragment).downloadEnded(downloadObject.getTitle(), !mAlDownloadQueue.isEmpty() || (mCurrentDownloadObject != null && !mCurrentDownloadObject.equals(downloadObject)));
            }
        }
    }

    private void showRateUsDialog() {
        // Shows the dialog only when a request is pending and canShowRateUs returns false, and
        // clears the request so it shows once.
        if (mustShowRateUs && !App.authentication.canShowRateUs()) {
            mustShowRateUs = false;
            final RateUsDialogFragment rateUsDialogFragment = RateUsDialogFragment.newInstance();
            rateUsDialogFragment.show(getSupportFragmentManager(), RateUsDialogFragment.class.getName());
        }
    }

    // Starts the queue head when the in-progress flag is false and the head is present and not
    // canceled. A canceled head is rotated to the end while any item is still live: [A canceled,
    // B] becomes [B, A], then B starts and A remains. If all are canceled, only the listener is
    // told; if the queue is empty, the current object is cleared.
    private void checkDownloadQueueAndStartDownload() {
        if (mAlDownloadQueue.size() != 0 &&
            !mSharedPreferences.getBoolean("shared_prefs_is_download_in_progress", false)) {

            if (mAlDownloadQueue.get(0) != null && !mAlDownloadQueue.get(0).isCanceled()) {
                // The head is read before removal so the service, mCurrentDownloadObject and the
                // listener all see the same object.
                startDownloadService(mAlDownloadQueue.get(0));

                mCurrentDownloadObject = mAlDownloadQueue.get(0);

                mAlDownloadQueue.remove(0);
                onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
                App.downloadedQueue.postValue(mAlDownloadQueue);
            } else {
                // The recursion ends because a live item reaches the head within one pass over the
                // queue.
                if (mAlDownloadQueue.size() > 0 && checkDownloadQueueElementsForIsCanceled(mAlDownloadQueue)) {
                    // Move the canceled head to the end of the queue and try the next one
                    mAlDownloadQueue.add(mAlDownloadQueue.get(0));
                    // Removes index 0, the original head; its re-added copy at the end remains.
                    mAlDownloadQueue.remove(0);
                    checkDownloadQueueAndStartDownload();
                } else {
                    // просто обновляем интейфейс
                    onDownloadQueueIsAllCanceledFilesListener.onDownloadQueueIsAllCanceled();
                }
            }
        } else if (mAlDownloadQueue.size() == 0) {
            // The current object is cleared only here, so it still names the last item until a
            // check finds the queue empty.
            mCurrentDownloadObject = null;
            onAllFilesDownloadedListener.onAllFilesDownloaded();
            App.downloadedQueue.postValue(new ArrayList<>());
        }
    }

    private void startDownloadService(DownloadObject object) {
        // Clears the stopped flag before starting, so the stored flag matches the service's state.
        mSharedPreferences.edit().putBoolean("is_service_stopped", false).apply();
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("service_start_action");
        intent.putExtra("current_download_object", object);
        // The object travels under "current_download_object" together with the start action.
        startService(intent);
    }

    // Stops the service by its component and then marks it as stopped in preferences.
    private void stopDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("service_stop_action");
        // stopService does not deliver this intent to the service, so the action and empty extra
        // have no effect on it.
        intent.putExtra("current_download_object", "");
        stopService(intent);
        mSharedPreferences.edit().putBoolean("is_service_stopped", true).apply();
    }

    private void saveWorkRequestId(UUID uuid) {
        // Stored as a string so the id survives in preferences.
        mSharedPreferences.edit().putString("work_request_id", uuid.toString()).apply();
    }

    // Returns true when at least one item is not canceled: [canceled, canceled] gives false,
    // [canceled, live] gives true, and an empty list gives false.
    private boolean checkDownloadQueueElementsForIsCanceled(ArrayList<DownloadObject> alDownloadQueue) {
        int itemsCount = 0;

        for (int i = 0; i < alDownloadQueue.size(); ++i) {
            if (!alDownloadQueue.get(i).isCanceled()) {
                itemsCount += 1;
            }
        }

        if (itemsCount == 0) {
            return false;
        } else {
            return true;
        }
    }

    // Requeues a copy of the passed object at the end with a new random id and the same canceled
    // state. It then stops the service, clears the in-progress flag and tries the queue. A
    // canceled copy is skipped by rotation until onFileInQueueRestarted revives it.
    @Override
    public void onDownloadFileIsCanceled(DownloadObject downloadObject) {
        DownloadObject newDownloadObject = new DownloadObject(
            downloadObject.getUrl(),
            downloadObject.getName(),
            downloadObject.getSubname(),
            downloadObject.isNoAudio(),
            downloadObject.getTitle(),
            downloadObject.getImage(),
            downloadObject.getFilesize(),
            downloadObject.getDuration(),
            downloadObject.isCanceled()
        );

        int min = 1;
        int max = 100000;

        int randomNumber = (int) (Math.random() * max + min);
        newDownloadObject.setId(randomNumber);
        mAlDownloadQueue.add(newDownloadObject);

        onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
        App.downloadedQueue.postValue(mAlDownloadQueue);

        stopDownloadService();

        // The flag is cleared before the check, because checkDownloadQueueAndStartDownload starts
        // nothing while it reads true.
        mSharedPreferences.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        checkDownloadQueueAndStartDownload();
    }

    @Override
    public void onCanceledFileFinished() {
        // Handler() binds to the calling thread's looper and runs the check after a 500 ms delay.
        new Handler().postDelayed(() -> checkDownloadQueueAndStartDownload(), 500);
    }


    // Clears the in-progress flag, drops the object from the queue by equals and stops the service
    // before the next check. An object not in the queue, such as the running one, leaves the queue
    // unchanged. Only the live data hears about the queue change, not the queue listener.
    @Override
    public void onDownloadFileIsDeleted(DownloadObject downloadObject) {

        Log.d("AAAAA", "onDownloadFileIsDeleted" + mWorkRequestId);

        mSharedPreferences.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        mAlDownloadQueue.remove(downloadObject);
        App.downloadedQueue.postValue(mAlDownloadQueue);

        stopDownloadService();

        checkDownloadQueueAndStartDownload();
    }

    //Удаляем из очереди
    @Override
    public void onFileInQueueDeleted(DownloadObject downloadObject) {
        // Removes by equals and informs both the listener and the live data, but starts nothing
        // even if the queue becomes runnable.
        mAlDownloadQueue.remove(downloadObject);
        onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
        App.downloadedQueue.postValue(mAlDownloadQueue);
    }

    // Clears the canceled mark and writes the object back at position, which must be a valid index
    // in the current queue or set throws. The next check can then start it or rotate to it.
    @Override
    public void onFileInQueueRestarted(DownloadObject downloadObject, int position) {
        downloadObject.setCanceled(false);
        mAlDownloadQueue.set(position, downloadObject);
        onDownloadQueueChangeListener.onDownloadQueueChange(mAlDownloadQueue);
        App.downloadedQueue.postValue(mAlDownloadQueue);

        checkDownloadQueueAndStartDownload();
        mAnalyticHelper.sendDataAnalytics("file_section_resume_download", "true", "true", "file_manager", "dialog_fragment_tag_rename_file", "resume_download", null, 0);
    }

    // Saves the running item's title, size, type name and no-audio flag so they can be read back
    // from preferences.
    public void onEventMainThread(SaveCurrentDownloadObjectEvent saveCurrentDownloadObjectEvent) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("shared_prefs_current_download_file_title", saveCurrentDownloadObjectEvent.getTitle());
        editor.putLong("shared_prefs_current_download_file_size", saveCurrentDownloadObjectEvent.getLenght());
        editor.putString("shared_prefs_current_download_file_type", saveCurrentDownloadObjectEvent.getName());
        editor.putBoolean("shared_prefs_current_download_file_is_no_audio", saveCurrentDownloadObjectEvent.isNoAudio()).apply();
    }

    // Shows a no-response toast and reports the response code in analytics; the queue is not
    // advanced here.
    public void onEventMainThread(WorkerReturnResponseCodeEvent workerReturnResponseCodeEvent) {
        Toast.makeText(this, getResources().getString(R.string.no_server_response), Toast.LENGTH_SHORT).show();

        mAnalyticHelper.sendDataAnalytics("browser_error_download_abort", String.valueOf(workerReturnResponseCodeEvent.getResponseCode()), "code_response", "browser_error", "download_abort", "true", String.valueOf(workerReturnResponseCodeEvent.getResponseCode()), 3);
    }

    public void onEventMainThread(NoSDCardEvent noSDCardEvent) {
        Toast.makeText(this, getResources().getString(R.string.no_sd_card), Toast.LENGTH_SHORT).show();
    }

    // Uses the same kilobyte-based percentage as the progress receiver. With isDownloadFinished
    // false, onDownloadProcessUpdate takes no action on these updates.
    public void onEventMainThread(UpdateWorkerProgressEvent updateWorkerProgressEvent) {
        onDownloadProcessUpdate(
            updateWorkerProgressEvent.getCount() * 100 / Math.max(1, updateWorkerProgressEvent.getLenght() / 1024),
            false, updateWorkerProgressEvent.getDownloadObject().getTitle(),
            updateWorkerProgressEvent.getDownloadObject().isNoAudio(),
            updateWorkerProgressEvent.getDownloadObject().getName(),
            updateWorkerProgressEvent.getLenght(),
            updateWorkerProgressEvent.getDownloadTime(),
            updateWorkerProgressEvent.getDownloadObject()
        );
    }

    public void onEventMainThread(WorkerDownloadFinishedEvent workerDownloadFinishedEvent) {
        // An empty queue at finish clears the flag, so onFileDownloadedInProcessingLinkFragment
        // may open the download folder.
        if (mAlDownloadQueue.size() == 0) {
            mSharedPreferences.edit().putBoolean("dont_open_videodownloaderpro_directory", false).apply();
        }

        // After a 300 ms delay, reports the finish to the browser, stores the new file name and
        // adds one to the badge count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDownloadProcessUpdate(100, true,
                    workerDownloadFinishedEvent.getDownloadObject().getTitle(),
                    workerDownloadFinishedEvent.getDownloadObject().isNoAudio(),
                    workerDownloadFinishedEvent.getDownloadObject().getName(),
                    workerDownloadFinishedEvent.getLenght(),
                    workerDownloadFinishedEvent.getCounerFromTimeLogic(),
                    workerDownloadFinishedEvent.getDownloadObject()
                );

                mCurrentDownloadedFileName = workerDownloadFinishedEvent.getNewFileName();

                changeBadgesCount(mCurrentDownloadedFileName);
            }
        }, 300);
    }

    // Code 2 sends the answer to the start-tab or file-list branch of onRequestPermissionsResult.
    @Override
    public void getWritePermission() {
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    @Override
    public void changeBadgesCount(String fileName) {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_prefs_events", MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so showBadgeCount, reached through
        // onFileDownloaded, already reads the new count.
        sharedPreferences.edit().putInt("shared_prefs_finished_files_badges", sharedPreferences.getInt("shared_prefs_finished_files_badges", 0) + 1).apply();

        onFileDownloaded(fileName);
    }

    // Builds a new FileManagerFragment for every listing and rebinds the copy-mode listeners to
    // it. It then shows the fragment by the first matching flag: scrollToNewFile,
    // isFragmentUpdate, then isClickOnItem. Listings that arrive while the browser tab is selected
    // are dropped, so a late result cannot cover the browser.
    @Override
    public void onGetFileManagerItems(ArrayList<FileManagerItem> alFileManager, boolean isClickOnItem, String parent,
                                      String currentPath, String sortType, boolean isFragmentUpdate, boolean scrollToNewFile, String nameOfLastChanges, String host, ArrayList<DirectoryPathElement> alDirectoriesPath) {
        if (mBnvNavigationBar.getSelectedItemId() == R.id.action_processing_link) {
            return;
        }
        // Clears the badge on the UI thread when the listing's parent is the download folder.
        removeBadgesIsVideoDownloaderProDirectoryOpen(parent);

        //Create fragment
        mFileManagerFragment = new FileManagerFragment();

        onFileCopyOrMoveSelectListener = (OnFileCopyOrMoveSelectListener) mFileManagerFragment;
        onCopyOrPasteModeDisabledListener = (OnCopyOrPasteModeDisabledListener) mFileManagerFragment;

        // mHideMenu passes the copy-mode state into every new listing.
        FileManagerFragment.init(alFileManager, (FileManagerFragment) mFileManagerFragment, parent,
                                    currentPath, sortType, nameOfLastChanges, host, alDirectoriesPath, mHideMenu);

        if (scrollToNewFile) {
            // setFragment may skip the replace, but mCurrentFragment is set below either way so
            // later checks treat the listing as current.
            setFragment(mFileManagerFragment);
            removeBadge(mBnvNavigationBar, 0);
            mCurrentFragment = mFileManagerFragment;

            if (getSupportFragmentManager().getFragments().size() != 0) {
                // The first fragment the manager lists is read now, while the replace committed
                // above still runs asynchronously.
                Fragment frag = getSupportFragmentManager().getFragments().get(0);

                ((OnScrollRecyclerViewToNewFileListener) mCurrentFragment).onScrollRecyclerViewToNewFile(mCurrentDownloadedFileName, frag);
            }
        } else if (isFragmentUpdate) {
            Log.d("AAAAA", "onFragmentDataUpdate");

            // Replaces whatever the container holds with the new file manager in a single
            // transaction, so the container holds only the fresh listing.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The commit allows state loss, so a listing that arrives after the state is saved
            // still replaces the screen.
            ft.replace(R.id.frame_layout_fragment_container, mFileManagerFragment).commitAllowingStateLoss();

            Fragment frag = getSupportFragmentManager().getFragments().get(0);

            ((OnScrollRecyclerViewToNewFileListener) mFileManagerFragment).onScrollRecyclerViewToNewFile(
                nameOfLastChanges, frag);

        } else if (isClickOnItem) {
            // A folder click shows the new listing and records it as current.
            Log.d("AAAAA", "onItemClick");
            setFragment(mFileManagerFragment);
            mCurrentFragment = mFileManagerFragment;
        } else if (isFragmentUpdate) {
            setFragment(mFileManagerFragment);

            Fragment frag = getSupportFragmentManager().getFragments().get(0);

            ((OnScrollRecyclerViewToNewFileListener) mFileManagerFragment).onScrollRecyclerViewToNewFile(
                nameOfLastChanges, frag);
        } else {
            // The default path shows the listing without scrolling.
            setFragment(mFileManagerFragment);
        }
    }

    private void removeBadgesIsVideoDownloaderProDirectoryOpen(String parent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because callers may deliver listings from a background
                // thread.
                if (mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0) != 0 &&
                    parent != null && parent.equals("VideoDownloaderPro")) {
                    removeBadge(mBnvNavigationBar, 0);
                }
            }
        });
    }

    @Override
    public void onDirectoryClick(String currentDirectoryFullPath) {
        // Loads the tapped folder as an item click, so onGetFileManagerItems takes its
        // isClickOnItem branch.
        new GetDirectoryHelper(currentDirectoryFullPath, this, this,
            true, false, false, null);
    }

    // Enters copy or move mode: hides the bar, shows the matching bottom bar and title, and
    // re-anchors the progress bar above it. Every exit restores the bar, re-anchors the progress
    // bar, clears the stored mode flag, tells the fragment and resets mHideMenu. Only copy or
    // paste then calls onFileCopyOrMoveSelected.
    @Override
    public void onFileCopyOrMove(boolean isCopy, FileManagerItem fileManagerItem) {
        TextView tvTitle = findViewById(R.id.text_view_current_mode);

        // Set first so listings loaded during the mode, such as folder clicks to choose a target,
        // receive the flag.
        mHideMenu = true;

        if (isCopy) {
            mBnvNavigationBar.setVisibility(View.GONE);
            mClMoveTo.setVisibility(View.GONE);
            mClCopyTo.setVisibility(View.VISIBLE);
            mClTitleCopyMode.setVisibility(View.VISIBLE);

            tvTitle.setText(getTitleForCurrentMode(isCopy, fileManagerItem));

            ConstraintSet constraintSet = new ConstraintSet();

            constraintSet.clone(mClCreator);
            // Anchoring the progress bar to the copy bar's top keeps it visible while the bottom
            // bar is hidden.
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_copy, ConstraintSet.TOP, 0);
            constraintSet.applyTo(mClCreator);

            TextView tvCancelCopy = findViewById(R.id.text_view_cancel_copy);
            // setOnClickListener replaces the handler from any earlier entry into the mode, so
            // each handler uses this call's fileManagerItem.
            tvCancelCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);

                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });

            TextView tvCopy = findViewById(R.id.text_view_copy);
            tvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visible fragment is read before the mode closes, so the copy targets the
                    // folder on screen.
                    Fragment currentVisibleFragment = null;

                    if (getSupportFragmentManager().getFragments().size() != 0) {
                        currentVisibleFragment = getSupportFragmentManager().getFragments().get(0);
                    }

                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);

                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;

                    // true selects copy; the stored parent path and adapter come from
                    // onPopBackStackClick.
                    onFileCopyOrMoveSelectListener.onFileCopyOrMoveSelected(true, fileManagerItem, mParentPath, mAdapter, currentVisibleFragment);
                }
            });

            // The close icon is shared by both modes, and each entry replaces its handler.
            ImageView ivClose = findViewById(R.id.image_view_close_copy_mode);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);

                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });
        } else {
            mBnvNavigationBar.setVisibility(View.GONE);
            mClMoveTo.setVisibility(View.VISIBLE);
            mClCopyTo.setVisibility(View.GONE);
            mClTitleCopyMode.setVisibility(View.VISIBLE);

            tvTitle.setText(getTitleForCurrentMode(isCopy, fileManagerItem));

            ConstraintSet constraintSet = new ConstraintSet();

            constraintSet.clone(mClCreator);
            // In move mode, the progress bar is anchored to the paste bar instead.
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.constraint_layout_paste, ConstraintSet.TOP, 0);
            constraintSet.applyTo(mClCreator);

            TextView tvCancelPaste = findViewById(R.id.text_view_cancel_paste);
            tvCancelPaste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);

                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });

            TextView tvPaste = findViewById(R.id.text_view_paste);
            tvPaste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment currentVisibleFragment = null;

                    if (getSupportFragmentManager().getFragments().size() != 0) {
                        currentVisibleFragment = getSupportFragmentManager().getFragments().get(0);
                    }

                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);

                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;

                    // false selects move, with the same path, adapter and visible fragment as
                    // copy.
                    onFileCopyOrMoveSelectListener.onFileCopyOrMoveSelected(false, fileManagerItem, mParentPath, mAdapter, currentVisibleFragment);
                }
            });

            ImageView ivClose = findViewById(R.id.image_view_close_copy_mode);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBnvNavigationBar.setVisibility(View.VISIBLE);
                    mClMoveTo.setVisibility(View.GONE);
                    mClCopyTo.setVisibility(View.GONE);
                    mClTitleCopyMode.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mClCreator);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM, R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(mClCreator);

                    mSharedPreferences.edit().putBoolean("shared_prefs_current_mode_copy_move", false).apply();
                    onCopyOrPasteModeDisabledListener.onCopyOrPasteModeDisabled();
                    mHideMenu = false;
                }
            });
        }
    }

    // Builds the mode title, cutting long names: in ru locales at 9 characters for copy and 8 for
    // move, otherwise at 12 with "to" appended. Example: copying "holiday_video.mp4" (17
    // characters) in English gives "Copy «holiday_vide...» to".
    private String getTitleForCurrentMode(boolean isCopy, FileManagerItem fileManagerItem) {
        if (isCopy) {
            // Any locale string containing "ru", such as ru_RU, picks the ru-locale text.
            if (Locale.getDefault().toString().contains("ru")) {
                String currentTitle = "Копировать «";
                if (fileManagerItem.getName().length() > 9) {
                    currentTitle += fileManagerItem.getName().substring(0, 9) + "...»";
                } else {
                    currentTitle += fileManagerItem.getName() + "»";
                }
                return currentTitle;
            } else {
                String currentTitle = "Copy «";
                if (fileManagerItem.getName().length() > 12) {
                    currentTitle += fileManagerItem.getName().substring(0, 12) + "...» ";
                } else {
                    currentTitle += fileManagerItem.getName() + "» ";
                }
                currentTitle += "to";
                return currentTitle;
            }
        } else {
            if (Locale.getDefault().toString().contains("ru")) {
                String currentTitle = "Переместить «";
                if (fileManagerItem.getName().length() > 8) {
                    currentTitle += fileManagerItem.getName().substring(0, 8) + "...»";
                } else {
                    currentTitle += fileManagerItem.getName() + "»";
                }
                return currentTitle;
            } else {
                String currentTitle = "Move «";
                if (fileManagerItem.getName().length() > 12) {
                    currentTitle += fileManagerItem.getName().substring(0, 12) + "...» ";
                } else {
                    currentTitle += fileManagerItem.getName() + "» ";
                }
                currentTitle += "to";
                return currentTitle;
            }
        }
    }

    @Override
    public void onFileCopyState(boolean isStart) {
        // Posts to the UI thread because copy progress may be reported from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStart) {
                    mPbDownload.setVisibility(View.VISIBLE);
                } else {
                    mPbDownload.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPopBackStackClick(String parentDirectory, FileManagerListRecyclerAdapter fileManagerListRecyclerAdapter) {
        // Kept for the next copy or move confirmation, which passes both to the fragment.
        mParentPath = parentDirectory;
        mAdapter = fileManagerListRecyclerAdapter;
    }

    @Override
    public void onBackPressedClick(String currentDirectoryFullPath) {
        // A null path, produced when the directory map has no parent, is ignored, so the back
        // press leaves the screen as it is.
        if (currentDirectoryFullPath != null) {
            new GetDirectoryHelper(currentDirectoryFullPath, this, this,
                true, false, false, null);
        }
    }

    private void openVideoDownloaderProDirectory() {
        // The flag is set before the tab change and stays set until getFiles or
        // openDirectoryVideoDownloaderPro reads it.
        isDirectoryVideoDownloaderProToOpen = true;
        mBnvNavigationBar.setSelectedItemId(R.id.action_finished);
    }

    // Shows nothing for 0, "9+" above 9 and the exact number otherwise, so 10 shows "9+".
    private void showBadgeCount() {
        int numberOfElements = mSharedPreferences.getInt("shared_prefs_finished_files_badges", 0);
        if (numberOfElements > 9) {
            addBadgesForNavigationBar(0, "9+");
        } else if (numberOfElements != 0) {
            addBadgesForNavigationBar(0, String.valueOf(numberOfElements));
        }
    }

    private void openDirectoryVideoDownloaderPro() {
        //GetDirectoryHelper
        mIvArrowPrevious = findViewById(R.id.image_view_arrow_previous);

        // Only acts when a request is pending, and clears it first so one request opens the folder
        // once.
        if (isDirectoryVideoDownloaderProToOpen) {
            isDirectoryVideoDownloaderProToOpen = false;

            // Loads the download folder by its name and then clears the badge.
            new GetDirectoryHelper("VideoDownloaderPro", this, this,
                true, false, true, null);

            removeBadge(mBnvNavigationBar, 0);
        }
    }

    private void showUpdateDialog(String version) {
        UpdateApkDialogFragment
            .instance(version)
            .show(getSupportFragmentManager(), "dialog_fragment_update_apk");
    }

    @Override
    public void onFileDownloadedInProcessingLinkFragment(boolean isLinkProcessing, boolean isMultipleResult) {
        // A single result downloaded outside link processing opens the download folder unless the
        // stored flag forbids it; every other case only refreshes the badge.
        if (!isLinkProcessing && !isMultipleResult &&
            !mSharedPreferences.getBoolean("dont_open_videodownloaderpro_directory", false)) {
            openVideoDownloaderProDirectory();
        } else {
            showBadgeCount();
        }
    }

    @Override
    public void onUpdateUIWhenCopyingAndPasting(String path, String nameOfPastedFile) {
        // Reloads the target folder as an update, passing the pasted file's name so the list can
        // scroll to it.
        new GetDirectoryHelper(path, this, this, false, true, false, nameOfPastedFile);
    }

    @Override
    public void onGetCurrentVersionObject(CurrentVersionObject currentVersionObject) {
        // The dialog opens only when both url and version are present; otherwise the result is
        // ignored.
        if (currentVersionObject.getUrl() != null && currentVersionObject.getVersion() != null) {
            mCurrentVersionObject = currentVersionObject;

            showUpdateDialog(currentVersionObject.getVersion());
        }
    }

    @Override
    public void onUpdateClick() {
        // Opens the url kept from the version check in whatever app handles ACTION_VIEW.
        if (mCurrentVersionObject != null && mCurrentVersionObject.getUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mCurrentVersionObject.getUrl()));
            startActivity(intent);
        }
    }

    // Adds the downloads list on top of the current screen with a back-stack entry, so back
    // returns to the screen beneath. It passes the queue and the running object as arguments and
    // sets the key so onBackPressed pops that entry. A previous instance found by tag is removed
    // first.
    @Override
    public void showDownloads() {
        // Skips when the downloads fragment reports itself as shown.
        if (mProcessingFilesFragment.isAdded) {
            return;
        }

        mSharedPreferences.edit().putString("current_fragment", "fragment_progress").apply();

        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("array_list_download_queue", mAlDownloadQueue);
        bundle.putParcelable("current_download_object", mCurrentDownloadObject);

        mProcessingFilesFragment.setArguments(bundle);

        // The remove and the add are separate transactions, committed in that order.
        final Fragment downloads = getSupportFragmentManager().findFragmentByTag(DOWNLOADS);
        if (downloads != null) {
            getSupportFragmentManager().beginTransaction()
                .remove(downloads)
                .commit();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        try {
            // add, not replace, keeps the fragment beneath alive, and commitAllowingStateLoss
            // tolerates a saved state.
            ft.add(R.id.frame_layout_fragment_container, mProcessingFilesFragment, DOWNLOADS)
                .addToBackStack(DOWNLOADS)
                .commitAllowingStateLoss();

            mCurrentFragment = mProcessingFilesFragment;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDownloadedFolder() {
        // Selecting the finished tab runs the bar listener, which shows the gallery.
        mBnvNavigationBar.setSelectedItemId(R.id.action_finished);

        // Opens the folder only if an earlier call set isDirectoryVideoDownloaderProToOpen.
        openDirectoryVideoDownloaderPro();
    }

    @Override
    public void onFileManagerSearchClick() {
        if (mSearchFragment != null) {
            // The search key makes the next back press close search through onSearchFragmentClose.
            mSharedPreferences.edit().putString("current_fragment", "fragment_search").apply();
            setFragment(mSearchFragment);
        }
    }

    @Override
    public void onSearchFragmentClose() {
        // Closing search goes through the code-2 result, which reloads the file list or the start
        // tab when granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    @Override
    public void saveWebViewBundle(Bundle webViewBundle) {
        // Kept until the browser is shown again, when it is passed back as an argument.
        browserBundle = webViewBundle;
    }

    @Override
    public void showGuideBg() {
        // The flag is set on every SDK level, but the fade-in only runs on Lollipop and later.
        isGuideMode = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
            alphaAnimation.setDuration(1000);
            findViewById(R.id.guide_bg).startAnimation(alphaAnimation);
            findViewById(R.id.guide_bg).setVisibility(View.VISIBLE);
        }
    }

    // Clears the guide flag at once and hides the overlay when the one-second fade ends.
    @Override
    public void hideGuideBg() {
        isGuideMode = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.guide_bg).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.guide_bg).startAnimation(alphaAnimation);
        }
    }

    // Sizes the shadow overlay around the bar items. The right part is as wide as the first item's
    // screen x plus one shadow width, and the left margin is the gap between the first two items
    // minus two shadow widths. With x=0, a second item at 270 and a shadow of 10, the width is 10
    // and the margin 250.
    @Override
    public void showGuideDownloaded() {
        // Blocks the browser tab until hideGuideDownloaded clears the flag.
        isGuideLastStep = true;
        View right = findViewById(R.id.right);
        int shadowWidth = getResources().getDimensionPixelSize(R.dimen.bottom_sheet_shadow_width);

        ViewGroup.LayoutParams layoutParams = right.getLayoutParams();
        layoutParams.width = getPosition() + shadowWidth;
        right.setLayoutParams(layoutParams);


        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) findViewById(R.id.left).getLayoutParams();

        int diffPosition = getDiffPosition();
        layoutParams2.leftMargin = diffPosition - shadowWidth * 2;

        LinearLayout linearLayout = findViewById(R.id.shadow_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.f);
            alphaAnimation.setDuration(1000);
            linearLayout.startAnimation(alphaAnimation);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    // Unblocks the browser tab at once; the overlay is hidden when the fade ends.
    @Override
    public void hideGuideDownloaded() {
        isGuideLastStep = false;

        LinearLayout linearLayout = findViewById(R.id.shadow_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    linearLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            linearLayout.startAnimation(alphaAnimation);
        }
    }

    // Forwards the fragment's analytics call unchanged.
    @Override
    public void sendEvent(String event, String nameOfQuality, String category, String action,
                          String label, String game, String value) {
        mAnalyticHelper.sendAnalyticsNew(event, nameOfQuality, category, action, label, game, value);
    }

    // Returns the first bottom-bar item's x on screen, which is only valid after layout has run.
    @Override
    public int getPosition() {
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);

        View view = bottomNavigationMenuView.getChildAt(0);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    // Returns the screen distance between the first two bar items, the spacing of one tab.
    public int getDiffPosition() {
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) mBnvNavigationBar.getChildAt(0);

        View view = bottomNavigationMenuView.getChildAt(1);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int secondPosition = location[0];

        int firstPosition = getPosition();
        return secondPosition - firstPosition;
    }

    // Removes search, marks the file manager as current, resolves the file's folder and loads it
    // as an update with fileName as the scroll target.
    @Override
    public void onShowFileInDirectory(String fullPathFile, String fileName) {
        getSupportFragmentManager().beginTransaction().remove(mSearchFragment).commitAllowingStateLoss();

        mSharedPreferences.edit().putString("current_fragment", "fragment_file_manager").apply();

        mCurrentFragment = mFileManagerFragment;

        GetDirectoryMapHelper getDirectoryMapHelper = new GetDirectoryMapHelper();
        String path = getDirectoryMapHelper.getPathForHelper(fullPathFile);

        new GetDirectoryHelper(path, this, this,
            false, true, false, fileName);
    }

    // Asks again with the same code, so a grant lands in the same branch as the original request.
    @Override
    public void onGotItClick(int code) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }

    // Forwards the two-parameter event to the helper unchanged.
    @Override
    public void sendEventToFbWith2Parameters(String event, String nameOfQuality, String category, String category1, String title,
                                             String label, String game, String game1, String param) {
        mAnalyticHelper.sendAnalyticsWithFirebaseParams(event, nameOfQuality, category, category1, title, label, game, game1, param);
    }

    // Creates a new gallery each time, so the container is always replaced.
    @Override
    public void showGallery() {
        setFragment(GalleryFragment.newInstance());
    }

    @Override
    public void showFileManager() {
        // With permission already granted the files load at once; otherwise the code-2 result
        // loads them.
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            getFiles();
        }

        mAnalyticHelper.sendDataAnalytics("bottom_menu_file_section_click", "true", "true", "bottom_menu", "file_section", "click", null, 0);
    }

    // Selecting the item runs the bar listener, which handles the browser's arguments and
    // fragment.
    @Override
    public void showBrowser() {
        mBnvNavigationBar.setSelectedItemId(R.id.action_processing_link);
    }

    @Override
    public void removeBadge() {
        removeBadge(mBnvNavigationBar, 0);
    }

    // Tries a market-scheme link first and falls back to the web store page when no app resolves
    // it; if neither resolves, nothing opens. The flags keep the store out of history and open it
    // as its own task.
    @Override
    public void likeIsClicked() {
        mAnalyticHelper.sendDataAnalytics("system", "true", "true", "rate_1", "like", "resume_download", null, 0);

        Uri marketUri = Uri.parse("market://details?id=com.jalmero.vdpfiles");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW,marketUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        if (myAppLinkToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(myAppLinkToMarket);
        } else {
            Intent myAppLinkToMarket2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?" +
                "id=com.jalmero.vdpfiles"));
            if (myAppLinkToMarket2.resolveActivity(getPackageManager()) != null) {
                startActivity(myAppLinkToMarket2);
            }
        }
    }

    // A dislike opens the bad-review dialog instead of the store.
    @Override
    public void dislikeIsClicked() {
        mAnalyticHelper.sendDataAnalytics("system", "true", "true", "rate_1", "dislike", "resume_download", null, 0);


        final BadReviewDialogFragment reviewDialogFragment = BadReviewDialogFragment.newInstance();

        reviewDialogFragment.show(getSupportFragmentManager(), BadReviewDialogFragment.class.getName());
    }

    @Override
    public void mustShowRateUs() {
        mustShowRateUs = true;
    }

    // Writes the review with score, device and build details to the Firestore "Reviews"
    // collection, using the current millisecond as the document id. The write is not awaited, so
    // the confirmation dialog shows at once. set replaces any document that already has the same
    // id.
    @Override
    public void addReview(int score, String title, String message) {
        Map<String, Object> messageMap = new HashMap<>();

        messageMap.put("subject", title);
        messageMap.put("review", message);
        messageMap.put("rating", score);
        messageMap.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        messageMap.put("osName", getDeviceName());
        messageMap.put("buildVersion", "1.5.0 (45)");

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore
            .collection("Reviews")
            .document(String.valueOf(Calendar.getInstance().getTimeInMillis()))
            .set(messageMap);

        final ReviewSentDialog reviewSentDialog = ReviewSentDialog.newInstance();
        reviewSentDialog.show(getSupportFragmentManager(), ReviewSentDialog.class.getName());

        mAnalyticHelper.sendDataAnalytics("system", "true", "true", "rate_2", String.valueOf(score), "resume_download", null, 0);
    }

    // Avoids repeating the maker: a model that starts with the manufacturer is returned as is, so
    // "Maker X1" stays "Maker X1" and "X1" becomes "Maker X1".
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    // Ignores its input.
    @Override
    public void writeLogs(String log) {}

    // Implemented by ProcessingFilesFragment; called when a queue check finds nothing left to run.
    public interface OnAllFilesDownloadedListener {
        void onAllFilesDownloaded();
    }

    // Receives the live queue list after each change, not a copy.
    public interface OnDownloadQueueChangeListener {
        void onDownloadQueueChange(ArrayList<DownloadObject> alDownloadQueue);
    }

    // progress is a percentage: 0 at pre-download, 100 at finish, and kilobytes done over total in
    // between.
    public interface OnDownloadProgressUpdateListener {
        void onDownloadProgressUpdate(int progress, String title, boolean isNoAudio, String name, long lenght,
                                      long downloadTime, DownloadObject downloadObject);
    }
}
