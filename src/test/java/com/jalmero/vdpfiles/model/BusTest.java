/*
 * Checks that Bus hands a posted event to a subscriber registered with registerPriority before one
 * registered plainly, even when the plain one registered first.
 */
package com.jalmero.vdpfiles.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** EventBus looks up the main looper, so this runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * Both subscribers append to this list, so its order is the delivery order.
     */
    private static final List<String> received = new ArrayList<>();

    public static class Plain {
        public void onEvent(String event) {
            received.add("plain");
        }
    }

    public static class First {
        public void onEvent(String event) {
            received.add("priority");
        }
    }

    @Test
    public void aPrioritySubscriberGetsTheEventBeforeAPlainOne() {
        Plain plain = new Plain();
        First first = new First();
        Bus.register(plain);
        Bus.registerPriority(first);
        Bus.post("event");
        // Unregistering stops these subscribers from receiving events that other tests post.
        Bus.unregister(plain);
        Bus.unregister(first);
        assertEquals("[priority, plain]", received.toString());
    }
}
