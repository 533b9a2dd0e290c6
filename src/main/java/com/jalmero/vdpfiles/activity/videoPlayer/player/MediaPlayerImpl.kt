/*
 * Wraps an ExoPlayer to play a single URI, or a list of local files as one concatenated playlist,
 * and pushes the name of the playing item into a LiveData. getPlayerImpl must run first, because
 * it stores the context and builds the player that the other methods reach through lateinit
 * fields. The class registers itself as the player's listener so that track changes refresh the
 * title.
 */
package com.jalmero.vdpfiles.activity.videoPlayer.player

import android.content.Context
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.model.FileManagerItem

import java.io.File
import java.util.ArrayList

class MediaPlayerImpl: MediaPlayer, Player.EventListener {
    override fun getPlayer(): SimpleExoPlayer {
        return exoPlayer
    }

    /**
     * Publishes the current item's name right away if a list is already loaded; later changes
     * arrive through onTracksChanged.
     */
    override fun setLiveData(liveData: MutableLiveData<String>) {
        this.title = liveData
        this.setTitle()
    }

    /**
     * Adds one progressive source per item in list order, so window i of the concatenated source
     * is items[i], which setTitle relies on.
     */
    override fun play(items: ArrayList<FileManagerItem>, position: Int) {
        this.items = items
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        var source: ConcatenatingMediaSource = ConcatenatingMediaSource()
        items.forEach {
            val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
            val extractorsFactory = DefaultExtractorsFactory()
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(Uri.fromFile(File(it.getPath())))
            source.addMediaSource(videoSource)
        }
        exoPlayer.currentWindowIndex
        // The two false flags keep the existing position and state; the seek below then picks the
        // starting item.
        exoPlayer.prepare(source, false, false)
        exoPlayer.addListener(this)
        // Jumps to window position at its default start, so position 2 starts the third file.
        exoPlayer.seekTo(position, C.TIME_UNSET)
        exoPlayer.setPlayWhenReady(true)
    }

    override fun play(uri: Uri) {
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        val dataSourceFactory =
            DefaultDataSourceFactory(context, userAgent)
        val extractorsFactory = DefaultExtractorsFactory()
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(uri)
        exoPlayer.addListener(this)
        exoPlayer.prepare(videoSource)
        exoPlayer.playWhenReady = true
    }

    /**
     * Must be called before any other method; it stores the context and creates the player.
     */
    override fun getPlayerImpl(context: Context): ExoPlayer {

        this.context = context
        initializePlayer()

        return exoPlayer

    }

    private fun initializePlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl)
    }

    /**
     * Only toggles playWhenReady, so the loaded media and position stay in place for resumePlayer.
     */
    override fun pausePlayer() {
        exoPlayer.setPlayWhenReady(false)
        exoPlayer.getPlaybackState()
    }

    override fun resumePlayer() {
        exoPlayer.setPlayWhenReady(true)
        exoPlayer.getPlaybackState()
    }

    /**
     * After release the player cannot be reused, so getPlayerImpl must build a new one before the
     * next play.
     */
    override fun releasePlayer() {
        exoPlayer.stop()
        exoPlayer.release()
        items = null
        volume = 0F
        muted = false
    }

    /**
     * Saves the current volume before silencing; 0.8 is stored and the player is set to 0, so
     * unmute restores 0.8.
     */
    override fun mute() {
        volume = exoPlayer.volume
        exoPlayer.volume = 0F
        muted = true
    }

    override fun unmute() {
        exoPlayer.volume = volume
        muted = false
    }

    override fun isMuted(): Boolean {
        return muted
    }

    // Shows the name of the item in the current window
    private fun setTitle() {
        // With three items and current window 1, this posts the name of items[1].
        if(items != null  && title != null){
            title!!.setValue(items!![exoPlayer.currentWindowIndex].getName())
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}

    /**
     * Fires when playback moves to another item's tracks, keeping the title in step.
     */
    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        setTitle()
    }

    override fun onSeekProcessed() {}

    override fun onPlayerError(error: ExoPlaybackException) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

    private lateinit var exoPlayer: SimpleExoPlayer
    private var title: MutableLiveData<String>? = null
    private lateinit var context: Context
    private var items: ArrayList<FileManagerItem>? = null
    /**
     * Level saved by mute and reapplied by unmute.
     */
    private var volume:Float = 0F
    private var muted:Boolean = false
}
