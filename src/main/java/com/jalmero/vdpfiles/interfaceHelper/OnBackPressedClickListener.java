/*
 * One-method callback that hands implementers a path string when onBackPressedClick is called.
 */
package com.jalmero.vdpfiles.interfaceHelper;

public interface OnBackPressedClickListener {

    void onBackPressedClick(String path);
}
