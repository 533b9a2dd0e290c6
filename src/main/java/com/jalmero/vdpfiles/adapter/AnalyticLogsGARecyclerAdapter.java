/*
 * Feeds a RecyclerView with one row per GoogleAnalyticsLog, filling in the time, category, action
 * and label. A row can also show up to three optional custom-dimension pairs, each made of a title
 * and a value, but only when the log has a value for it. Binding first hides all three pairs and
 * then shows each one that has data. updateArrayList replaces the whole list and redraws every
 * row.
 */
package com.jalmero.vdpfiles.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.GoogleAnalyticsLog;
import com.jalmero.vdpfiles.viewHolder.AnalyticLogsGAViewHolder;

import java.util.ArrayList;

public class AnalyticLogsGARecyclerAdapter extends RecyclerView.Adapter<AnalyticLogsGAViewHolder> {

    /**
     * Holds the caller's list by reference. getItemCount returns its size.
     */
    private ArrayList<GoogleAnalyticsLog> mAlGoogleAnalyticLogs;

    public AnalyticLogsGARecyclerAdapter(ArrayList<GoogleAnalyticsLog> googleAnalyticsLogs) {
        this.mAlGoogleAnalyticLogs = googleAnalyticsLogs;
    }

    @NonNull
    @Override
    public AnalyticLogsGAViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_analytic_log_google_analytics, parent, false);
        return new AnalyticLogsGAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull AnalyticLogsGAViewHolder holder,
            int position
    ) {
        holder.getTvTime().setText(mAlGoogleAnalyticLogs.get(position).getTime());

        holder.getTvCategoryGA().setText(mAlGoogleAnalyticLogs.get(position).getGACategory());

        holder.getTvActionGA().setText(mAlGoogleAnalyticLogs.get(position).getGAAction());

        holder.getTvLabelGA().setText(mAlGoogleAnalyticLogs.get(position).getGALabel());

        // Holders are reused, so this reset must come first. Without it, a pair that was made
        // visible for an earlier log would stay visible for a log whose value is null.
        hideCustomDimenView(holder);
        // The getter numbers run one ahead of the view numbers: dimension 2 fills the first slot,
        // 3 the second and 4 the third. A null value leaves the pair hidden, while an empty string
        // still shows the title and a blank value.
        if (mAlGoogleAnalyticLogs.get(position).getGACustomDimen2() != null) {
            holder.getTvCustomDimen1().setText(mAlGoogleAnalyticLogs.get(position).getGACustomDimen2());
            holder.getTvCustomDimen1().setVisibility(VISIBLE);
            holder.getTvTitleCustomDimen1().setVisibility(VISIBLE);
        }

        if (mAlGoogleAnalyticLogs.get(position).getGACustomDimen3() != null) {
            holder.getTvCustomDimen2().setText(mAlGoogleAnalyticLogs.get(position).getGACustomDimen3());
            holder.getTvCustomDimen2().setVisibility(VISIBLE);
            holder.getTvTitleCustomDimen2().setVisibility(VISIBLE);
        }

        if (mAlGoogleAnalyticLogs.get(position).getGACustomDimen4() != null) {
            holder.getTvCustomDimen3().setText(mAlGoogleAnalyticLogs.get(position).getGACustomDimen4());
            holder.getTvCustomDimen3().setVisibility(VISIBLE);
            holder.getTvTitleCustomDimen3().setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the value and its title together in all three slots, so a title never shows without
     * its value. GONE also removes the space the views take up.
     */
    private void hideCustomDimenView(AnalyticLogsGAViewHolder holder) {
        holder.getTvCustomDimen1().setVisibility(GONE);
        holder.getTvTitleCustomDimen1().setVisibility(GONE);
        holder.getTvCustomDimen2().setVisibility(GONE);
        holder.getTvTitleCustomDimen2().setVisibility(GONE);
        holder.getTvCustomDimen3().setVisibility(GONE);
        holder.getTvTitleCustomDimen3().setVisibility(GONE);
    }

    @Override
    public int getItemCount() {
        return mAlGoogleAnalyticLogs.size();
    }

    public void updateArrayList(ArrayList<GoogleAnalyticsLog> googleAnalyticsLogs) {
        this.mAlGoogleAnalyticLogs = googleAnalyticsLogs;
        // Asks for a full rebind, so every visible row runs the hide-then-show steps again.
        notifyDataSetChanged();
    }
}
