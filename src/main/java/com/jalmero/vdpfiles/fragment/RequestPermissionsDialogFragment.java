/*
 * Shows a notice about permissions with a single "got it" area that hands a stored request code
 * back to the host activity and then closes. The host must implement OnGotItClickListener, or
 * attaching fails. The public isAdded flag is true from onCreate until onDestroy, so callers can
 * check whether an instance is live. show is replaced by a transaction committed with state loss
 * allowed, and any failure there is ignored.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalmero.vdpfiles.R;

public class RequestPermissionsDialogFragment extends DialogFragment implements View.OnClickListener {

    private ConstraintLayout mClGotIt;

    private int mRequestCode;
    /**
     * This field is separate from Fragment's isAdded() method and only tracks the
     * onCreate/onDestroy window.
     */
    public boolean isAdded = false;

    private OnGotItClickListener onGotItClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdded = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_request_permissions, null);
        mClGotIt = view.findViewById(R.id.constraint_layout_got_it);
        mClGotIt.setOnClickListener(this);

        if (getArguments() != null) {
            // A missing key leaves the request code at 0.
            mRequestCode = getArguments().getInt("permissions_request_code");
        }

        // Only a tap on the "got it" area closes the dialog. Back presses are still governed by
        // the dialog's default cancelable setting.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnGotItClickListener) {
            onGotItClickListener = (OnGotItClickListener) context;
        } else {
            // This fails fast at attach time, so onClick can call the listener without a null
            // check.
            throw new RuntimeException(context + " must implements OnGotItClickListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isAdded = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.constraint_layout_got_it) {
            onGotItClickListener.onGotItClick(mRequestCode);
            this.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state. If any exception is thrown, it is swallowed and the dialog is simply not shown.
        try {
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(this, tag);
            trans.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }

    }

    public interface OnGotItClickListener {
        void onGotItClick(int requestCode);
    }
}
