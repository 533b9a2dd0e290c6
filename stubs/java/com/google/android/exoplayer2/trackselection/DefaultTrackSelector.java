/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector):
 * not that library's code, written from this app's calls. Nothing is decoded here, so there are no
 * tracks to select.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
