package com.jalmero.vdpfiles.model

import com.jalmero.vdpfiles.auth.Authentication

class BookmarkUrlsHelper(private val authentication: Authentication){
    /**
     * Each Authentication getter receives the whole entry, not just its url string.
     */
    fun getUrl(url:BookmarkUrls):String{
        // This when has no else branch, so a new BookmarkUrls entry will not compile until it gets
        // a branch here.
        return  when (url){
            BookmarkUrls.INSTAGRAM -> {
                authentication.getInstagram(url)
            }
            BookmarkUrls.FB -> {
                authentication.getFB(url)
            }
            BookmarkUrls.OK -> {
                authentication.getOk(url)
            }
            BookmarkUrls.VK -> {
                authentication.getVK(url)
            }
            BookmarkUrls.SOUNDCLOUD -> {
                authentication.getSoundCloud(url)
            }
            BookmarkUrls.VIMEO -> {
                authentication.getVimeo(url)
            }
            BookmarkUrls.TIKTOK -> {
                authentication.getTikTok(url)
            }
            BookmarkUrls.TWITTER -> {
                authentication.getTwitter(url)
            }
            BookmarkUrls.YOUTUBE -> {
                authentication.getYoutube(url)
            }
        }
    }
}
