/*
 * Keeps two JSON arrays of analytics log entries in SharedPreferences, one under "firebase_logs"
 * and one under "ga_logs", and adds to them only while the "shared_prefs_show_analytic_logs" flag
 * is set. For each array, saveLogs reads the stored string, rebuilds the entries with Gson's
 * JsonParser, adds the new entry at the end and writes the whole list back as Gson JSON, so each
 * array runs from oldest to newest. The parse methods fill the two list fields that saveLogs
 * resets at the start of every call, so they rely on that reset having happened first. The four
 * dimension fields are only scratch space while GA entries are parsed.
 */
package com.jalmero.vdpfiles.helper;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmero.vdpfiles.model.FirebaseLog;
import com.jalmero.vdpfiles.model.GoogleAnalyticsLog;

import java.util.ArrayList;

public class SaveLogsHelper {

    private ArrayList<FirebaseLog> mAlFirebaseLogs;
    private ArrayList<GoogleAnalyticsLog> mAlGoogleAnalyticsLogs;

    /**
     * Hold the optional dimensions of the GA entry being parsed; they are set back to null after
     * each entry.
     */
    private String mGACustomDimen2;
    private String mGACustomDimen3;
    private String mGACustomDimen4;
    private String mGACustomDimen5;

    /**
        Если показ логов аналитики включён, добавляет новые логи Firebase и GA к сохранённым в SharedPreferences
     */
    public void saveLogs(SharedPreferences sharedPreferences, String logTime, String firebaseCategory,
                         String firebaseParameter, String firebaseValue, String GACategory,
                         String GAAction, String GALabel, String GACustomDimen2,
                         String GACustomDimen3, String GACustomDimen4, String GACustomDimen5){

        // Fresh empty lists are required here because the parse methods append into these fields,
        // so entries left from an earlier call would otherwise be written back a second time.
        mAlFirebaseLogs = new ArrayList<>();
        mAlGoogleAnalyticsLogs = new ArrayList<>();

        // With the flag off or missing, nothing is read or written, and any logs already stored
        // stay as they are.
        if (sharedPreferences.getBoolean("shared_prefs_show_analytic_logs", false)) {
            // An empty or missing string means no Firebase log is stored yet, so the new entry
            // becomes a one-element list.
            if (!sharedPreferences.getString("firebase_logs", "").equals("")) {
                mAlFirebaseLogs = getArrayListFromFirebaseJson(sharedPreferences.getString("firebase_logs", ""));
                mAlFirebaseLogs.add(new FirebaseLog(logTime, firebaseCategory, firebaseParameter, firebaseValue));
                setNewLogsInSharedPrefs(sharedPreferences, mAlFirebaseLogs, null);
            } else {
                mAlFirebaseLogs.add(new FirebaseLog(logTime, firebaseCategory, firebaseParameter, firebaseValue));
                setNewLogsInSharedPrefs(sharedPreferences, mAlFirebaseLogs, null);
            }

            if (!sharedPreferences.getString("ga_logs", "").equals("")) {
                // A GA entry is stored only when a category is given.
                if (GACategory != null) {
                    mAlGoogleAnalyticsLogs = getArrayListFromGAJson(sharedPreferences.getString("ga_logs", ""));
                    mAlGoogleAnalyticsLogs.add(new GoogleAnalyticsLog(logTime, GACategory, GAAction, GALabel,
                            GACustomDimen2, GACustomDimen3, GACustomDimen4, GACustomDimen5));
                    // Passing null for the Firebase list makes setNewLogsInSharedPrefs write the
                    // "ga_logs" key instead.
                    setNewLogsInSharedPrefs(sharedPreferences, null, mAlGoogleAnalyticsLogs);
                }
            } else if (GACategory != null) {
                mAlGoogleAnalyticsLogs.add(new GoogleAnalyticsLog(logTime, GACategory, GAAction, GALabel, GACustomDimen2,
                        GACustomDimen3, GACustomDimen4, GACustomDimen5));
                setNewLogsInSharedPrefs(sharedPreferences, null, mAlGoogleAnalyticsLogs);
            }
        }
    }

    /**
        Из строки формата json, мы создаём ArrayList, за который отвечает Firebase
     */
    private ArrayList<FirebaseLog> getArrayListFromFirebaseJson(String jsonString){
        // Expects the JSON array of objects that setNewLogsInSharedPrefs writes; getAsJsonArray
        // throws if the top-level value is not an array.
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        String firebaseLogTime;
        String firebaseCategory;
        String firebaseParameter;
        String firebaseValue;
        JsonObject jsonArrayAsJsonObject;

        for (int i = 0; i < jsonArray.size(); i++) {
            jsonArrayAsJsonObject = jsonArray.get(i).getAsJsonObject();

            // toString on a string element returns its JSON text with the surrounding quotes,
            // which substringRow then strips; the keys must match the names under which Gson
            // serializes FirebaseLog.
            firebaseLogTime = jsonArrayAsJsonObject.get("mTime").toString();
            firebaseCategory = jsonArrayAsJsonObject.get("mFirebaseCategory").toString();
            firebaseParameter = jsonArrayAsJsonObject.get("mFirebaseParameter").toString();
            firebaseValue = jsonArrayAsJsonObject.get("mFirebaseValue").toString();

            mAlFirebaseLogs.add(new FirebaseLog(substringRow(firebaseLogTime), substringRow(firebaseCategory),
                    substringRow(firebaseParameter), substringRow(firebaseValue)));
        }
        // Returns the field itself, so saveLogs gets back the same list it reset, now holding the
        // stored entries in their stored order.
        return mAlFirebaseLogs;
    }

    /**
        Та же самая функция, что и сверху, только теперь для GA
     */
    private ArrayList<GoogleAnalyticsLog> getArrayListFromGAJson(String jsonString){
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        String GALogTime;
        String GACategory;
        String GAAction;
        String GALabel;
        JsonObject jsonArrayAsJsonObject;

        for (int i = 0; i < jsonArray.size(); i++) {
            jsonArrayAsJsonObject = jsonArray.get(i).getAsJsonObject();

            // Time, category, action and label are read for every entry, while each of the four
            // dimensions is read only when its key is present.
            GALogTime = jsonArrayAsJsonObject.get("mTime").toString();
            GACategory = jsonArrayAsJsonObject.get("mGACategory").toString();
            GAAction = jsonArrayAsJsonObject.get("mGAAction").toString();
            GALabel = jsonArrayAsJsonObject.get("mGALabel").toString();

            // A key can be absent when that dimension was null, because Gson leaves null fields
            // out of its output by default; the field then stays null and substringRow passes null
            // through.
            if (jsonArrayAsJsonObject.get("mGACustomDimen2") != null) {
                mGACustomDimen2 = jsonArrayAsJsonObject.get("mGACustomDimen2").toString();
            }
            if (jsonArrayAsJsonObject.get("mGACustomDimen3") != null) {
                mGACustomDimen3 = jsonArrayAsJsonObject.get("mGACustomDimen3").toString();
            }
            if (jsonArrayAsJsonObject.get("mGACustomDimen4") != null) {
                mGACustomDimen4 = jsonArrayAsJsonObject.get("mGACustomDimen4").toString();
            }
            if (jsonArrayAsJsonObject.get("mGACustomDimen5") != null) {
                mGACustomDimen5 = jsonArrayAsJsonObject.get("mGACustomDimen5").toString();
            }

            mAlGoogleAnalyticsLogs.add(new GoogleAnalyticsLog(substringRow(GALogTime), substringRow(GACategory),
                    substringRow(GAAction), substringRow(GALabel), substringRow(mGACustomDimen2), substringRow(mGACustomDimen3),
                    substringRow(mGACustomDimen4), substringRow(mGACustomDimen5)));

            // Resetting stops a dimension present in one entry from carrying over into a later
            // entry that lacks it.
            mGACustomDimen2 = null;
            mGACustomDimen3 = null;
            mGACustomDimen4 = null;
            mGACustomDimen5 = null;
        }
        return mAlGoogleAnalyticsLogs;
    }

    /**
        Сохраняем новый лог в SharedPreferences
     */
    private void setNewLogsInSharedPrefs(SharedPreferences sharedPreferences, ArrayList<FirebaseLog> firebaseLogs,
                                         ArrayList<GoogleAnalyticsLog> googleAnalyticsLogs){
        // A non-null Firebase list takes precedence; otherwise the GA list is serialized, so the
        // caller passes null for the list it is not updating.
        Gson gson = new Gson();
        String strSharedPrefsFirebaseLogs;
        String strSharedPrefsGALogs;

        if (firebaseLogs != null) {
            strSharedPrefsFirebaseLogs = gson.toJson(firebaseLogs);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in the same process already sees the new array.
            sharedPreferences.edit().putString("firebase_logs", strSharedPrefsFirebaseLogs).apply();
        } else {
            strSharedPrefsGALogs = gson.toJson(googleAnalyticsLogs);
            sharedPreferences.edit().putString("ga_logs", strSharedPrefsGALogs).apply();
        }
    }

    // Убирает кавычки, в которые JSON оборачивает строковое значение
    private String substringRow(String s)
    {
        // Null stays null; otherwise the first and last characters are dropped, e.g. the
        // 7-character text "click" with its quotes becomes the 5-character click. Text shorter
        // than two characters makes substring throw.
        if (s != null) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

}
