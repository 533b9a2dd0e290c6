/*
 * Holds the name of the shared-preferences file and the keys that counters, flags and bookmark
 * URLs are stored under; each string is the exact key written, so renaming one orphans saved
 * values.
 */
package com.jalmero.vdpfiles.auth

enum class AuthKeys(val key: String) {
    DATA_KEY("VDP_FILE_MANAGER"),
    RATE_US_SHOWN("rate_us_shown"),
    INSTAGRAM("INSTAGRAM"),
    INSTAGRAM_CIS("INSTAGRAM_CIS"),
    FB("FB"),
    FB_CIS("FB_CIS"),
    OK("OK"),
    VK("VK"),
    SOUNDCLOUD("SOUNDCLOUD"),
    SOUNDCLOUD_CIS("SOUNDCLOUD_CIS"),
    VIMEO("VIMEO"),
    VIMEO_CIS("VIMEO_CIS"),
    TIKTOK("TIKTOK"),
    TWITTER("TWITTER"),
    YOUTUBE("YOUTUBE"),
    ACTIVATED_USER("activated_user"),
    NO_YOUTUBE("no_youtube"),
    SMARTLOOK("smartlook"),
    WATCH_GUIDE("watchGuideShown")
}
