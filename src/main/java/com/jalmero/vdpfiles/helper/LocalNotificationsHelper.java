/*
 * Schedules three local notifications at fixed offsets of one, seven and twenty-eight days after
 * the first recorded launch, using message text from Firebase Remote Config chosen by the device
 * language. The constructor fills the id-to-interval map, then initFirebaseRemoteConfig schedules
 * once from the bundled defaults and again after a successful fetch. saveInstallTimeAndSetAlarms
 * must run before setAlarm, because it assigns the SharedPreferences that hold the stored time.
 * Each id serves both as the PendingIntent request code and, minus one, as the index into the
 * message list.
 */
package com.jalmero.vdpfiles.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.broadcastReceiver.LocalNotificationBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalNotificationsHelper {

    /**
     * Keys must run from 1 without gaps, because the scheduling loop counts from 1 up to the map
     * size.
     */
    private HashMap<Integer, Long> mAlarmsMap = new HashMap<>();

    private AlarmManager mAlarmManager;
    private SharedPreferences mSharedPreferences;

    public LocalNotificationsHelper(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The map is filled before Remote Config setup because that setup schedules alarms
        // immediately.
        fillAlarmsMap(mAlarmsMap);
        initFirebaseRemoteConfig(context);
    }

    private void fillAlarmsMap(HashMap<Integer, Long> alarmsMap) {
        alarmsMap.put(1, AlarmManager.INTERVAL_DAY); // 24 hours
        alarmsMap.put(2, AlarmManager.INTERVAL_DAY * 7); // 7 days
        alarmsMap.put(3, AlarmManager.INTERVAL_DAY * 28); // 28 days
    }

    /**
     * mSharedPreferences is assigned here, and setAlarm and getAlarmTriggerTime depend on it.
     */
    private void saveInstallTimeAndSetAlarms(Context context, ArrayList<String> messagesList) {
        mSharedPreferences = context.getSharedPreferences("shared_prefs_events",
                Context.MODE_PRIVATE);

        // The time is written only on the first run, so later runs keep measuring from the first
        // launch. apply() updates the in-memory values at once, so the reads in setAlarm already
        // see it.
        if (!mSharedPreferences.getBoolean("is_install_time_saved", false)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("is_install_time_saved", true);
            editor.putLong("app_instaleed_time", System.currentTimeMillis()).
                    apply();
        }

        for (int i = 1; i < mAlarmsMap.size() + 1; i++) {
            setAlarm(context, i, mAlarmsMap.get(i), messagesList);
        }
    }

    /**
     * Skips intervals whose trigger time has passed. For example, with a stored time T, id 2 is
     * set for T plus seven days only if that moment is still ahead. Reusing id as the request code
     * with FLAG_UPDATE_CURRENT makes the second call, after the fetch, update the same alarm and
     * message instead of adding another.
     */
    private void setAlarm(Context context, int id, long interval, ArrayList<String> messagesList) {
        if (System.currentTimeMillis() < getAlarmTriggerTime(interval)) {
            Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
            intent.putExtra("local_notif_message", messagesList.get(id - 1));

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                    id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            long installTime = mSharedPreferences.getLong("app_instaleed_time", 0);

            mAlarmManager.set(
                    AlarmManager.RTC, installTime + interval,
                    alarmIntent);
        }
    }

    /**
     * Falls back to 0 if no time is stored; saveInstallTimeAndSetAlarms stores one before any call
     * reaches here.
     */
    private long getAlarmTriggerTime(long alarmInterval) {
        return mSharedPreferences.getLong("app_instaleed_time", 0) +
                alarmInterval;
    }

    private void initFirebaseRemoteConfig(Context context) {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);

        firebaseRemoteConfig.setDefaults(R.xml.remote_config_local_notifications);

        // Alarms are scheduled right away from the default values, so they exist even if the fetch
        // fails.
        saveInstallTimeAndSetAlarms(context, fillMessagesList(firebaseRemoteConfig, context));

        firebaseRemoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // getString returns fetched values only after activation, so the
                            // messages are rebuilt and the alarms rescheduled after this call.
                            firebaseRemoteConfig.activateFetched();

                            saveInstallTimeAndSetAlarms(context, fillMessagesList(firebaseRemoteConfig, context));
                        }
                    }
                });
    }

    private ArrayList<String> fillMessagesList(FirebaseRemoteConfig firebaseRemoteConfig, Context context) {
        ArrayList<String> messagesList = new ArrayList<>();

        // Only Spanish and Russian have their own keys; every other language uses the English
        // ones.
        switch (context.getResources().getConfiguration().locale.getLanguage()) {
            case "es":
                fill(messagesList, "es", firebaseRemoteConfig);
                break;
            case "ru":
                fill(messagesList, "ru", firebaseRemoteConfig);
                break;
            default:
                fill(messagesList, "en", firebaseRemoteConfig);
                break;
        }

        return messagesList;
    }

    private ArrayList<String> fill(ArrayList<String> list, String language,
                                   FirebaseRemoteConfig remoteConfig) {
        // The order must match the alarm ids: index 0 serves id 1 (one day), index 1 serves id 2
        // and index 2 serves id 3.
        list.add(remoteConfig.getString("notification_message_24_hours_" +
                language));
        list.add(remoteConfig.getString("notification_message_7_days_" +
                language));
        list.add(remoteConfig.getString("notification_message_28_days_" +
                language));

        return list;
    }
}
