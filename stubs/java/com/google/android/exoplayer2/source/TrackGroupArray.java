/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.TrackGroupArray): not that
 * library's code, written from this app's calls. Nothing is decoded here, so it is empty.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
