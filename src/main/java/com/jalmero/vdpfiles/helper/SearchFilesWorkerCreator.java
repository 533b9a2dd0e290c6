/*
 * Hands a search query to a background SearchFilesWorker by enqueueing a one-time WorkManager
 * request that carries the query under "search_combination", and returns that request's UUID.
 */
package com.jalmero.vdpfiles.helper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalmero.vdpfiles.service.SearchFilesWorker;

import java.util.UUID;

public class SearchFilesWorkerCreator {

    public UUID createWorker(String searchQuery){
        Data parameters =
                 new Data.Builder()
                        .putString("search_combination", searchQuery)
                        .build();

        OneTimeWorkRequest searchFilesRequest =
            new OneTimeWorkRequest.Builder(SearchFilesWorker.class)
                .setInputData(parameters)
                .build();

        WorkManager.getInstance().enqueue(searchFilesRequest);


        // The id is fixed when the request is built, so it can be returned right after enqueueing.
        return searchFilesRequest.getId();
    }

}
