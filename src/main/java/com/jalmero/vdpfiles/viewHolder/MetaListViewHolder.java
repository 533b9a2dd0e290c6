/*
 * Caches the views of a selectable list row: name and sub-name text, a no-audio icon, a radio
 * button for the user's choice, and the item's container layout. The constructor finds them once
 * and the getters return them for the adapter to bind.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class MetaListViewHolder extends RecyclerView.ViewHolder{

    private TextView mTvName, mTvSubName;
    private ImageView mIvNoAudio;
    private RadioButton mRbUserChoice;
    /**
     * Container for the whole item, returned separately from its child views.
     */
    private ConstraintLayout mClRecyclerItem;

    public MetaListViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.text_view_name);
        mTvSubName = itemView.findViewById(R.id.text_view_subname);
        mIvNoAudio = itemView.findViewById(R.id.image_view_no_audio);
        mRbUserChoice = itemView.findViewById(R.id.radio_button_user_choise);
        mClRecyclerItem = itemView.findViewById(R.id.constraint_layout_recycler_item);
    }

    public TextView getTvName() {
        return mTvName;
    }

    public TextView getTvSubName() {
        return mTvSubName;
    }

    public ImageView getIvNoAudio() {
        return mIvNoAudio;
    }

    public RadioButton getRbUserChoice() {
        return mRbUserChoice;
    }

    public ConstraintLayout getClRecyclerItem() {
        return mClRecyclerItem;
    }
}
