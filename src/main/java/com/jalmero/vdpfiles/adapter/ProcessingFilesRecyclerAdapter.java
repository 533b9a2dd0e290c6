/*
 * Shows a download queue as a RecyclerView list. Each row gets its title, a type icon, a MIME
 * text, a status and a no-audio marker from the DownloadObject at its position. Canceled rows get
 * a kebab menu whose handler deals with delete and restart. Waiting rows get one that deals only
 * with delete. Both hand the item to the listeners passed to the constructor. After the static
 * icon is set, a background thread tries to read a frame from the item's url and swaps it in for
 * the icon if one is found. changeDownloadQueue swaps in a new list and redraws every row.
 */
package com.jalmero.vdpfiles.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueDeletedListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileInQueueRestartedListener;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.viewHolder.ProcessingFilesViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProcessingFilesRecyclerAdapter extends RecyclerView.Adapter<ProcessingFilesViewHolder> {
    /**
     * The queue is kept by reference as passed in, so edits the caller makes to that list show
     * only after a notify call; its indexes are the adapter positions.
     */
    private ArrayList<DownloadObject> mAlDownloadQueue;
    /**
     * Supplies resources, the context for popups and Glide, and the activity used to post back to
     * the UI thread; a null context means the fragment is detached, and the handlers then do
     * nothing.
     */
    private Fragment mFragment;
    private OnFileInQueueDeletedListener onFileInQueueDeletedListener;
    private OnFileInQueueRestartedListener onFileInQueueRestartedListener;

    public ProcessingFilesRecyclerAdapter(ArrayList<DownloadObject> mAlDownloadQueue, Fragment mFragment,
                                          OnFileInQueueDeletedListener onFileInQueueDeletedListener, OnFileInQueueRestartedListener onFileInQueueRestartedListener) {
        this.mAlDownloadQueue = mAlDownloadQueue;
        this.mFragment = mFragment;
        this.onFileInQueueDeletedListener = onFileInQueueDeletedListener;
        this.onFileInQueueRestartedListener = onFileInQueueRestartedListener;
    }

    @Override
    public ProcessingFilesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_download_queue, viewGroup, false);
        return new ProcessingFilesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProcessingFilesViewHolder holder, int position) {
        // A null entry returns early and leaves the recycled row showing whatever an earlier bind
        // put into it.
        if (mAlDownloadQueue.get(position) == null) return;

        holder.getTvTitle().setText(mAlDownloadQueue.get(position).getTitle());
        // The type icon goes in first as a placeholder; loadImage may later replace it with a
        // frame taken from the same url.
        Glide.with(mFragment).load(getTypeIcon(mAlDownloadQueue.get(position))).into(holder.getIvTypeIcon());
        loadImage(mAlDownloadQueue.get(position).getUrl(), holder.getIvTypeIcon());
        holder.getTvFormat().setText(getMimeType(mAlDownloadQueue.get(position)));

        // The listener is set again on every bind, so a recycled row never keeps the menu of the
        // other state.
        if (mAlDownloadQueue.get(position).isCanceled()) {
            holder.getTvStatus().setText(mFragment.getResources().getString(R.string.canceled));
            holder.getTvStatus().setTextColor(mFragment.getResources().getColor(R.color.download_queue_status_canceled));
            holder.getIvMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PopupMenu needs a context, so a tap while the fragment is detached is
                    // ignored.
                    if (mFragment.getContext() == null) return;

                    PopupMenu popupMenu = new PopupMenu(mFragment.getContext(), v);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_delete:
                                    // The position is the one captured when the row was bound; a
                                    // queue emptied since then makes the action a no-op instead of
                                    // reading an index from it.
                                    if (mAlDownloadQueue.isEmpty()) return true;
                                    onFileInQueueDeletedListener.onFileInQueueDeleted(mAlDownloadQueue.get(position));
                                    return true;

                                case R.id.action_restart:
                                    if (mAlDownloadQueue.isEmpty()) return true;
                                    // The restart listener gets both the item and the position the
                                    // row was bound at.
                                    onFileInQueueRestartedListener.onFileInQueueRestarted(mAlDownloadQueue.get(position), position);
                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });
                    // The click listener is set before inflating and showing, so the first tap on
                    // an item is already handled.
                    popupMenu.getMenuInflater().inflate(R.menu.canceled_file_kebab_menu, popupMenu.getMenu());
                    popupMenu.show();
                }
            });
        } else {
            holder.getTvStatus().setText(mFragment.getResources().getString(R.string.waiting_in_queue));
            holder.getTvStatus().setTextColor(mFragment.getResources().getColor(R.color.download_queue_status_waiting));
            holder.getIvMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment.getContext() == null) return;

                    PopupMenu popupMenu = new PopupMenu(mFragment.getContext(), v);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_delete:
                                    // Waiting rows offer only deletion, and this branch reads the
                                    // item without the empty check used for canceled rows.
                                    onFileInQueueDeletedListener.onFileInQueueDeleted(mAlDownloadQueue.get(position));
                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });
                    popupMenu.getMenuInflater().inflate(R.menu.waiting_in_queue_file_kebab_menu, popupMenu.getMenu());
                    popupMenu.show();
                }
            });
        }

        // Both branches are needed because rows are recycled; setting only VISIBLE would leave the
        // marker on a later row with audio.
        if (mAlDownloadQueue.get(position).isNoAudio()) {
            holder.getIvNoSound().setVisibility(View.VISIBLE);
        } else {
            holder.getIvNoSound().setVisibility(View.GONE);
        }
    }

    // Grabs a frame at 10 s from the remote media and shows it as preview
    private void loadImage(String url, ImageView imageView) {
        // Each bind starts a new thread, because fetching remote media must stay off the main
        // thread. The tag tells a late frame whether the row still shows this url.
        imageView.setTag(url);
        new Thread() {
            @Override
            public void run() {
                try {
                    // This check runs on the worker thread before the slow fetch, so no media is
                    // fetched for a detached fragment.
                    if (mFragment.getActivity() == null || mFragment.getContext() == null) return;

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    Bitmap bitmap;
                    try {
                        mediaMetadataRetriever.setDataSource(url, new HashMap<>());
                        // OPTION_CLOSEST_SYNC takes the sync frame nearest that time, which
                        // decodes faster than an exact frame; the call may return null, and the
                        // posted code then leaves the row as is.
                        bitmap = mediaMetadataRetriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } finally {
                        // Release in finally frees the retriever even when setDataSource or the
                        // frame grab throws.
                        mediaMetadataRetriever.release();
                    }

                    // The Glide load into the view is posted to the UI thread because views may
                    // only be changed there. A row rebound to another url, or a media without a
                    // frame, keeps what it shows.
                    mFragment.getActivity().runOnUiThread(() -> {
                        if (bitmap == null || !url.equals(imageView.getTag()) || mFragment.getContext() == null) return;
                        Glide.with(mFragment.getContext()).load(bitmap).centerCrop().into(imageView);
                    });
                } catch (RuntimeException | IOException e) {
                    // Failures such as a rejected data source are caught here. The row then keeps
                    // the type icon.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        // Null entries are counted as well, and binding them does nothing.
        return mAlDownloadQueue.size();
    }

    /**
     * No diff is computed, so every row is redrawn from the new list.
     */
    public void changeDownloadQueue(ArrayList<DownloadObject> alDownloadQueue) {
        mAlDownloadQueue = alDownloadQueue;
        notifyDataSetChanged();
    }

    /**
     * Maps the item's format name to a drawable, for example "MP3" to the audio folder icon; any
     * unknown name falls back to the video icon, and a null name throws NullPointerException in
     * the String switch.
     */
    private int getTypeIcon(DownloadObject downloadObject) {
        switch (downloadObject.getName()) {
            case "3GP":
            case "MP4":
            case "WEBM": {
                return R.drawable.ic_noun_video_folder_1;
            }

            case "MP3": {
                return R.drawable.ic_noun_audio_folder_1;
            }

            case "JPG": {
                return R.drawable.ic_noun_image_folder_1;
            }

            default: {
                return R.drawable.ic_noun_video_folder_1;
            }
        }
    }

    /**
     * Gives the MIME text shown in the format field, for example "WEBM" to "video/webm"; an
     * unknown name gives an empty string, so the field shows nothing.
     */
    private String getMimeType(DownloadObject downloadObject) {
        switch (downloadObject.getName()) {
            case "3GP": {
                return "video/3gp";
            }

            case "MP4": {
                return "video/mp4";
            }

            case "MP3": {
                return "audio/mpeg";
            }

            case "WEBM": {
                return "video/webm";
            }

            case "JPG": {
                return "image/jpg";
            }

            default: {
                return "";
            }
        }
    }
}
