/*
 * Stand-in for myTarget ads (com.my.target.nativeads.factories.NativeViewsFactory): not that
 * library's code, written from this app's calls. The media view is an empty frame: there is no ad
 * media here.
 */
package com.my.target.nativeads.factories;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeViewsFactory {

    private NativeViewsFactory() {
    }

    public static View getMediaAdView(Context context) {
        return new FrameLayout(context);
    }
}
