/*
 * Caches the text views of a Google Analytics log row: time, category, action, label, and three
 * custom dimensions, each with its own title view. The constructor looks every view up once, and
 * the getters return those same views on every bind.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class AnalyticLogsGAViewHolder extends RecyclerView.ViewHolder{

    private TextView mTvTime, mTvCategoryGA, mTvActionGA, mTvLabelGA, mTvCustomDimen1, mTvCustomDimen2,
                    mTvCustomDimen3, mTvTitleCustomDimen1, mTvTitleCustomDimen2, mTvTitleCustomDimen3;

    /**
     * All ten views come from the row passed in. An id missing from that layout leaves its field
     * null rather than throwing an error.
     */
    public AnalyticLogsGAViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvTime = itemView.findViewById(R.id.text_view_time);
        mTvCategoryGA = itemView.findViewById(R.id.text_view_category_ga);
        mTvActionGA = itemView.findViewById(R.id.text_view_action_ga);
        mTvLabelGA = itemView.findViewById(R.id.text_view_label_ga);
        mTvCustomDimen1 = itemView.findViewById(R.id.text_view_cd1);
        mTvCustomDimen2 = itemView.findViewById(R.id.text_view_cd2);
        mTvCustomDimen3 = itemView.findViewById(R.id.text_view_cd3);
        // The title views are separate from the value views above, so a binder can set the label
        // of each custom dimension apart from its value.
        mTvTitleCustomDimen1 = itemView.findViewById(R.id.text_view_title_cd1);
        mTvTitleCustomDimen2 = itemView.findViewById(R.id.text_view_title_cd2);
        mTvTitleCustomDimen3 = itemView.findViewById(R.id.text_view_title_cd3);
    }

    public TextView getTvTime() {
        return mTvTime;
    }

    public TextView getTvCategoryGA() {
        return mTvCategoryGA;
    }

    public TextView getTvActionGA() {
        return mTvActionGA;
    }

    public TextView getTvLabelGA() {
        return mTvLabelGA;
    }

    public TextView getTvCustomDimen1() {
        return mTvCustomDimen1;
    }

    public TextView getTvCustomDimen2() {
        return mTvCustomDimen2;
    }

    public TextView getTvCustomDimen3() {
        return mTvCustomDimen3;
    }

    public TextView getTvTitleCustomDimen1() {
        return mTvTitleCustomDimen1;
    }

    public TextView getTvTitleCustomDimen2() {
        return mTvTitleCustomDimen2;
    }

    public TextView getTvTitleCustomDimen3() {
        return mTvTitleCustomDimen3;
    }
}
