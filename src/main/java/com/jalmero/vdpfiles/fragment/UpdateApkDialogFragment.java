/*
 * Shows release notes with the given version inserted, plus a button that asks the host activity
 * to start an update. The version travels through the arguments set by instance() and is read back
 * in onCreateView. Tapping the button calls OnUpdateClickListener on the activity and then
 * dismisses the dialog.
 */
package com.jalmero.vdpfiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfiles.R;

public class UpdateApkDialogFragment extends DialogFragment {

    private TextView mTvReliseNotes;
    private Button mBtnUpdate;

    private String mCurrentVersion;

    /**
     * Put the version in the arguments so it is available again whenever onCreateView runs.
     */
    public static UpdateApkDialogFragment instance(String currentVersion) {
        Bundle args = new Bundle();
        args.putString("version", currentVersion);
        UpdateApkDialogFragment fragment = new UpdateApkDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_update_apk, null);
        if (getArguments() != null) {
            // If there are no arguments, mCurrentVersion stays null when the notes are formatted.
            mCurrentVersion = getArguments().getString("version");
        }
        String reliseNotes = String.format(getResources().getString(R.string.relise_notes_ru), mCurrentVersion);
        mTvReliseNotes = v.findViewById(R.id.text_view_rn);
        mTvReliseNotes.setText(reliseNotes);

        mBtnUpdate = v.findViewById(R.id.button_upload);
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the activity does not implement
                // OnUpdateClickListener. With no activity, the dialog is not dismissed.
                OnUpdateClickListener onUpdateClickListener = (OnUpdateClickListener) getActivity();
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onUpdateClick();
                    dismiss();
                }
            }
        });
        return v;
    }

    public interface OnUpdateClickListener {
        void onUpdateClick();
    }
}
