/*
 * Keeps app state in one private shared-preferences file: a rate-us counter, flags that are only
 * ever set to true, and a bookmark URL per service. setBookmarks copies URLs and the Smartlook
 * switch from Firebase Remote Config into the file. The getters read them back, using the CIS keys
 * for Vimeo, FB, Instagram and SoundCloud when isRus is true, and return the argument's url until
 * a value is stored. Every write goes through apply().
 */
package com.jalmero.vdpfiles.auth

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalmero.vdpfiles.model.BookmarkUrls

class AuthManager(val context: Context) : Authentication {

    /**
     * All methods read and write this one file, under the key names in AuthKeys.
     */
    private val prefs = context.getSharedPreferences(AuthKeys.DATA_KEY.key, Context.MODE_PRIVATE)

    override fun rateUsShown() {
        prefs.edit()
            .apply {
                // The count starts at 0 when absent, so the first call stores 1.
                val counter = prefs.getInt(AuthKeys.RATE_US_SHOWN.key, 0)
                putInt(AuthKeys.RATE_US_SHOWN.key, counter.plus(1))
                apply()
            }
    }

    override fun canShowRateUs(): Boolean {
        // True only once the counter exceeds 1: after one rateUsShown call it is 1 and this
        // returns false, and after the second it is 2 and this returns true.
        return prefs.getInt(AuthKeys.RATE_US_SHOWN.key, 0) > 1
    }

    override fun setBookmarks(remoteConfig: FirebaseRemoteConfig) {
        prefs.edit()
            .apply {
                // Each apply() here commits the edits queued so far on the same editor, and the
                // final apply() after the Smartlook flag covers all of them.
                putString(AuthKeys.TWITTER.key, remoteConfig.getString("twitter")).apply()
                putString(AuthKeys.TIKTOK.key, remoteConfig.getString("tiktok")).apply()
                putString(AuthKeys.VIMEO.key, remoteConfig.getString("vimeo")).apply()
                putString(AuthKeys.SOUNDCLOUD.key, remoteConfig.getString("soundcloud")).apply()
                putString(AuthKeys.INSTAGRAM.key, remoteConfig.getString("instagram")).apply()
                putString(AuthKeys.FB.key, remoteConfig.getString("fb")).apply()
                putString(AuthKeys.OK.key, remoteConfig.getString("ok")).apply()
                putString(AuthKeys.YOUTUBE.key, remoteConfig.getString("youtube")).apply()
                // The plain VK key takes the remote vk_cis value, and VK, OK, TikTok, Twitter and
                // YouTube have no separate CIS entry.
                putString(AuthKeys.VK.key, remoteConfig.getString("vk_cis")).apply()
                putString(AuthKeys.FB_CIS.key, remoteConfig.getString("fb_cis")).apply()
                putString(AuthKeys.INSTAGRAM_CIS.key, remoteConfig.getString("instagram_cis")).apply()
                putString(AuthKeys.VIMEO_CIS.key, remoteConfig.getString("vimeo_cis")).apply()
                putString(AuthKeys.SOUNDCLOUD_CIS.key, remoteConfig.getString("soundcloud_cis")).apply()
                putBoolean(AuthKeys.SMARTLOOK.key, remoteConfig.getBoolean("enable_smartlook")).apply()
                apply()
            }
    }

    override fun getVimeo(url: BookmarkUrls): String = if (isRus) {
        // The default covers a missing key, and the elvis only satisfies the nullable return type,
        // giving the same fallback.
        prefs.getString(AuthKeys.VIMEO_CIS.key, url.url) ?: url.url
    } else {
        prefs.getString(AuthKeys.VIMEO.key, url.url) ?: url.url
    }

    override fun getFB(url: BookmarkUrls): String = if (isRus) {
        prefs.getString(AuthKeys.FB_CIS.key, url.url) ?: url.url
    } else {
        prefs.getString(AuthKeys.FB.key, url.url) ?: url.url
    }

    override fun getInstagram(url: BookmarkUrls): String = if (isRus) {
        prefs.getString(AuthKeys.INSTAGRAM_CIS.key, url.url) ?: url.url
    } else {
        prefs.getString(AuthKeys.INSTAGRAM.key, url.url) ?: url.url
    }

    override fun getSoundCloud(url: BookmarkUrls): String = if (isRus) {
        prefs.getString(AuthKeys.SOUNDCLOUD_CIS.key, url.url) ?: url.url
    } else {
        prefs.getString(AuthKeys.SOUNDCLOUD.key, url.url) ?: url.url
    }

    /**
     * There is no locale branch here, so the same stored value serves every language.
     */
    override fun getVK(url: BookmarkUrls): String = prefs.getString(AuthKeys.VK.key, url.url) ?: url.url

    override fun getOk(url: BookmarkUrls): String = prefs.getString(AuthKeys.OK.key, url.url) ?: url.url

    override fun getTikTok(url: BookmarkUrls): String = prefs.getString(AuthKeys.TIKTOK.key, url.url) ?: url.url

    override fun getTwitter(url: BookmarkUrls): String = prefs.getString(AuthKeys.TWITTER.key, url.url) ?: url.url

    override fun getYoutube(url: BookmarkUrls): String = prefs.getString(AuthKeys.YOUTUBE.key, url.url) ?: url.url

    override fun activateUser() {
        prefs.edit()
            .apply {
                // Nothing in this class ever sets this flag back to false.
                putBoolean(AuthKeys.ACTIVATED_USER.key, true)
                apply()
            }
    }

    override fun isUserActivated(): Boolean {
        return prefs.getBoolean(AuthKeys.ACTIVATED_USER.key, false)
    }

    // Returns the previous state and marks the notice as shown.
    override fun isNoYoutubeShown(): Boolean {
        // The first call returns false and stores true, and every later call returns true, since
        // apply() updates the in-memory values before it returns.
        val isShown = prefs.getBoolean(AuthKeys.NO_YOUTUBE.key, false)
        prefs.edit()
            .apply {
                putBoolean(AuthKeys.NO_YOUTUBE.key, true)
                apply()
            }
        return isShown
    }

    override fun isSmartlookEnabled(): Boolean {
        // False until setBookmarks has stored the remote enable_smartlook value.
        return prefs.getBoolean(AuthKeys.SMARTLOOK.key, false)
    }

    override fun watchGuideIsShown() {
        prefs.edit()
            .apply {
                // Pairs with isWatchGuideShown, and once set it stays true.
                putBoolean(AuthKeys.WATCH_GUIDE.key, true)
                apply()
            }
    }

    override fun isWatchGuideShown(): Boolean {
        return prefs.getBoolean(AuthKeys.WATCH_GUIDE.key, false)
    }
}
