/*
 * Callback that passes two flags, isLinkProcessing and isMultipleResult, to
 * onFileDownloadedInProcessingLinkFragment.
 */
package com.jalmero.vdpfiles.interfaceHelper;

public interface OnFileDownloadedInProcessingLinkFragmentListener {
    void onFileDownloadedInProcessingLinkFragment(boolean isLinkProcessing, boolean isMultipleResult);
}
