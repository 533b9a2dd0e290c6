/*
 * Runs a file search as WorkManager background work and reports the matches by broadcast. doWork
 * reads the search term from the work input, gets the matches from GetDirectoryHelper, and sends
 * the list in an intent addressed to this app's own package.
 */
package com.jalmero.vdpfiles.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalmero.vdpfiles.helper.GetDirectoryHelper;
import com.jalmero.vdpfiles.model.FileManagerItem;

import java.util.ArrayList;

public class SearchFilesWorker extends Worker {

    private Context mContext;

    private ArrayList<FileManagerItem> mAlFoundedFiles = new ArrayList<>();
    private String mSearchCombination;

    public SearchFilesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // If the key is absent, getString returns null, and that null is passed on unchanged.
        mSearchCombination = getInputData().getString("search_combination");
        mAlFoundedFiles = new GetDirectoryHelper(mSearchCombination).startSearchFiles(mSearchCombination);

        sendBroadcastReceiverFoundedFiles(mAlFoundedFiles);
        // Always reports success, even when the list of matches is empty.
        return Result.success();
    }

    private void sendBroadcastReceiverFoundedFiles(ArrayList<FileManagerItem> alFoundedFiles) {
        Intent intent = new Intent("intent_filter_broadcast_founded_files");
        // ArrayList is Serializable, so the list travels as a serializable extra.
        intent.putExtra("founded_files", alFoundedFiles);
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
