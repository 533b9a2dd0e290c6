/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.DefaultLoadControl): not that library's
 * code, written from this app's calls. Nothing is buffered here, so it has nothing to control.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
