/*
 * Static facade over a single EventBus instance, so all code that uses Bus posts to and subscribes
 * on the same bus. Sticky events posted here stay stored until one of the remove methods clears
 * them.
 */
package com.jalmero.vdpfiles.model;

import de.greenrobot.event.EventBus;

public final class Bus {
    /**
     * Built with new rather than getDefault, so it is separate from the library's default bus.
     */
    public static final EventBus BUS = new EventBus();
    public static void registerSticky(Object subscriber) {
        // Also delivers the latest stored sticky event of each subscribed type right away.
        BUS.registerSticky(subscriber);
    }
    public static void register(Object subscriber) {
        BUS.register(subscriber, 0);
    }

    public static void registerPriority(Object subscriber) {
        // Subscribers registered with priority 1 receive each event before the priority 0 ones
        // registered through register.
        BUS.register(subscriber, 1);
    }
    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
    public static void post(Object event) {
        BUS.post(event);
    }
    public static void postSticky(Object event) {
        BUS.postSticky(event);
    }
    public static <T> T getStickyEvent(Class<T> eventType) {
        return BUS.getStickyEvent(eventType);
    }
    public static boolean removeStickyEvent(Object event) {
        return BUS.removeStickyEvent(event);
    }
    public static <T> T removeStickyEvent(Class<T> eventType) {
        return BUS.removeStickyEvent(eventType);
    }
    public static void removeAllStickyEvents() {
        BUS.removeAllStickyEvents();
    }
    private Bus() {
        // No instances.
    }
}
