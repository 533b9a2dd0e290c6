/*
 * Caches the views of a media item row: a thumbnail, a no-audio icon, text for title, name,
 * sub-name and duration, and two constraint layouts for the meta list and download sections. The
 * constructor looks them up once and the getters return them for binding.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class VidachaViewHolder extends RecyclerView.ViewHolder{

    private ImageView mIvThumb, mIvNoAudio;
    private TextView mTvTitle, mTvName, mTvSubname, mTvDuration;

    /**
     * These containers are returned whole, so one call can act on everything inside the meta list
     * or download section.
     */
    private ConstraintLayout mClMetaList, mClDownload;

    public VidachaViewHolder(@NonNull View itemView) {
        super(itemView);

        mIvThumb = itemView.findViewById(R.id.image_view_thumb);
        mIvNoAudio = itemView.findViewById(R.id.image_view_no_audio);
        mTvTitle = itemView.findViewById(R.id.text_view_title);
        mTvName = itemView.findViewById(R.id.text_view_name);
        mTvSubname = itemView.findViewById(R.id.text_view_subname);
        mTvDuration = itemView.findViewById(R.id.text_view_duration);

        mClMetaList = itemView.findViewById(R.id.constraint_layout_meta_list);
        mClDownload = itemView.findViewById(R.id.constraint_layout_download);
    }

    public ImageView getIvThumb() {
        return mIvThumb;
    }

    public ImageView getIvNoAudio() {
        return mIvNoAudio;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvName() {
        return mTvName;
    }

    public TextView getTvSubname() {
        return mTvSubname;
    }

    public TextView getTvDuration() {
        return mTvDuration;
    }

    public ConstraintLayout getClMetaList() {
        return mClMetaList;
    }

    public ConstraintLayout getClDownload() {
        return mClDownload;
    }
}
