/*
 * Callback for a copy-or-move choice: the isCopy flag tells implementers which of the two
 * operations applies, alongside the item, the destination path, the list adapter and the fragment
 * involved.
 */
package com.jalmero.vdpfiles.interfaceHelper;

import androidx.fragment.app.Fragment;

import com.jalmero.vdpfiles.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfiles.model.FileManagerItem;

public interface OnFileCopyOrMoveSelectListener {
    void onFileCopyOrMoveSelected(boolean isCopy, FileManagerItem fileManagerItem, String newDestination, FileManagerListRecyclerAdapter
            fileManagerListRecyclerAdapter, Fragment fragment);
}
