/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): not that library's
 * code, written from this app's calls. There is no analytics service here: hits are accepted and
 * dropped. get() reads the tracker's own parameters ("&tid" is its tracking id).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public void send(Map<String, String> hit) {
    }
}
