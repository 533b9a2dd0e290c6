/*
 * Packs an int count, a DownloadObject, an int lenght and a long downloadTime into one value. All
 * four are fixed by the constructor and read through getters.
 */
package com.jalmero.vdpfiles.event;

import com.jalmero.vdpfiles.model.DownloadObject;

public class UpdateWorkerProgressEvent {

    private int count;
    private DownloadObject downloadObject;
    private int lenght;
    private long downloadTime;

    public UpdateWorkerProgressEvent(int count, DownloadObject downloadObject, int lenght, long downloadTime) {
        this.count = count;
        // Kept as the same reference the caller passed, not a copy.
        this.downloadObject = downloadObject;
        this.lenght = lenght;
        this.downloadTime = downloadTime;
    }

    public int getCount() {
        return count;
    }

    public DownloadObject getDownloadObject() {
        return downloadObject;
    }

    public int getLenght() {
        return lenght;
    }

    public long getDownloadTime() {
        return downloadTime;
    }
}
