/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.extractor.DefaultExtractorsFactory): not
 * that library's code, written from this app's calls. Nothing is extracted here.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
