/*
 * Sets a start background on the view, then swaps in the end background 5 ms later through the
 * view's message queue, giving a brief flash.
 */
package com.jalmero.vdpfiles.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ButtonAnimatorHelper {

    public void initial(final View view, Drawable start, final Drawable end) {
        view.setBackground(start);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackground(end);
            }
        }, 5);
    }
}
