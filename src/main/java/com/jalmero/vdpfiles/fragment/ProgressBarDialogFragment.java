/*
 * Shows a dialog that holds only the progress bar layout, drawn on a transparent window background
 * so that only the layout's own shapes appear.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfiles.R;

import java.util.Objects;

public class ProgressBarDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_progress_bar, null);

        // requireNonNull throws if the fragment has no dialog or window, so it must only be shown
        // as a dialog.
        Objects.requireNonNull(
                Objects.requireNonNull(getDialog()).getWindow()).
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
