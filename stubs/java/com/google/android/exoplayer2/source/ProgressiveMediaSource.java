/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.ProgressiveMediaSource): not that
 * library's code, written from this app's calls. It names one media file or stream; nothing is
 * read from it here.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ProgressiveMediaSource implements MediaSource {

    private final Uri uri;

    private ProgressiveMediaSource(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {

        public Factory(DefaultDataSourceFactory dataSourceFactory,
                       DefaultExtractorsFactory extractorsFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(uri);
        }
    }
}
