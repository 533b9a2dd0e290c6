package com.jalmero.vdpfiles.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmero.vdpfiles.model.Bus;

/**
 * Receives the Bus events through its onEventMainThread methods while it is started.
 */
public class BusActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Bus.register(this);
    }

    @Override
    protected void onStop() {
        Bus.unregister(this);
        super.onStop();
    }
}
