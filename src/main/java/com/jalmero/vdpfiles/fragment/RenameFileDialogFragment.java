/*
 * Shows a file's current name in an editable field and, when OK is tapped, passes the edited name
 * to a listener set by the caller. The name passes only if it is not empty, and certain characters
 * are removed from it first. init creates the dialog, shows it and attaches its arguments.
 * onCreateView reads those arguments back into fields, which onClick later forwards together with
 * the item and its adapter position. The Cancel button dismisses the dialog. OK leaves dismissing
 * to whoever handles the listener.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.FileManagerItem;

public class RenameFileDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTvOk;
    private TextView mTvCancel;
    private EditText mEtFileName;

    private String mFileName;
    private FileManagerItem mFileManagerItem;
    private int mPosition;

    private OnNewFileNameCreateListener onNewFileNameCreateListener;

    /**
     * The bundle keys written here must match the ones onCreateView reads. The arguments can be
     * set after show() because show() only schedules the fragment transaction, so the view is
     * created later.
     */
    public static RenameFileDialogFragment init(String fileName, FragmentManager fm, FileManagerItem fileManagerItem,
                                                int positionInAdapter) {
        RenameFileDialogFragment fragment = new RenameFileDialogFragment();
        fragment.setCancelable(false);
        fragment.show(fm, "dialog_fragment_tag_rename_file");

        Bundle bundle = new Bundle();
        bundle.putString("file_name", fileName);
        bundle.putParcelable("bundle_file_manager_item", fileManagerItem);
        bundle.putInt("bundle_file_manager_position", positionInAdapter);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // When no arguments are present, the name stays null and the field starts empty. The
        // position then keeps its default of 0.
        if (getArguments() != null) {
            mFileName = getArguments().getString("file_name");
            mFileManagerItem = getArguments().getParcelable("bundle_file_manager_item");
            mPosition = getArguments().getInt("bundle_file_manager_position");
        }

        // A tap outside the dialog still closes it, even though init made the dialog
        // non-cancelable.
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.fragment_dialog_rename_file, null);

        mEtFileName = view.findViewById(R.id.edit_text_file_name);
        mEtFileName.setText(mFileName);

        mTvOk = view.findViewById(R.id.text_view_ok);
        mTvOk.setOnClickListener(this);
        mTvCancel = view.findViewById(R.id.text_view_cancel);
        mTvCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_ok:
                // Only a completely empty field is rejected. A name made only of characters that
                // are removed below, such as "!*", passes this check and reaches the listener as
                // an empty string.
                if (mEtFileName.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), R.string.filename_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    // Without a listener, OK only hides the keyboard and the dialog stays open.
                    if (onNewFileNameCreateListener != null) {

                        String newFileName = mEtFileName.getText().toString();
                        // Each call removes every occurrence of one character, so "my!file*~.mp4"
                        // becomes "myfile.mp4".
                        newFileName = newFileName.replace("!", "");
                        newFileName = newFileName.replace("'", "");
                        newFileName = newFileName.replace("*", "");
                        newFileName = newFileName.replace("~", "");

                        onNewFileNameCreateListener.onNewFileNameCreate(newFileName, mFileManagerItem, mPosition);
                    }
                }
                break;

            case R.id.text_view_cancel:
                hideKeyboard();
                this.dismiss();
                break;
        }
    }

    /**
     * This must be set before OK is tapped, or the new name is dropped.
     */
    public void setOnNewFileNameCreateListener(OnNewFileNameCreateListener listener) {
        onNewFileNameCreateListener = listener;
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token comes from the name field, so this only works after onCreateView has run.
            imm.hideSoftInputFromWindow(mEtFileName.getWindowToken(), 0);
        }
    }

    public interface OnNewFileNameCreateListener {
        void onNewFileNameCreate(String newFileName, FileManagerItem fileManagerItem, int position);
    }
}
