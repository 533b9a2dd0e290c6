/*
 * Keeps the file list and the video-or-audio flag across activity recreation.
 */
package com.jalmero.vdpfiles.activity.videoPlayer

import androidx.lifecycle.ViewModel

import com.jalmero.vdpfiles.model.FileManagerItem

class VideoPlayerViewModel : ViewModel() {

    var isVideo = true
    var files: ArrayList<FileManagerItem>? = null
}
