/*
 * Stand-in for myTarget ads (com.my.target.ads.InterstitialAd): not that library's code, written
 * from this app's calls. There is no ad here: load() reports "no ad" to the listener and
 * showDialog() shows nothing.
 */
package com.my.target.ads;

import android.content.Context;

public final class InterstitialAd {

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("No ad", this);
        }
    }

    public void showDialog() {
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
