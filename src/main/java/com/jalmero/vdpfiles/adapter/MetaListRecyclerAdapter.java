/*
 * Lists download options as rows with a radio button, a label, a lowercased name and a no-audio
 * icon; numeric subnames get a "p" suffix. The selection lives in the boolean array isUserChoice,
 * which matches the list by index. Tapping a row or its radio button makes that entry the only
 * true one and reports the object and the array to the listener. The array is changed in place
 * without notifying, so rows redraw only when the caller passes an array to changeUserChoice.
 */
package com.jalmero.vdpfiles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.viewHolder.MetaListViewHolder;

import java.util.ArrayList;

public class MetaListRecyclerAdapter extends RecyclerView.Adapter<MetaListViewHolder>{

    private ArrayList<DownloadObject> mAlDownloadObjects;
    private OnDownloadObjectClickListener onDownloadObjectClickListener;
    private DownloadObject mCurrentDownloadObject;
    /**
     * Must have at least as many entries as the list, because each bind reads index position. It
     * is shared by reference, so in-place writes are seen by the caller.
     */
    private boolean[] isUserChoice;
    private ArrayList<String> mAlIsChecked;

    public MetaListRecyclerAdapter(ArrayList<DownloadObject> alDownloadObjects,
                                   OnDownloadObjectClickListener onDownloadObjectClickListener,
                                   DownloadObject currentDownloadObject,
                                   boolean[] isUserChoice){
        this.mAlDownloadObjects = alDownloadObjects;
        this.onDownloadObjectClickListener = onDownloadObjectClickListener;
        this.mCurrentDownloadObject = currentDownloadObject;
        this.isUserChoice = isUserChoice;
    }

    @Override
    public MetaListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_meta_list, viewGroup, false);
        return new MetaListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MetaListViewHolder holder, final int position) {
        holder.getTvName().setText(getSubname(mAlDownloadObjects.get(position).getSubname()));
        holder.getTvSubName().setText(mAlDownloadObjects.get(position).getName().toLowerCase());

        if(!mAlDownloadObjects.get(position).isNoAudio()){
            holder.getIvNoAudio().setVisibility(View.GONE);
        }else{
            holder.getIvNoAudio().setVisibility(View.VISIBLE);
        }

        // Both states are set because recycled holders keep the previous row's check.
        if(isUserChoice[position]) {
            holder.getRbUserChoice().setChecked(true);
        }else{
            holder.getRbUserChoice().setChecked(false);
        }

        holder.getClRecyclerItem().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserChoiceInMetaList(position);
            }
        });

        holder.getRbUserChoice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserChoiceInMetaList(position);
            }
        });
    }

    public void changeUserChoice(boolean[] isUserChoice) {
        this.isUserChoice = isUserChoice;
        notifyDataSetChanged();
    }

    /**
     * Exactly one entry ends up true. For example, a length of 3 and a tap at position 1 give
     * [false, true, false].
     */
    private void setUserChoiceInMetaList(int position) {
        for(int i = 0; i < isUserChoice.length; i++){
            if(i == position){
                isUserChoice[i] = true;
            }else{
                isUserChoice[i] = false;
            }
        }
        onDownloadObjectClickListener.onDownloadObjectClick(mAlDownloadObjects.get(position), isUserChoice);
    }

    private String getSubname(String subName) {
        // "1080" becomes "1080p", while a non-numeric subname is returned unchanged.
        if(isNumber(subName))return subName + "p";
        return subName;
    }

    /**
     * Returns true when Integer.parseInt accepts the string, so "-5" counts while "720.5" and
     * values beyond the int range do not.
     */
    private static boolean isNumber(String str) throws NumberFormatException {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return mAlDownloadObjects.size();
    }

    public interface OnDownloadObjectClickListener {
        void onDownloadObjectClick(DownloadObject downloadObject, boolean[] isUserChoice);
    }

}
