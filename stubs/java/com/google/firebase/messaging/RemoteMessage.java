/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): not that
 * library's code, written from this app's calls. The public constructor lets a test build a
 * message; with no title and no body it is a data-only message (no notification part).
 */
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String title, String body, Map<String, String> data) {
        this.notification = title == null && body == null ? null : new Notification(title, body);
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        // Messages built here carry no image.
        public Uri getImageUrl() {
            return null;
        }
    }
}
