/*
 * Holds a download file name and an int lenght, set once in the constructor and read back only
 * through the two getters.
 */
package com.jalmero.vdpfiles.event;

public class OnWorkerStoppedEvent {

    private String donwloadFilename;
    private int lenght;

    public OnWorkerStoppedEvent(String donwloadFilename, int lenght) {
        this.donwloadFilename = donwloadFilename;
        this.lenght = lenght;
    }

    public String getDonwloadFilename() {
        return donwloadFilename;
    }

    public int getLenght() {
        return lenght;
    }
}
