/*
 * Starts the app's Firebase messaging service under Robolectric. It checks that a message with a
 * title and body becomes one notification, while a data-only message posts nothing.
 */
package com.jalmero.vdpfiles.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void aPushMessageIsShownAndADataOnlyOneIsNot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service the manifest names for the messaging action.
        String name = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name;
        // create() runs the service's onCreate. asSubclass throws ClassCastException if the
        // manifest names a class that is not a Service.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(name).asSubclass(Service.class)).create().get();

        service.onMessageReceived(new RemoteMessage("New in 1.6", "Faster downloads", Collections.singletonMap("k", "v")));
        // This message has a null title and body and only the data map, so the service must not
        // notify for it.
        service.onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("k", "v")));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // A single notification in all proves the data-only message was dropped. Its title and
        // text are the first message's notification fields.
        assertEquals(1, shown.size());
        assertEquals("New in 1.6", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faster downloads", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
