/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.Timeline): not that library's code,
 * written from this app's calls.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
