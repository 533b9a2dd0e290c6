/*
 * Shows the state of downloads: a block for the file now downloading, a list of queued files, and
 * an empty state when nothing is active. On creation it first restores the current download's
 * title, format, sound flag, size and icon from shared preferences, then takes the queue and
 * current item from its arguments and builds the queue adapter. Live data then arrives through the
 * listener methods. Progress updates refresh the block and remember the current item, queue
 * changes refresh the list, and finishing or cancelling all files hides the block. Cancel, delete,
 * queue-delete and restart actions are passed to the activity, which must implement the matching
 * listener interfaces.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.AnalyticsActivity;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.adapter.ProcessingFilesRecyclerAdapter;
import com.jalmero.vdpfiles.helper.AnalyticHelper;
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadFileIsCanceledListener;
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadFileIsDeletedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnDownloadQueueIsAllCanceledFilesListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueDeletedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueRestartedListener;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.CustomProgressBar;
import com.jalmero.vdpfiles.model.DownloadObject;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ProcessingFilesFragment extends Fragment implements CustomProgressBar.OnProgressChangedListener,
                                                                                                    MainActivity.OnDownloadProgressUpdateListener,
                                                                                                    MainActivity.OnDownloadQueueChangeListener,
                                                                                                    MainActivity.OnAllFilesDownloadedListener, OnDownloadQueueIsAllCanceledFilesListener,
                                                                                                    OnFileInQueueDeletedListener, OnFileInQueueRestartedListener {

    private RecyclerView mRvDownloadQueue;
    /**
     * The item whose progress was last shown below 100. The cancel and delete menu actions mark
     * and report this object, and it is cleared when the last file finishes with an empty queue.
     */
    private DownloadObject mCurrentDownloadObject;
    private ArrayList<DownloadObject> mAlDownloadQueue;
    private ConstraintLayout mClCurrentDownloadBlock;
    private TextView mTvDownloadObjectTitle, mTvFormat, mTvSize, mTvTime, mTvTintQueue;
    private ImageView mIvIsNoSound, mIvTypeIcon, mIvMenu;
    /**
     * Created in onCreateView; onDownloadQueueChange checks it for null because a queue change can
     * arrive before the view exists.
     */
    private ProcessingFilesRecyclerAdapter adapter;
    private LinearLayout emptyState;
    private SharedPreferences mSharedPreferences;
    private Button mBtnIntercomTest, mBtnAnalytic;
    private AnalyticHelper mAnalyticHelper;
    private CustomProgressBar mPbDownloadProcess;


    /**
     * Set true in onCreate and onResume and false in onPause. The checks in this class call
     * Fragment.isAdded() instead, so this field is not read here.
     */
    public boolean isAdded = false;
    /**
     * Becomes true after the first icon load in onDownloadProgressUpdate. While it is false, the
     * next update reloads the icon even if the title is unchanged.
     */
    public boolean isImageLoaded = false;


    public ProcessingFilesFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_processing_files, container, false);

        if (getActivity() != null) {
            // The same preferences file supplies the restored download details and the flag for
            // the analytics button.
            mSharedPreferences = getActivity().getSharedPreferences("shared_prefs_events",
                    Context.MODE_PRIVATE);
        }

        mAnalyticHelper = new AnalyticHelper(getActivity());

        view.findViewById(R.id.processing_files_fragment).setOnClickListener(clickedView -> {
            // Swallow clicks on the root view
        });

        view.findViewById(R.id.back).setOnClickListener(clickedView ->{
            getActivity().onBackPressed();
        });



        mTvDownloadObjectTitle = view.findViewById(R.id.text_view_title);
        mTvFormat = view.findViewById(R.id.text_view_format);
        mTvTintQueue = view.findViewById(R.id.text_view_queue);
        mTvSize = view.findViewById(R.id.text_view_size);
        emptyState = view.findViewById(R.id.empty_state);
        mTvTime = view.findViewById(R.id.text_view_time);
        mIvIsNoSound = view.findViewById(R.id.image_view_no_sound);
        mIvTypeIcon = view.findViewById(R.id.image_view_type_icon);
        mIvMenu = view.findViewById(R.id.image_view_menu);
        mClCurrentDownloadBlock = view.findViewById(R.id.constraint_layout_current_download_block);
        // Like the back arrow, this action only calls onBackPressed.
        view.findViewById(R.id.download_video).setOnClickListener(clickedView -> {
            getActivity().onBackPressed();
        });

        mBtnIntercomTest = view.findViewById(R.id.button_intercom_test);
        mBtnIntercomTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intercom.client().displayMessenger();
            }
        });

        mBtnAnalytic = view.findViewById(R.id.button_analytic);
        mBtnAnalytic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AnalyticsActivity.class));
            }
        });


        mPbDownloadProcess = view.findViewById(R.id.progress_bar_download);
        mPbDownloadProcess.setOnProgressChangedListener(this);

        mRvDownloadQueue = view.findViewById(R.id.recycler_view_download_queue);


        // Restores the current download block from preferences, so the block is filled before the
        // first progress update arrives.
        if (mSharedPreferences.getBoolean("shared_prefs_is_download_in_progress", false)){

            emptyState.setVisibility(View.GONE);
            mTvDownloadObjectTitle.setText(mSharedPreferences.getString("shared_prefs_current_download_file_title", ""));
            // The stored type goes through getMimeType, so only the five known extensions give a
            // label.
            mTvFormat.setText(getMimeType(Objects.requireNonNull(mSharedPreferences.getString("shared_prefs_current_download_file_type", ""))));

            if (mSharedPreferences.getBoolean("shared_prefs_current_download_file_is_no_audio", false)){
                mIvIsNoSound.setVisibility(View.VISIBLE);
            }else {
                mIvIsNoSound.setVisibility(View.GONE);
            }

            // Shows megabytes to one decimal place: 12345678 bytes gives 12.345678, times 10
            // rounds to 123, and divided by 10 shows 12.3. The default of 10000 bytes shows 0.0.
            mTvSize.setText(String.valueOf((double) Math.round(((double) mSharedPreferences.getLong("shared_prefs_current_download_file_size", 10000) / 1000000) * 10) / 10));


            // Glide.with(this) is only called while the fragment is attached.
            if (isAdded()){
                Glide.with(this).load(getTypeIcon(Objects.requireNonNull(mSharedPreferences.getString("shared_prefs_current_download_file_type", "")))).into(mIvTypeIcon);
            }

            mClCurrentDownloadBlock.setVisibility(View.VISIBLE);


        }


        if (getArguments() != null){
            // The queue and the current download come from the arguments. The adapter below is
            // given whatever queue is read here, even null.
            mAlDownloadQueue = getArguments().getParcelableArrayList("array_list_download_queue");
            mCurrentDownloadObject = getArguments().getParcelable("current_download_object");

            // A null queue leaves the list and its heading as the layout has them, and an empty
            // queue hides both. The empty state is hidden only for a non-empty queue.
            if (mAlDownloadQueue != null){
                if (mAlDownloadQueue.size()!=0) {
                    mRvDownloadQueue.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                    mTvTintQueue.setVisibility(View.VISIBLE);
                }else {
                    mRvDownloadQueue.setVisibility(View.GONE);
                    mTvTintQueue.setVisibility(View.GONE);
                }
            }
        }

        mIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() != null) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), view);

                    // Handles the two entries of download_file_kebab_menu. The listener is set
                    // before the menu is inflated and shown.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_cancel:
                                    // The partial file is removed before the activity is told, for
                                    // both cancel and delete.
                                    removeFile();

                                    if (getActivity() != null) {
                                        // The cast throws ClassCastException unless the host
                                        // activity implements this interface; the same holds for
                                        // the other listener casts below.
                                        OnDownloadFileIsCanceledListener listener = (OnDownloadFileIsCanceledListener) getActivity();

                                        if (mCurrentDownloadObject != null) {
                                            mCurrentDownloadObject.setCanceled(true);
                                            listener.onDownloadFileIsCanceled(mCurrentDownloadObject);
                                        }

                                        // The cancel event is sent only while an activity is
                                        // attached, whereas the delete event below is sent in
                                        // either case.
                                        mAnalyticHelper.sendDataAnalytics("download_manager_cancel_download",
                                                "true", "true", "download_manager",
                                                "cancel_download", "true", null, 0);
                                    }
                                    return true;

                                case R.id.action_delete:
                                    removeFile();

                                    if (getActivity() != null) {
                                        OnDownloadFileIsDeletedListener listener = (OnDownloadFileIsDeletedListener) getActivity();

                                        if (mCurrentDownloadObject != null) {
                                            mCurrentDownloadObject.setDeleted(true);
                                            listener.onDownloadFileIsDeleted(mCurrentDownloadObject);
                                        }
                                    }

                                    mAnalyticHelper.sendDataAnalytics("download_manager_delete_download",
                                            "true", "true", "download_manager",
                                            "delete_download", "true", null, 0);
                                    return true;
                                   // Returning false leaves any other menu item unhandled.
                                   default:
                                       return false;

                             }
                        }
                    });

                    popupMenu.getMenuInflater().inflate(R.menu.download_file_kebab_menu, popupMenu.getMenu());
                    popupMenu.show();
                }
            }
        });

        mRvDownloadQueue.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment itself is passed for each of the adapter's three listener parameters.
        adapter = new ProcessingFilesRecyclerAdapter(mAlDownloadQueue, this,
                this, this);
        mRvDownloadQueue.setAdapter(adapter);

        showAnalyticButton();

        return view;
    }

    @Override
    public void onProgressChanged(int currentProgress) {

    }

    @Override
    public void onResume() {
        super.onResume();

        isAdded = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isAdded = false;
    }

    /**
     * Deletes the file being downloaded, found by the name in App.downloadingFileName under the
     * VideoDownloaderPro folder of external storage. Nothing happens if the file does not exist.
     */
    private void removeFile(){
        File file = new File(Environment.getExternalStorageDirectory()+ "/VideoDownloaderPro/"+ App.downloadingFileName);
        if (file.exists()){
            file.delete();
        }
    }


    @Override
    public void onDownloadProgressUpdate(int progress, String downloadObjectTitle, boolean isNoSound, String type, long size,
                                         long downloadTime, DownloadObject downloadObject) {

        // A null progress bar means the view has not been created yet, so updates that arrive
        // before onCreateView are dropped.
        if (mPbDownloadProcess != null) {

            mClCurrentDownloadBlock.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);

            if (isAdded()) {
                // The icon is reloaded only on the first update or when the title changes, so
                // repeated progress for the same file does not start the thumbnail thread again.
                // The type icon is shown first, and then loadImage may replace it with a video
                // frame.
                if (!downloadObjectTitle.equals(mTvDownloadObjectTitle.getText().toString()) || !isImageLoaded) {
                    isImageLoaded = true;
                    Glide.with(this).load(getTypeIcon(type)).into(mIvTypeIcon);
                    loadImage(downloadObject.getUrl(), mIvTypeIcon);
                }
            }

            mPbDownloadProcess.setProgress(progress);

            mTvDownloadObjectTitle.setText(downloadObjectTitle);

            if (isNoSound) {
                mIvIsNoSound.setVisibility(View.VISIBLE);
            } else {
                mIvIsNoSound.setVisibility(View.GONE);
            }

            mTvFormat.setText(getMimeType(type));

            // Uses the same one-decimal megabyte rounding as the restored size.
            mTvSize.setText(String.valueOf((double) Math.round(((double) size / 1000000) * 10) / 10));

            if (getActivity() != null) {

                // CALCULATING_MARKER marks a time that is still being calculated
                if (downloadTime != Constants.CALCULATING_MARKER){

                    // downloadTime is in milliseconds. Up to 60000 shows whole seconds (45500 shows
                    // 45), and negative values show 0.
                    if (downloadTime <= 60000){

                        long timeInSeconds = downloadTime/1000;

                        if (timeInSeconds < 0) {

                            mTvTime.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(0)));

                        } else {

                            mTvTime.setText(getResources().getString(R.string.time_in_seconds, String.valueOf(timeInSeconds)));
                        }

                    }else if (downloadTime > 60001){

                        // Above 60001 milliseconds the time is split into minutes and seconds:
                        // 125500 gives 2 minutes and (125500 - 120000) / 1000 = 5 seconds.
                        int minutes = (int) (downloadTime/60000);
                    long seconds = (downloadTime - (minutes*60000))/1000;

                    mTvTime.setText(getResources().getString(R.string.time_in_minutes,
                            String.valueOf(minutes), String.valueOf(seconds)));
                    }

                }else {

                    mTvTime.setText(getResources().getString(R.string.calculate_the_time));
                }
            }


            // The current item is updated only below 100, so the final update does not replace it.
            if (progress != 100) {
                mCurrentDownloadObject = downloadObject;
            }

            // At 100 with an empty queue nothing is left, so the empty state is shown and the
            // cancel and delete actions have no object to report.
            if (progress == 100 && mAlDownloadQueue.size() == 0) {
                emptyState.setVisibility(View.VISIBLE);
                mCurrentDownloadObject = null;
            }

        }
    }

    /**
     * MediaMetadataRetriever reads the remote media, so extraction runs on a new thread and only
     * the Glide call is posted to the UI thread. The retriever is released when it is done, and a
     * failure from it is caught and logged, which leaves the type icon in place.
     */
    private void loadImage(String url, ImageView imageView){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null && getContext() != null) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        Bitmap thumbnail;
                        try {
                            mediaMetadataRetriever.setDataSource(url, new HashMap<String, String>());

                            // Use the frame at 10 seconds as the thumbnail
                            thumbnail = mediaMetadataRetriever.getFrameAtTime(10*1000*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        } finally {
                            mediaMetadataRetriever.release();
                        }
                        getActivity().runOnUiThread(() -> {
                            // The screen may have been left while the frame was read.
                            if (getContext() == null || thumbnail == null) return;
                            Glide.with(getContext())
                                    .load(thumbnail).centerCrop()
                                    .into(imageView);
                        });
                        }
                    } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();


    }

    /**
     * Maps an upper-case extension to a MIME type for the format label. Matching is
     * case-sensitive, so "mp4" or any other text gives an empty label. A null argument would throw
     * in the switch, and the callers pass preference values through requireNonNull.
     */
    private String getMimeType(String extension) {
        String mimeType;
        switch (extension) {
            case "MP3":
                mimeType = "audio/mpeg";
                break;

            case "3GP":
                mimeType = "video/3gp";
                break;

            case "MP4":
                mimeType = "video/mp4";
                break;

            case "WEBM":
                mimeType = "video/webm";
                break;

            case "JPG":
                mimeType = "image/jpg";
                break;

                default:
                    mimeType = "";
        }

        return mimeType;
    }




    /**
     * Chooses the folder icon for the type: audio for MP3, image for JPG, and the video icon for
     * video formats and for anything it does not recognise.
     */
    private int getTypeIcon(String extension) {
        int typeIcon;
        switch (extension) {
            case "MP3":
                typeIcon = R.drawable.ic_noun_audio_folder_1;
                break;

            case "3GP":
            case "MP4":
            case "WEBM":
                typeIcon = R.drawable.ic_noun_video_folder_1;
                break;

            case "JPG":
                typeIcon = R.drawable.ic_noun_image_folder_1;
                break;

            default:
                typeIcon = R.drawable.ic_noun_video_folder_1;
        }

        return typeIcon;
    }


    /**
     * The analytics button keeps the visibility the layout gives it unless the preference flag is
     * true.
     */
    private void showAnalyticButton(){
        if (mSharedPreferences.getBoolean("shared_prefs_show_analytic_logs", false)){
            mBtnAnalytic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadQueueChange(ArrayList<DownloadObject> downloadQueue) {
        // The stored queue is replaced here, and the 100 percent check in onDownloadProgressUpdate
        // reads it.
        mAlDownloadQueue = downloadQueue;
        if (adapter != null) {
            adapter.changeDownloadQueue(downloadQueue);
        }

        // A non-null emptyState shows that the views exist. The empty state itself is not changed
        // here, only the list and its heading.
        if (downloadQueue.size() == 0) {
            if (emptyState != null) {
                mRvDownloadQueue.setVisibility(View.GONE);
                mTvTintQueue.setVisibility(View.GONE);
            }

        } else {
            if (emptyState != null) {
                mRvDownloadQueue.setVisibility(View.VISIBLE);
                mTvTintQueue.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAllFilesDownloaded() {
        // This block is null before onCreateView. Finishing all files hides the current block but
        // leaves the empty state as it is.
        if (mClCurrentDownloadBlock != null){
            mClCurrentDownloadBlock.setVisibility(View.GONE);
       }
    }

    @Override
    public void onDownloadQueueIsAllCanceled() {
        if (mClCurrentDownloadBlock != null){
            mClCurrentDownloadBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFileInQueueDeleted(DownloadObject downloadObject) {
        // Row delete events are passed straight to the activity, which must implement the same
        // interface.
        if (getActivity() != null){
            OnFileInQueueDeletedListener listener = (OnFileInQueueDeletedListener) getActivity();
            listener.onFileInQueueDeleted(downloadObject);
        }
    }

    @Override
    public void onFileInQueueRestarted(DownloadObject downloadObject, int position) {
        if (getActivity() != null){
            OnFileInQueueRestartedListener listener = (OnFileInQueueRestartedListener) getActivity();
            listener.onFileInQueueRestarted(downloadObject, position);
        }

        // The resume event is sent even when no activity is attached.
        mAnalyticHelper.sendDataAnalytics("download_manager_resume_download",
                "true", "true", "download_manager",
                "resume_download", "true", null, 0);
    }

}
