/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlaybackException): not that
 * library's code, written from this app's calls. Nothing is played back here, so none is thrown.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
