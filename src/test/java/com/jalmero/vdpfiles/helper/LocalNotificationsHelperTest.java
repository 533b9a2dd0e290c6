/*
 * Checks the reminder notifications that LocalNotificationsHelper schedules. Starting MainActivity
 * sets three alarms at 1, 7 and 28 days after the install time it saved, and firing one makes its
 * receiver post a notification. The message each alarm carries comes from remote config in the
 * device language.
 */
package com.jalmero.vdpfiles.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalmero.vdpfiles.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsHelperTest {

    /**
     * Copies the alarms Robolectric recorded and sorts them. ScheduledAlarm orders by trigger
     * time, so index 0 is the earliest.
     */
    private static List<ScheduledAlarm> alarms(Context context) {
        List<ScheduledAlarm> alarms = new ArrayList<>(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
        Collections.sort(alarms);
        return alarms;
    }

    private static String message(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("local_notif_message");
    }

    @Test
    public void threeAlarmsFromTheInstallTimeAndTheReceiverPostsTheirText() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The alarms are counted from this stored install time; for example, the one-day alarm is
        // at installed + 86400000 ms.
        long installed = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).getLong("app_instaleed_time", 0);

        List<ScheduledAlarm> alarms = alarms(activity);
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            times.add(alarm.getTriggerAtMs());
        }
        long day = AlarmManager.INTERVAL_DAY;
        assertEquals(Arrays.asList(installed + day, installed + 7 * day, installed + 28 * day), times);

        // Index 1 is the 7-day alarm. The broadcast is only delivered once the main looper runs,
        // hence the idle before reading the posted notifications.
        alarms.get(1).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // No qualifiers are set in this test, so the English text is expected.
        assertEquals(FirebaseRemoteConfig.getInstance().getString("notification_message_7_days_en"),
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Spanish and Russian have their own texts; any other language gets the English ones. */
    @Test
    public void theTextsFollowTheLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] choice : new String[][]{{"es", "es"}, {"ru", "ru"}, {"fr", "en"}}) {
            RuntimeEnvironment.setQualifiers(choice[0]);
            // A new helper schedules the alarms for the current language. get(0) is the earliest
            // alarm, the 24-hour one, and French falls back to the en text.
            new LocalNotificationsHelper(app);
            assertEquals(FirebaseRemoteConfig.getInstance().getString("notification_message_24_hours_" + choice[1]),
                    message(alarms(app).get(0)));
        }
    }
}
