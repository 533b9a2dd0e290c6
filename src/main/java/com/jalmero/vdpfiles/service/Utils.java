/*
 * Holds one directory name, with a leading slash, as a shared constant.
 */
package com.jalmero.vdpfiles.service;

public class Utils {

    public static final String downloadDirectory = "/VideoDownloaderPro";
}
