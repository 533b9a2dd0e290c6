package com.jalmero.vdpfiles.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.helper.ButtonAnimatorHelper;
import com.jalmero.vdpfiles.model.Constants;

/**
 * Notice dialog with a single button that confirms and closes it.
 */
public class NoYoutubeDialogFragment extends DialogFragment implements View.OnClickListener {

    private ConstraintLayout mClGotIt;

    public static NoYoutubeDialogFragment getInstance(){

        return new NoYoutubeDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fragment_dialog_no_youtube, null);

       mClGotIt = view.findViewById(R.id.constraint_layout_got_it);
       mClGotIt.setOnClickListener(this);
        return view;
    }

    /**
     * The result always uses NO_YOUTUBE_DIALOG_FRAGMENT_REQUEST_CODE rather than
     * getTargetRequestCode(), so the target must check for that number. Nothing is sent when no
     * target fragment is set. The button's press-state animation is started before the dialog is
     * dismissed.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        if (getTargetFragment() != null){
            getTargetFragment().onActivityResult(Constants.NO_YOUTUBE_DIALOG_FRAGMENT_REQUEST_CODE, Activity.RESULT_OK, intent);
        }
        new ButtonAnimatorHelper().initial(mClGotIt,
                getActivity().getResources().getDrawable(R.drawable.button_style_download_click_state),
                getActivity().getResources().getDrawable(R.drawable.button_style_download));
        dismiss();
    }
}
