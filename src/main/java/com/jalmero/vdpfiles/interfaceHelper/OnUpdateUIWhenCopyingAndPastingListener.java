/*
 * Callback that receives an old path and a new path for implementers to act on.
 */
package com.jalmero.vdpfiles.interfaceHelper;

public interface OnUpdateUIWhenCopyingAndPastingListener {
    void onUpdateUIWhenCopyingAndPasting(String oldPath, String newPath);
}
