package com.jalmero.vdpfiles.interfaceHelper;

import com.jalmero.vdpfiles.model.DownloadObject;

/**
 * The int position comes with the DownloadObject, and the caller sets its range.
 */
public interface OnFileInQueueRestartedListener {
    void onFileInQueueRestarted(DownloadObject downloadObject, int position);
}
