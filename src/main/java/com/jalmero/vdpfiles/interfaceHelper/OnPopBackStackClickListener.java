/*
 * Callback that hands implementers a path plus the FileManagerListRecyclerAdapter instance, so
 * they can act on that list directly.
 */
package com.jalmero.vdpfiles.interfaceHelper;

import com.jalmero.vdpfiles.adapter.FileManagerListRecyclerAdapter;

public interface OnPopBackStackClickListener {

    void onPopBackStackClick(String path, FileManagerListRecyclerAdapter fileManagerListRecyclerAdapter);
}
