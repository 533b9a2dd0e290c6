/*
 * One page of a five-step tutorial, selected by the page number passed to newInstance and read
 * back in onCreate. Pages 0 to 4 each inflate their own layout. onViewCreated wires the previous
 * and next arrows in that layout to report the direction to the host activity. Page 4 adds a
 * button that notifies the activity and plays a press animation. On page 0, eight taps on a view
 * store the boolean "shared_prefs_show_analytic_logs" as true in "shared_prefs_events".
 */
package com.jalmero.vdpfiles.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.helper.ButtonAnimatorHelper;

public class DownloadTutorialFragment extends Fragment implements View.OnClickListener {

    public interface OnSwitchArrowClickListener {
        void onSwitchArrowClick(boolean isNext);
    }
    private OnSwitchArrowClickListener mOnSwitchArrowClickListener;

    public interface OnGotItClickListener {
        void onGotItArrowClick();
    }
    private OnGotItClickListener mOnGotItClickListener;

    private View mView;
    /**
     * For values outside 0 to 4, no layout is inflated and onCreateView returns null.
     */
    private int mPageNumber;
    private ConstraintLayout mClGotIt;

    /**
     * Tap counter for page 0's view_show_analytics. It is reset to 0 each time page 0's view is
     * created, so taps only accumulate while that view exists.
     */
    private int mCountForAnalytics;
    private View mViewShowAnalytics;

    public static DownloadTutorialFragment newInstance(int pageNumber) {
        DownloadTutorialFragment downloadTutorialFragment = new DownloadTutorialFragment();
        Bundle args = new Bundle();

        args.putInt("argument_page_number", pageNumber);
        downloadTutorialFragment.setArguments(args);

        return downloadTutorialFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPageNumber = getArguments().getInt("argument_page_number");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        switch (mPageNumber) {
            case 0:
                mView = inflater.inflate(R.layout.fragment_download_tutorial_open_video_page, container, false);

                mViewShowAnalytics = mView.findViewById(R.id.view_show_analytics);
                mViewShowAnalytics.setOnClickListener(this);

                mCountForAnalytics = 0;

                break;
            case 1:
                mView = inflater.inflate(R.layout.fragment_download_tutorial_tap_on_adress, container, false);
                break;
            case 2:
                mView = inflater.inflate(R.layout.fragment_download_tutorial_copy_a_link, container, false);
                break;
            case 3:
                mView = inflater.inflate(R.layout.fragment_download_tutorial_paste_a_link, container, false);
                break;
            case 4:
                mView = inflater.inflate(R.layout.fragment_download_tutorial_supported_resourses, container, false);

                mClGotIt = mView.findViewById(R.id.constraint_layout_got_it);
                mClGotIt.setOnClickListener(this);
                break;
            default:
                mView = null;
                break;
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every layout inflated in onCreateView must contain both arrow ids. Otherwise
        // findViewById returns null and the setOnClickListener call throws.
        view.findViewById(R.id.image_view_arrow_previous).setOnClickListener(this);
        view.findViewById(R.id.image_view_arrow_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Casts on every click, not once. The host activity must implement both interfaces, or a
        // ClassCastException is thrown here even for an arrow tap. The null checks below only
        // guard the case where the fragment is detached and getActivity() returns null.
        mOnSwitchArrowClickListener = (OnSwitchArrowClickListener) getActivity();
        mOnGotItClickListener = (OnGotItClickListener) getActivity();

        switch (v.getId()) {
            case R.id.image_view_arrow_previous:
                if (mOnSwitchArrowClickListener != null) {
                    mOnSwitchArrowClickListener.onSwitchArrowClick(false);
                }
                break;
            case R.id.image_view_arrow_next:
                if (mOnSwitchArrowClickListener != null) {
                    mOnSwitchArrowClickListener.onSwitchArrowClick(true);
                }
                break;
            case R.id.constraint_layout_got_it:
                mOnGotItClickListener.onGotItArrowClick();
                // Runs after the activity has been notified. It passes the click-state drawable
                // first and the plain button style second.
                new ButtonAnimatorHelper().initial(mClGotIt, getActivity().getResources().getDrawable(R.drawable.button_style_download_click_state), getActivity().getResources().getDrawable(R.drawable.button_style_download));
                break;
            case R.id.view_show_analytics:
                mCountForAnalytics++;
                // Fires only on exactly the eighth tap. Later taps raise the count past 8 without
                // writing again; for example, taps 9 and 10 do nothing.
                if (mCountForAnalytics == 8){
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("shared_prefs_show_analytic_logs", true).apply();
                    Toast.makeText(getActivity(), R.string.analytics_available, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
