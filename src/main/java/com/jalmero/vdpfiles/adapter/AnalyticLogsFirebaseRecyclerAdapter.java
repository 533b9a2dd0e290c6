/*
 * Feeds a RecyclerView with one row per FirebaseLog. Each row is inflated from a layout, and the
 * log's time, category, parameter and value are copied into the holder's text views.
 * updateArrayList swaps in a new list and redraws every row.
 */
package com.jalmero.vdpfiles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.FirebaseLog;
import com.jalmero.vdpfiles.viewHolder.AnalyticLogsFirebaseViewHolder;

import java.util.ArrayList;

public class AnalyticLogsFirebaseRecyclerAdapter extends RecyclerView.Adapter<AnalyticLogsFirebaseViewHolder> {

    /**
     * The adapter keeps the caller's own list object, not a copy. getItemCount and
     * onBindViewHolder both read from it.
     */
    private ArrayList<FirebaseLog> mAlFirebaseLogs;

    public AnalyticLogsFirebaseRecyclerAdapter(ArrayList<FirebaseLog> firebaseLogs) {
        this.mAlFirebaseLogs = firebaseLogs;
    }

    @NonNull
    @Override
    public AnalyticLogsFirebaseViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_analytic_log_firebase, parent, false);
        return new AnalyticLogsFirebaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull AnalyticLogsFirebaseViewHolder holder,
            int position
    ) {
        // The log at this position is looked up once per field. The position must be below
        // getItemCount.
        holder.getTvTime().setText(mAlFirebaseLogs.get(position).getTime());
        holder.getTvCategoryFirebase().setText(mAlFirebaseLogs.get(position).getFirebaseCategory());
        holder.getTvParameter().setText(mAlFirebaseLogs.get(position).getFirebaseParameter());
        holder.getTvValue().setText(mAlFirebaseLogs.get(position).getFirebaseValue());
    }

    @Override
    public int getItemCount() {
        return mAlFirebaseLogs.size();
    }

    public void updateArrayList(ArrayList<FirebaseLog> firebaseLogs) {
        this.mAlFirebaseLogs = firebaseLogs;
        // Asks for a full rebind, because the new list may differ anywhere and no per-item diff is
        // worked out.
        notifyDataSetChanged();
    }
}
