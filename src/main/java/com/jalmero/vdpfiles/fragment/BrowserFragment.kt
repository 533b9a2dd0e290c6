package com.jalmero.vdpfiles.fragment

private const val GOOGLE_URL = "https://www.google.com/"
/**
 * This is public and top-level, so other files can refer to it by name.
 */
const val FILE_NAME = "VDP - Private Office Documents Pro File Manager HD - Sample video to download.mp4"
