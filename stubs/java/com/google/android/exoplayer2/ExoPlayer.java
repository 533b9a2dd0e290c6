/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlayer): not that library's code,
 * written from this app's calls.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
