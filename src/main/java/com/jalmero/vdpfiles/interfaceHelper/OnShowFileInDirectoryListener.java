/*
 * Callback that gives a parent directory path and a file name as two separate strings.
 */
package com.jalmero.vdpfiles.interfaceHelper;

public interface OnShowFileInDirectoryListener {
    void onShowFileInDirectory(String fileParentPath, String fileName);
}
