package com.jalmero.vdpfiles.model;

import android.os.Environment;

/**
 * Tells whether the external storage that downloads are written to is mounted.
 */
public class CheckForSDCard {

    public boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
