/*
 * ProgressBar that reports every setProgress call to one optional listener, after the base class
 * has applied the value.
 */
package com.jalmero.vdpfiles.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {

    private OnProgressChangedListener onProgressChangedListener;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        // Notify the listener
        if (onProgressChangedListener != null) {
            // The listener gets the argument as passed, which may differ from getProgress if the
            // base class clamped it to its range.
            onProgressChangedListener.onProgressChanged(progress);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        // Only one listener is held; a later call replaces it, and passing null turns notification
        // off.
        onProgressChangedListener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
