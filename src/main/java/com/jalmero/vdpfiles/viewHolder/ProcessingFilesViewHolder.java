/*
 * Caches the views of a row in the processing list: a menu click area and icon, a type icon, a
 * no-sound icon, and text for title, format, size and status. The constructor finds each view once
 * and its getter returns it, so binding needs no further lookups.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class ProcessingFilesViewHolder extends RecyclerView.ViewHolder{

    /**
     * Menu click area, held apart from the menu icon mIvMenu.
     */
    private View mViewAreaClickMenu;
    private ImageView mIvMenu, mIvNoSound, mIvTypeIcon;
    private TextView mTvTitle, mTvFormat, mTvSize, mTvStatus;

    public ProcessingFilesViewHolder(@NonNull View itemView) {
        super(itemView);
        mViewAreaClickMenu = itemView.findViewById(R.id.view_click_area_menu);
        mIvMenu = itemView.findViewById(R.id.image_view_menu);
        mTvTitle = itemView.findViewById(R.id.text_view_title);
        mTvFormat = itemView.findViewById(R.id.text_view_format);
        mIvNoSound = itemView.findViewById(R.id.image_view_no_sound);
        mTvSize = itemView.findViewById(R.id.text_view_size);
        mIvTypeIcon = itemView.findViewById(R.id.image_view_type_icon);
        mTvStatus = itemView.findViewById(R.id.text_view_status);
    }

    public View getViewAreaClickMenu() {
        return mViewAreaClickMenu;
    }

    public ImageView getIvMenu() {
        return mIvMenu;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvFormat() {
        return mTvFormat;
    }

    public ImageView getIvNoSound() {
        return mIvNoSound;
    }

    public TextView getTvSize() {
        return mTvSize;
    }

    public ImageView getIvTypeIcon() {
        return mIvTypeIcon;
    }

    public TextView getTvStatus() {
        return mTvStatus;
    }
}
