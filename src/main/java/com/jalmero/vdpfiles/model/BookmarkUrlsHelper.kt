/*
 * Picks the address to open for a bookmark by passing each BookmarkUrls constant to its own method
 * on the injected Authentication object. That method receives the constant itself and returns the
 * string used.
 */
package com.jalmero.vdpfiles.model

import com.jalmero.vdpfiles.auth.Authentication

class BookmarkUrlsHelper(private val authentication: Authentication){
    fun getUrl(bookmark:BookmarkUrls):String{
        // The when lists every BookmarkUrls constant and has no else branch. If a constant is
        // added to the enum, this expression fails to compile until a matching branch is added
        // here.
        return  when (bookmark){
            BookmarkUrls.INSTAGRAM -> {
                authentication.getInstagram(bookmark)
            }
            BookmarkUrls.FB -> {
                authentication.getFB(bookmark)
            }
            BookmarkUrls.OK -> {
                authentication.getOk(bookmark)
            }
            BookmarkUrls.VK -> {
                authentication.getVK(bookmark)
            }
            BookmarkUrls.SOUNDCLOUD -> {
                authentication.getSoundCloud(bookmark)
            }
            BookmarkUrls.VIMEO -> {
                authentication.getVimeo(bookmark)
            }
            BookmarkUrls.TIKTOK -> {
                authentication.getTikTok(bookmark)
            }
            BookmarkUrls.TWITTER -> {
                authentication.getTwitter(bookmark)
            }
            BookmarkUrls.YOUTUBE -> {
                authentication.getYoutube(bookmark)
            }
        }
    }
}
