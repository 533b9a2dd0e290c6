/*
 * Callback that passes the affected DownloadObject to implementers of onDownloadFileIsCanceled.
 */
package com.jalmero.vdpfiles.interfaceHelper;

import com.jalmero.vdpfiles.model.DownloadObject;

public interface OnDownloadFileIsCanceledListener {
    void onDownloadFileIsCanceled(DownloadObject downloadObject);
}
