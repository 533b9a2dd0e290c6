/*
 * No-argument callback; implementers define what onFileManagerSearchClick does.
 */
package com.jalmero.vdpfiles.interfaceHelper;

public interface OnFileManagerSearchClickListener {
    void onFileManagerSearchClick();
}
