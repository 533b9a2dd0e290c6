/*
 * Holds the single text view of a directory path element row, found once so that each bind reuses
 * it.
 */
package com.jalmero.vdpfiles.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;

public class DirectoryPathViewHolder extends RecyclerView.ViewHolder{

    private TextView mTvPathElement;

    public DirectoryPathViewHolder(@NonNull View itemView) {
        super(itemView);
        mTvPathElement = itemView.findViewById(R.id.text_view_path_element);
    }

    public TextView getTvPathElement() {
        return mTvPathElement;
    }
}
