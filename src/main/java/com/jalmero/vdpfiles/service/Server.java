/*
 * Local NanoHTTPD server, on port 8080 by default, that serves pages to a web view. It returns the
 * playlist script page, the response text stored through setSfResponse, and a placeholder for any
 * other path. A request for any other path while no script result is recorded calls the listener,
 * so setMobileScriptResultListener must be called before serving starts.
 */
package com.jalmero.vdpfiles.service;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public class Server extends NanoHTTPD {
    /**
     * Set through setMobileScriptResult; while it is false, requests for unrouted paths call the
     * listener.
     */
    private boolean mMobileScriptResult = false;
    private String mSfResponse;
    /**
     * Shared instance, created on the first call to getServer.
     */
    private static Server server;
    private MobileScriptResultListener mobileScriptResultListener;
    public interface MobileScriptResultListener {
        void onNoMobileScriptResult();
    }

    public Server() throws IOException {
        // Port 8080 matches the frame URLs written into the MobileScript pages.
        super(8080);
    }

    public Server(int port) {
        super(port);

    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getUri().equals("/android_asset/mobile_script.html")){
            return newFixedLengthResponse(MobileScript.getPlaylistsMobileScript());
        } else if (session.getUri().equals("/android_asset/savefrom_response.html")){
            // Returns the most recently stored response, so setSfResponse has to run before the
            // frame requests this path.
            return newFixedLengthResponse(mSfResponse);
        } else {
            if (!mMobileScriptResult) {
                mobileScriptResultListener.onNoMobileScriptResult();
            }
            return newFixedLengthResponse(MobileScript.getFavicon());
        }
    }

    public static Server getServer() throws IOException {
        if (server == null){
            server = new Server();
        }
        return server;
    }

    public void setSfResponse(String sfResponse){
        mSfResponse = sfResponse;
    }

    public void setMobileScriptResultListener(MobileScriptResultListener mobileScriptResultListener){
        this.mobileScriptResultListener = mobileScriptResultListener;
    }

    public void setMobileScriptResult(boolean mobileScriptResult){
        mMobileScriptResult = mobileScriptResult;
    }
}
