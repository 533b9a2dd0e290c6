/*
 * Pairs one or two FileManagerItem entries under a date string. The second entry stays null unless
 * it is assigned later, since it is mutable.
 */
package com.jalmero.vdpfiles.model

data class GalleryItem(
    val date:String,
    val first : FileManagerItem,
    var second : FileManagerItem? = null
)
