/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.AdjustEvent): not that library's code, written from
 * this app's calls.
 */
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
