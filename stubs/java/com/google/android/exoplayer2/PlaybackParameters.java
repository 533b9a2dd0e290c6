/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.PlaybackParameters): not that library's
 * code, written from this app's calls.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}
