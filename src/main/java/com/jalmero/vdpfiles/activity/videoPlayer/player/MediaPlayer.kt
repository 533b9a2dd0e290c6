/*
 * Declares the playback operations a video screen drives: building the ExoPlayer, playing one URI
 * or a list from an index, pausing, resuming, releasing, muting, and publishing the current item's
 * name.
 */
package com.jalmero.vdpfiles.activity.videoPlayer.player

import android.content.Context
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.ExoPlayer
import com.jalmero.vdpfiles.model.FileManagerItem

import java.util.ArrayList

interface MediaPlayer {
    fun getPlayerImpl(context: Context): ExoPlayer
    fun play(uri: Uri)
    fun play(items: ArrayList<FileManagerItem>, position: Int)
    fun pausePlayer()
    fun resumePlayer()
    fun releasePlayer()
    fun mute()
    fun unmute()
    fun isMuted(): Boolean
    fun setLiveData(liveData: MutableLiveData<String>)
    fun getPlayer(): ExoPlayer
}
