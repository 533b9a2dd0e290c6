/*
 * Carries a title, a name, a no-audio flag and an int lenght from its constructor to its getters.
 * The class has no setters, so the values cannot be changed afterwards.
 */
package com.jalmero.vdpfiles.event;

public class SaveCurrentDownloadObjectEvent {

    private String title;
    private String name;
    private boolean isNoAudio;
    private int lenght;

    public SaveCurrentDownloadObjectEvent(String title, String name, boolean isNoAudio, int lenght) {
        this.title = title;
        this.name = name;
        this.isNoAudio = isNoAudio;
        this.lenght = lenght;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public boolean isNoAudio() {
        return isNoAudio;
    }

    public int getLenght() {
        return lenght;
    }
}
