/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.C): not that library's code, written
 * from this app's calls.
 */
package com.google.android.exoplayer2;

public final class C {

    private C() {
    }

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
