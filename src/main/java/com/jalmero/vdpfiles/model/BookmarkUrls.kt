/*
 * Lists the sites offered as bookmarks; each constant carries its fixed starting address in url.
 */
package com.jalmero.vdpfiles.model

enum class BookmarkUrls (val url:String){
    INSTAGRAM("https://www.instagram.com"),
    FB("https://m.facebook.com"),
    OK("https://m.ok.ru"),
    VK("https://vk.com"),
    SOUNDCLOUD("https://soundcloud.com"),
    VIMEO("https://vimeo.com"),
    TIKTOK("https://tiktok.com"),
    YOUTUBE("https://youtube.com"),
    TWITTER("https://mobile.twitter.com")
}
