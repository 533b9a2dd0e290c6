/*
 * Caches the views of a file list row: two click areas, icon, mask and play images, a menu icon,
 * and text for name, modified date, quality and size. The constructor looks each view up once from
 * itemView. The getters return those references so the adapter can bind data and attach listeners.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class FileManagerListViewHolder extends RecyclerView.ViewHolder{

    /**
     * Click area for the row as a whole, looked up separately from the menu's click area so that
     * each can take its own listener.
     */
    private View mViewClickAreaItem;
    private ImageView mIvIcon, mIvMask, mIvPlay, mIvMenu;
    private TextView mTvName, mTvModifiedDate, mTvQuality, mTvSize;

    /**
     * The menu's click area is a view of its own, apart from the menu image mIvMenu.
     */
    private View mViewClickAreaMenu;

    public FileManagerListViewHolder(@NonNull View itemView) {
        super(itemView);
        mViewClickAreaMenu = itemView.findViewById(R.id.view_click_area_menu);
        mViewClickAreaItem = itemView.findViewById(R.id.view_click_area_item);
        mIvIcon = itemView.findViewById(R.id.image_view_icon);
        mIvMask = itemView.findViewById(R.id.image_view_mask);
        mIvPlay = itemView.findViewById(R.id.image_view_play);
        mTvName = itemView.findViewById(R.id.text_view_name);
        mIvMenu = itemView.findViewById(R.id.image_view_menu);
        mTvModifiedDate = itemView.findViewById(R.id.text_view_modified_date);
        mTvQuality = itemView.findViewById(R.id.text_view_quality);
        mTvSize = itemView.findViewById(R.id.text_view_size);
    }

    public View getViewClickAreaMenu() {
        return mViewClickAreaMenu;
    }

    public ImageView getIvIcon() {
        return mIvIcon;
    }

    public TextView getTvName() {
        return mTvName;
    }

    public TextView getTvModifiedDate() {
        return mTvModifiedDate;
    }

    public View getViewClickAreaItem() {
        return mViewClickAreaItem;
    }

    public ImageView getIvMask() {
        return mIvMask;
    }

    public ImageView getIvPlay() {
        return mIvPlay;
    }

    public ImageView getIvMenu() {
        return mIvMenu;
    }

    public TextView getTvQuality() {
        return mTvQuality;
    }

    public TextView getTvSize() {
        return mTvSize;
    }

}
