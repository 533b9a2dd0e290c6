/*
 * Stand-in for myTarget ads (com.my.target.ads.MyTargetView): not that library's code, written
 * from this app's calls. An empty banner view: there is no ad here, so load() reports "no ad" to
 * the listener.
 */
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {

    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId) {
    }

    public void init(int slotId, int adSize) {
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("No ad", this);
        }
    }

    public void destroy() {
        listener = null;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView myTargetView);

        void onNoAd(String reason, MyTargetView myTargetView);

        void onClick(MyTargetView myTargetView);
    }
}
