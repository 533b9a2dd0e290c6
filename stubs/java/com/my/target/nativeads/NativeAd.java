/*
 * Stand-in for myTarget ads (com.my.target.nativeads.NativeAd): not that library's code, written
 * from this app's calls. There is no ad here: load() reports "no ad" to the listener, and there is
 * no banner to give or view to fill.
 */
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;

public final class NativeAd {

    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd("No ad", this);
        }
    }

    // Null: no ad was loaded.
    public NativePromoBanner getBanner() {
        return null;
    }

    public void registerView(View view) {
    }

    public static void loadImageToView(ImageData imageData, ImageView imageView) {
    }

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
