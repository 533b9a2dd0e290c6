/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): not
 * that library's code, written from this app's calls. There is no config server here, so a fetch
 * brings nothing and the values are the in-app defaults that setDefaults reads from an XML
 * resource (<defaultsMap><entry><key/><value/></entry></defaultsMap>). It reads them with the
 * Context given to FirebaseApp.initializeApp.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE_REGEX =
            Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        }
        return instance;
    }

    // The settings only tune fetching from the server, which does not exist here.
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    // Replaces the defaults with the entries of the XML resource.
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        parsed.put(key, value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Like the library, keep what was read before the fault.
        } finally {
            parser.close();
        }
        defaults = parsed;
    }

    // Completes at once; nothing is fetched, as there is no server.
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    // Returns whether fetched values were activated: a fetch here never brings any.
    public boolean activateFetched() {
        return false;
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && TRUE_REGEX.matcher(value).matches();
    }
}
