/*
 * Callback that passes a file name together with a Fragment to onScrollRecyclerViewToNewFile.
 */
package com.jalmero.vdpfiles.interfaceHelper;

import androidx.fragment.app.Fragment;

public interface OnScrollRecyclerViewToNewFileListener {
    void onScrollRecyclerViewToNewFile(String fileName, Fragment fragment);
}
