/*
 * Bundles a download name, a DownloadObject and an in-progress flag, fixed at construction and
 * exposed only through getters.
 */
package com.jalmero.vdpfiles.event;

import com.jalmero.vdpfiles.model.DownloadObject;

public class PredownloadPreparationEvent {

    private String downloadName;
    private DownloadObject downloadObject;
    private boolean downloadInProgress;

    public PredownloadPreparationEvent(String downloadName, DownloadObject downloadObject, boolean downloadInProgress) {
        this.downloadName = downloadName;
        // Stored by reference as passed, so later changes to that DownloadObject show through
        // getDownloadObject.
        this.downloadObject = downloadObject;
        this.downloadInProgress = downloadInProgress;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public DownloadObject getDownloadObject() {
        return downloadObject;
    }

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }
}
