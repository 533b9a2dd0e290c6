/*
 * Lists playlist entries where each row stands for a list of DownloadObject variants of one media,
 * and one of them is the row's current pick. The constructor picks the first variant of each list,
 * and the row shows the current pick's title, duration, name, subname and no-audio marker. Tapping
 * the meta area opens MetaListDialogFragment with the row's variants, position, current pick and
 * target fragment. Tapping the download button or the thumbnail hands the current pick to
 * OnDownloadClickListener. changeQuality replaces a row's pick with a matching variant and redraws
 * that row.
 */
package com.jalmero.vdpfiles.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.MetaListDialogFragment;
import com.jalmero.vdpfiles.helper.ButtonAnimatorHelper;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.viewHolder.VidachaViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VidachaRecyclerAdapter extends RecyclerView.Adapter<VidachaViewHolder> {
    /**
     * Indexed by row; each inner list holds one media's variants and must not be empty, because
     * its first element is read. The initial empty list is replaced in the constructor.
     */
    private ArrayList<ArrayList<DownloadObject>> mAlPlaylistDownloadObjects = new ArrayList<>();
    /**
     * Runs parallel to the playlist list: entry i is the variant currently chosen for row i, so
     * both lists must keep the same length.
     */
    private ArrayList<DownloadObject> mAlCurrentsDownloadObjects = new ArrayList<>();
    /**
     * Overwritten on every thumbnail load with the first variant of the row being bound, and read
     * only inside loadThumbnail.
     */
    private DownloadObject mCurrentDownloadObject;
    private OnDownloadClickListener onDownloadClickListener;
    private FragmentManager mFragmentManager;
    private Activity mActivity;
    private Fragment mTargetFragment;
    private int mShadowColor;

    public VidachaRecyclerAdapter(ArrayList<ArrayList<DownloadObject>> alPlaylistDownloadObjects, FragmentManager fragmentManager, Activity activity, OnDownloadClickListener onDownloadClickListener, Fragment targetFragment, int shadowColor) {
        mAlPlaylistDownloadObjects = alPlaylistDownloadObjects;
        mFragmentManager = fragmentManager;
        mActivity = activity;
        this.onDownloadClickListener = onDownloadClickListener;
        this.mTargetFragment = targetFragment;
        this.mShadowColor = shadowColor;

        // An empty inner list throws IndexOutOfBoundsException here.
        for (int i = 0; i < alPlaylistDownloadObjects.size(); i++) {
            mAlCurrentsDownloadObjects.add(alPlaylistDownloadObjects.get(i).get(0));
        }
    }

    @Override
    public VidachaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_vidacha, viewGroup, false);
        return new VidachaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VidachaViewHolder vidachaViewHolder, int position) {
        vidachaViewHolder.getClMetaList().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MetaListDialogFragment.instance(mAlPlaylistDownloadObjects.get(position), position, mAlCurrentsDownloadObjects.get(position), mTargetFragment).show(mFragmentManager, "meta_list_dialog_fragment");
            }
        });
        vidachaViewHolder.getClDownload().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is animated between its pressed and normal drawables before the click
                // is reported.
                new ButtonAnimatorHelper().initial(vidachaViewHolder.getClDownload(), mActivity.getResources().getDrawable(R.drawable.button_style_download_click_state), mActivity.getResources().getDrawable(R.drawable.button_style_download));
                onDownloadClickListener.onDownloadClick(mAlCurrentsDownloadObjects.get(position));
            }
        });
        // The thumbnail always comes from the playlist's first variant, even after changeQuality
        // has changed the current pick.
        loadThumbnail(mAlPlaylistDownloadObjects.get(position), vidachaViewHolder.getIvThumb(), vidachaViewHolder.getTvTitle(), vidachaViewHolder.getTvDuration());
        vidachaViewHolder.getTvTitle().setText(mAlCurrentsDownloadObjects.get(position).getTitle());
        vidachaViewHolder.getTvDuration().setText(mAlCurrentsDownloadObjects.get(position).getDuration());
        vidachaViewHolder.getTvName().setText(mAlCurrentsDownloadObjects.get(position).getName());
        vidachaViewHolder.getTvSubname().setText(mAlCurrentsDownloadObjects.get(position).getSubname());
        vidachaViewHolder.getIvThumb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClickListener.onDownloadClick(mAlCurrentsDownloadObjects.get(position));
            }
        });
        // Both branches are set because recycled rows would otherwise keep the marker from an
        // earlier item.
        if (mAlCurrentsDownloadObjects.get(position).isNoAudio()) {
            vidachaViewHolder.getIvNoAudio().setVisibility(View.VISIBLE);
        } else {
            vidachaViewHolder.getIvNoAudio().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mAlPlaylistDownloadObjects.size();
    }

    private void loadThumbnail(ArrayList<DownloadObject> alDownloadObject, ImageView iv, TextView tvTitle, TextView tvDuration) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The multiply comes before the divide so that integer division does not lose the share; a
        // 1080 x 2340 display gives height 2340*20/100 = 468 and width 1080*45/100 = 486.
        int height = displayMetrics.heightPixels * 20 / 100;
        int width = displayMetrics.widthPixels * 45 / 100;

        mCurrentDownloadObject = alDownloadObject.get(0);
        // An empty image string loads the bundled music preview drawable through Glide at the same
        // size; otherwise Picasso fetches the image, scales it to that box and crops the center.
        if (!mCurrentDownloadObject.getImage().equals("")) {
            Picasso.get().load(mCurrentDownloadObject.getImage()).centerCrop().resize(width, height).into(iv);
        } else {
            Glide.with(mActivity).load(mActivity.getResources().getDrawable(R.drawable.ic_music_preview)).override(width, height).into(iv);
        }

    }

    /**
     * Every variant with the same name, subname and no-audio flag as newDownload matches. If
     * several match, the last one wins. If none match, the pick is unchanged but the row is still
     * redrawn.
     */
    public void changeQuality(int playlistPosition, DownloadObject newDownload) {
        ArrayList<DownloadObject> alPlaylistDownloadObject = mAlPlaylistDownloadObjects.get(playlistPosition);
        for (int i = 0; i < alPlaylistDownloadObject.size(); i++) {
            if (
                    alPlaylistDownloadObject.get(i).getName().equals(newDownload.getName())
                            && alPlaylistDownloadObject.get(i).getSubname().equals(newDownload.getSubname())
                            && alPlaylistDownloadObject.get(i).isNoAudio() == newDownload.isNoAudio()
            ) {
                mAlCurrentsDownloadObjects.set(playlistPosition, alPlaylistDownloadObject.get(i));
            }
        }
        notifyItemChanged(playlistPosition);
    }

    public DownloadObject getCurrentDownloadObjectForArrowButton() {
        // Returns the current pick of the first row and throws when the playlist list is empty.
        return mAlCurrentsDownloadObjects.get(0);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(DownloadObject downloadObject);
    }
}
