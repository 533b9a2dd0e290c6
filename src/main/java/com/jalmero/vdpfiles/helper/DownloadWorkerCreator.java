/*
 * Copies a DownloadObject's fields into WorkManager input Data under "worker_params_*" keys and
 * enqueues a one-time DownloadWorker request with no constraints set. It returns that request's
 * UUID so the caller can observe or cancel the work.
 */
package com.jalmero.vdpfiles.helper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.service.DownloadWorker;

import java.util.UUID;

public class DownloadWorkerCreator {

    public UUID createWorker(DownloadObject downloadObject) {
        Data inputData = new Data.Builder()
                .putString("worker_params_url", downloadObject.getUrl())
                .putString("worker_params_name", downloadObject.getName())
                .putString("worker_params_subname", downloadObject.getSubname())
                .putBoolean("worker_params_no_audio", downloadObject.isNoAudio())
                .putString("worker_params_title", downloadObject.getTitle())
                .putString("worker_params_image", downloadObject.getImage())
                .putLong("worker_params_filesize", downloadObject.getFilesize())
                .putString("worker_params_duration", downloadObject.getDuration())
                .putBoolean("worker_params_is_canceled", downloadObject.isCanceled())
                .build();

        OneTimeWorkRequest downloadWorkRequest =
                new OneTimeWorkRequest.Builder(DownloadWorker.class)
                        .setInputData(inputData)
                        .build();

        // The context-free getInstance() needs WorkManager to be initialized already, otherwise it
        // throws IllegalStateException.
        WorkManager.getInstance().enqueue(downloadWorkRequest);

        return downloadWorkRequest.getId();
    }
}
