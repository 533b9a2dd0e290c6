/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SimpleExoPlayer): not that library's
 * code, written from this app's calls. It keeps the playlist (one window per item), the current
 * window, play/pause and the volume, and tells its listeners through onTracksChanged, posted to
 * the main looper, when the current item changes. Nothing is decoded or rendered.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final List<MediaSource> playlist = new ArrayList<>();
    private int currentWindowIndex;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        playlist.clear();
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource concatenated = (ConcatenatingMediaSource) mediaSource;
            for (int i = 0; i < concatenated.getSize(); i++) {
                playlist.add(concatenated.getMediaSource(i));
            }
        } else {
            playlist.add(mediaSource);
        }
        if (resetPosition || currentWindowIndex >= playlist.size()) {
            currentWindowIndex = 0;
        }
        // Here the state jumps straight to READY, or to ENDED for an empty playlist. ExoPlayer's
        // prepare goes through STATE_BUFFERING first.
        playbackState = playlist.isEmpty() ? STATE_ENDED : STATE_READY;
        tracksChanged();
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // ExoPlayer throws IllegalSeekPositionException for such an index; this stub throws
        // IllegalStateException instead.
        if (windowIndex < 0 || (!playlist.isEmpty() && windowIndex >= playlist.size())) {
            throw new IllegalStateException("No window " + windowIndex + " in a playlist of "
                    + playlist.size());
        }
        // positionMs is ignored, and seeking within the current window does nothing here, while
        // ExoPlayer moves to the given position.
        if (windowIndex != currentWindowIndex) {
            currentWindowIndex = windowIndex;
            tracksChanged();
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void stop() {
        playbackState = STATE_IDLE;
    }

    @Override
    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    // Like the library, the news comes after the call, once the new item is the current one.
    private void tracksChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                }
            }
        });
    }
}
