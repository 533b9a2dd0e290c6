/*
 * Contract for persistent app flags, the rate-us counter and per-service bookmark URLs,
 * implemented by AuthManager on shared preferences.
 */
package com.jalmero.vdpfiles.auth

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalmero.vdpfiles.model.BookmarkUrls

interface Authentication {

    fun rateUsShown()

    fun canShowRateUs(): Boolean

    /**
     * In AuthManager, call this before the URL getters so they return remote values; until then,
     * each getter returns the url of its BookmarkUrls argument.
     */
    fun setBookmarks(remoteConfig: FirebaseRemoteConfig)

    fun getVimeo(url: BookmarkUrls): String

    fun getFB(url: BookmarkUrls): String

    fun getInstagram(url: BookmarkUrls): String

    fun getSoundCloud(url: BookmarkUrls): String

    fun getVK(url: BookmarkUrls): String

    fun getOk(url: BookmarkUrls): String

    fun getTikTok(url: BookmarkUrls): String

    fun getTwitter(url: BookmarkUrls): String

    fun getYoutube(url: BookmarkUrls): String

    fun activateUser()

    fun isUserActivated(): Boolean

    fun isNoYoutubeShown(): Boolean

    fun isSmartlookEnabled(): Boolean

    fun watchGuideIsShown()

    fun isWatchGuideShown(): Boolean
}
