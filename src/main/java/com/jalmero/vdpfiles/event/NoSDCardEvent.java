package com.jalmero.vdpfiles.event;

/**
 * Carries no data; its type alone is the signal.
 */
public class NoSDCardEvent {
    /* This event is a signal of no SD card */

    public NoSDCardEvent() {
    }
}
