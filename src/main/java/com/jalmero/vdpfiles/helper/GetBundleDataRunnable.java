/*
 * Rebuilds saved screen state from a Bundle and hands it to a listener on whichever thread runs
 * it. It reads a count, then that many parcelable lists stored under "array_list_result0" to
 * "array_list_resultN-1", along with the current URL and the restore flag.
 */
package com.jalmero.vdpfiles.helper;

import android.os.Bundle;

import com.jalmero.vdpfiles.model.DownloadObject;

import java.util.ArrayList;

public class GetBundleDataRunnable implements Runnable {

    private Bundle mSavedState;
    private ArrayList<ArrayList<DownloadObject>> mAlPlaylistDownloadObjects = new ArrayList<>();
    private int mArrayListResultCount;
    private boolean isRestoreState;
    private String mCurrentUrl;
    private OnGetBundleDataListener listener;

    public interface OnGetBundleDataListener {
        void onGetBundleData(ArrayList<ArrayList<DownloadObject>> list, String currentUrl, boolean isRestoreState);
    }

    public GetBundleDataRunnable(Bundle savedInstanceState, OnGetBundleDataListener listener) {
        mSavedState = savedInstanceState;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A missing count reads as 0, which yields an empty outer list.
        mArrayListResultCount = mSavedState.getInt("array_list_result_count");
        mCurrentUrl = mSavedState.getString("current_url");

        mAlPlaylistDownloadObjects = new ArrayList<>();
        for (int i = 0; i < mArrayListResultCount; i++) {
            // A missing key adds a null entry, so the outer list keeps one slot per counted index.
            mAlPlaylistDownloadObjects.add(mSavedState.getParcelableArrayList("array_list_result" + i));
        }

        isRestoreState = mSavedState.getBoolean("is_restore_state");
        listener.onGetBundleData(mAlPlaylistDownloadObjects, mCurrentUrl, isRestoreState);
    }
}
