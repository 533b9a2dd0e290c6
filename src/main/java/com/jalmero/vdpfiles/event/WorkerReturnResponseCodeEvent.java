/*
 * Wraps a single int response code, fixed at construction and read with getResponseCode.
 */
package com.jalmero.vdpfiles.event;

public class WorkerReturnResponseCodeEvent {

    private int responseCode;

    public WorkerReturnResponseCodeEvent(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
