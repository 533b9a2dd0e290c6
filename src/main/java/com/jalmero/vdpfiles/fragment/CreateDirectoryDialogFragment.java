/*
 * Dialog that asks for a directory name. When OK is tapped with non-empty text, it hides the
 * keyboard and passes the text to the listener set through setOnNewDirectorySelectedNameListener.
 * OK itself does not dismiss the dialog; only Cancel does, after hiding the keyboard. init creates
 * and shows the dialog in one step, so the caller sets the listener on the returned instance.
 */
package com.jalmero.vdpfiles.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.FileManagerItem;

public class CreateDirectoryDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnNewDirectorySelectedNameListener {
        void onNewDirectorySelectedName(String directoryName);
    }

    private EditText mEtDirectoryName;
    private TextView mTvOk;
    private TextView mTvCancel;
    private FileManagerItem mFileManagerItem;
    /**
     * Stays null until setOnNewDirectorySelectedNameListener is called. OK checks for null, so a
     * name entered before then is not passed anywhere.
     */
    private OnNewDirectorySelectedNameListener onNewDirectorySelectedNameListener;
    private int mPosition;
    private String mFileName;

    public static CreateDirectoryDialogFragment init(FragmentManager fragmentManager) {
        CreateDirectoryDialogFragment fragment = new CreateDirectoryDialogFragment();
        fragment.setCancelable(false);
        // show commits its transaction asynchronously, so the view does not exist yet when init
        // returns; the caller can still set the listener before any click.
        fragment.show(fragmentManager, "dialog_fragment_tag_create_directory");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View parentView = inflater.inflate(R.layout.fragment_dialog_create_direcory, null);
        mEtDirectoryName = parentView.findViewById(R.id.edit_text_directory_name);
        mTvOk = parentView.findViewById(R.id.text_view_ok);
        mTvOk.setOnClickListener(this);
        mTvCancel = parentView.findViewById(R.id.text_view_cancel);
        mTvCancel.setOnClickListener(this);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_cancel:
                hideKeyboard();
                dismiss();
                break;
            case R.id.text_view_ok:
                // Only the exact empty string is rejected; a name made of spaces is passed on as
                // typed.
                if (mEtDirectoryName.getText().toString().equals("")){
                    Toast.makeText(getActivity(), R.string.directory_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    if (onNewDirectorySelectedNameListener != null) {
                        onNewDirectorySelectedNameListener.onNewDirectorySelectedName(mEtDirectoryName.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setOnNewDirectorySelectedNameListener(OnNewDirectorySelectedNameListener onNewDirectorySelectedNameListener) {
        this.onNewDirectorySelectedNameListener = onNewDirectorySelectedNameListener;
    }

    /**
     * Relies on the EditText's window token, so the view must already be created. The step is
     * skipped while the fragment has no activity.
     */
    private void hideKeyboard() {
        if(getActivity() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtDirectoryName.getWindowToken(), 0);
        }
    }

}
