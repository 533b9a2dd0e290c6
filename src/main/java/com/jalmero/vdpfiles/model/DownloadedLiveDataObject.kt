/*
 * Bundles one snapshot of a download's progress, title, size and time left with its
 * DownloadObject.
 */
package com.jalmero.vdpfiles.model

data class DownloadedLiveDataObject(
    val progress: Int,
    val title : String,
    val size :Int,
    val timeLeft: Long,
    val currentDownloadObject: DownloadObject
)
