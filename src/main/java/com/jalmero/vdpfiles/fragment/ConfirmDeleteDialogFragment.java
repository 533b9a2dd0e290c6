package com.jalmero.vdpfiles.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfiles.R;

/**
 * Confirms deleting one item. The position is stored unchanged and returned through the listener
 * so the caller can find the item. The shown text is whatever string is passed as
 * fileName.
 */
public class ConfirmDeleteDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnFileDeleteConfirmListener {
        void onFileDeleteConfirm(int position);
    }

    private TextView mTvCancel;
    private TextView mTvDelete;
    private TextView mTvFileName;
    private OnFileDeleteConfirmListener onFileDeleteConfirmListener;

    private int mPosition;
    private String mFileName;

    // Used by the framework to recreate the dialog, e.g. after a rotation. It then has no listener
    // and closes itself.
    public ConfirmDeleteDialogFragment() {
    }

    public ConfirmDeleteDialogFragment(OnFileDeleteConfirmListener onFileDeleteConfirmListener, int position, String fileName) {
        this.onFileDeleteConfirmListener = onFileDeleteConfirmListener;
        this.mPosition = position;
        this.mFileName = fileName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (onFileDeleteConfirmListener == null) dismissAllowingStateLoss();
        View parentView = inflater.inflate(R.layout.fragment_dialog_confirm_delete, null);
        mTvCancel = parentView.findViewById(R.id.text_view_cancel);
        mTvCancel.setOnClickListener(this);
        mTvDelete = parentView.findViewById(R.id.text_view_delete);
        mTvDelete.setOnClickListener(this);
        mTvFileName = parentView.findViewById(R.id.text_view_file_name);
        mTvFileName.setText(mFileName);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_cancel:
                dismiss();
                break;
            // The listener runs before dismiss. The dialog closes only after the callback returns.
            case R.id.text_view_delete:
                onFileDeleteConfirmListener.onFileDeleteConfirm(mPosition);
                dismiss();
                break;
            default:
                break;
        }
    }

}
