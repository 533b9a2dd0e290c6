/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelectionArray): not
 * that library's code, written from this app's calls. Nothing is decoded here, so it is empty.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
