/*
 * Caches the four text views of a Firebase analytics log row so the adapter can fill in time,
 * category, parameter and value without searching the view tree on each bind.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class AnalyticLogsFirebaseViewHolder extends RecyclerView.ViewHolder{

    private TextView mTvTime, mTvCategoryFirebase, mTvParameter, mTvValue;

    /**
     * Each id must exist in the inflated row layout; if one is missing, findViewById returns null
     * and that getter returns null.
     */
    public AnalyticLogsFirebaseViewHolder(@NonNull View itemView) {
        super(itemView);
        this.mTvTime = itemView.findViewById(R.id.text_view_time);
        this.mTvCategoryFirebase = itemView.findViewById(R.id.text_view_category_firebase);
        this.mTvParameter = itemView.findViewById(R.id.text_view_parameter);
        this.mTvValue = itemView.findViewById(R.id.text_view_value);
    }

    public TextView getTvTime() {
        return mTvTime;
    }

    public TextView getTvCategoryFirebase() {
        return mTvCategoryFirebase;
    }

    public TextView getTvParameter() {
        return mTvParameter;
    }

    public TextView getTvValue() {
        return mTvValue;
    }
}
