/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ui.PlayerView): not that library's code,
 * written from this app's calls. An empty frame that holds the player and the controller settings;
 * it renders nothing and has no controller, so the controller's visibility never changes. It reads
 * no XML attributes.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private Player player;
    private boolean useArtwork = true;
    private int controllerShowTimeoutMs = 5000;
    private boolean controllerHideOnTouch = true;
    private ControllerVisibilityListener controllerVisibilityListener;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean getUseArtwork() {
        return useArtwork;
    }

    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public interface ControllerVisibilityListener {
        void onVisibilityChanged(int visibility);
    }
}
