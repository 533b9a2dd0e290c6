/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): not that library's code, written from this
 * app's calls. There is no attribution service here: events are accepted and dropped.
 */
package com.adjust.sdk;

public class Adjust {

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
