/*
 * Groups six values: a DownloadObject, two file names, an int lenght, a long counerFromTimeLogic
 * and an in-progress flag. All are assigned once in the constructor and only read back through
 * getters.
 */
package com.jalmero.vdpfiles.event;

import com.jalmero.vdpfiles.model.DownloadObject;

public class WorkerDownloadFinishedEvent {

    private DownloadObject downloadObject;
    private String downloadFileName;
    private int lenght;
    private long counerFromTimeLogic;
    private boolean downloadInProgress;
    private String newFileName;

    /**
     * Argument order matters. downloadFileName and newFileName are both Strings, so a call site
     * that swaps them still compiles, but getDownloadFileName and getNewFileName then return each
     * other's value.
     */
    public WorkerDownloadFinishedEvent(DownloadObject downloadObject, String downloadFileName, int lenght, long counerFromTimeLogic, boolean downloadInProgress, String newFileName) {
        this.downloadObject = downloadObject;
        this.downloadFileName = downloadFileName;
        this.lenght = lenght;
        this.counerFromTimeLogic = counerFromTimeLogic;
        this.downloadInProgress = downloadInProgress;
        this.newFileName = newFileName;
    }

    public DownloadObject getDownloadObject() {
        return downloadObject;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public int getLenght() {
        return lenght;
    }

    public long getCounerFromTimeLogic() {
        return counerFromTimeLogic;
    }

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    public String getNewFileName() {
        return newFileName;
    }
}
