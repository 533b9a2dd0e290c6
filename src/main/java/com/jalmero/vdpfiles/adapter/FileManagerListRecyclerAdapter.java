/*
 * Binds a caller-supplied list of file-manager entries to RecyclerView rows and routes taps on
 * them. Each row shows name, icon or preview, modified date and, for files, a size label and a
 * resolution or bitrate label. Tapping a folder reports its path, tapping video or audio hands a
 * filtered list to the host, and other files open through a FileProvider content URI. A per-row
 * popup menu offers open, share, copy, move, rename and delete. Copy and move set a
 * shared-preferences flag and hide all menus, while rename and delete run through dialog fragments
 * that call back into this adapter. The list and the hideMenu flag are read at bind and click
 * time, so changes need notifyDataSetChanged to show.
 */
package com.jalmero.vdpfiles.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.ConfirmDeleteDialogFragment;
import com.jalmero.vdpfiles.fragment.RenameFileDialogFragment;
import com.jalmero.vdpfiles.helper.FileManagerItemHelper;
import com.jalmero.vdpfiles.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.FileManagerItem;
import com.jalmero.vdpfiles.viewHolder.FileManagerListViewHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the callback target for both dialogs: the rename dialog is given this adapter through
 * setOnNewFileNameCreateListener, and the delete dialog receives it in its constructor.
 */
public class FileManagerListRecyclerAdapter extends RecyclerView.Adapter<FileManagerListViewHolder> implements
        RenameFileDialogFragment.OnNewFileNameCreateListener, ConfirmDeleteDialogFragment.OnFileDeleteConfirmListener {

    /**
     * Replaced in the constructor by the caller's own list reference, so sorting, removal and path
     * updates here change the caller's list too.
     */
    private ArrayList<FileManagerItem> mAlFileManagerItems = new ArrayList<>();
    private OnDirectoryClickListener onDirectoryClickListener;
    private FragmentManager mFragmentManager;
    private OnFileCopyOrMoveClickListener onFileCopyOrMoveClickListener;
    private OnAnalyticEventCallListener onAnalyticEventCallListener;
    private Context mContext;
    /**
     * Set only by the rename menu action; onNewFileNameCreate dismisses it and reads its activity,
     * so a rename callback relies on this having been set first.
     */
    private RenameFileDialogFragment mRenameFileDialogFragment;
    private SharedPreferences mSharedPreferences;
    private OnDirectoryRenameListener onDirectoryRenameListener;
    /**
     * When true, bind hides every row's menu icon and detaches its click area; changed only by the
     * constructor and hideItemMenu.
     */
    private boolean hideMenu;
    private OnMenuHideListener onMenuHideListener;

    /**
     * isCopy is true for the copy action and false for the move action; the item is the tapped
     * entry.
     */
    public interface OnFileCopyOrMoveClickListener {
        void onFileCopyOrMoveClick(boolean isCopy, FileManagerItem item);
    }

    /**
     * onVideoClick also receives audio taps, with a list holding only items of the tapped item's
     * type and the tapped item's index within that list.
     */
    public interface OnDirectoryClickListener {
        void onDirectoryClick(String fullPath);

        void onVideoClick(List<FileManagerItem> filesArray, int itemPosition);
    }

    public interface OnAnalyticEventCallListener {
        void onAnalyticEventCall(String eventName);
    }

    public interface OnDirectoryRenameListener {
        void onDirectoryRename(String newDirectoryName);
    }

    /**
     * Told when copy or move hides the row menus, so the host can react alongside this adapter.
     */
    public interface OnMenuHideListener {
        void onMenuHide(boolean hide);
    }

    /**
     * Only stores the references and sorts once, so the first bind already shows the newest items
     * first; nothing is copied.
     */
    public FileManagerListRecyclerAdapter(ArrayList<FileManagerItem> alFileManagerItems,
                                          OnDirectoryClickListener onDirectoryClickListener,
                                          Context context,
                                          FragmentManager fm,
                                          OnFileCopyOrMoveClickListener onFileCopyOrMoveClickListener,
                                          OnAnalyticEventCallListener onAnalyticEventCallListener,
                                          SharedPreferences sharedPreferences,
                                          OnDirectoryRenameListener onDirectoryRenameListener,
                                          boolean hideMenu,
                                          OnMenuHideListener onMenuHideListener) {

        mAlFileManagerItems = alFileManagerItems;
        this.onDirectoryClickListener = onDirectoryClickListener;
        this.onFileCopyOrMoveClickListener = onFileCopyOrMoveClickListener;
        this.onAnalyticEventCallListener = onAnalyticEventCallListener;
        mFragmentManager = fm;
        mContext = context;
        mSharedPreferences = sharedPreferences;
        this.onDirectoryRenameListener = onDirectoryRenameListener;
        this.hideMenu = hideMenu;
        this.onMenuHideListener = onMenuHideListener;

        //  sort list by modified date, newest first
        sortList(Constants.SORT_LAST_MODIFIED);
    }


    /**
     * Sorts the list in place without notifying; sortAndUpdateList adds the rebind. A sortType
     * matching no case leaves the order as it was. Name sorts compare lowercased names, and size
     * sorts put the smallest first for SORT_SIZE. Collections.sort is stable, so items with equal
     * keys keep their earlier order.
     */
    private void sortList(int sortType) {
        switch (sortType) {
            case Constants.SORT_LAST_MODIFIED:
                Collections.sort(mAlFileManagerItems,
                        (file1, file2) -> Long.compare(file2.getModifiedDate(), file1.getModifiedDate()));
                break;
            case Constants.SORT_LAST_MODIFIED_REVERSE:
                Collections.sort(mAlFileManagerItems,
                        (file1, file2) -> Long.compare(file1.getModifiedDate(), file2.getModifiedDate()));
                break;
            case Constants.SORT_NAME:
                Collections.sort(mAlFileManagerItems,
                        (file1, file2) -> file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase()));
                break;
            case Constants.SORT_NAME_REVERSE:
                Collections.sort(mAlFileManagerItems,
                        (file1, file2) -> file2.getName().toLowerCase().compareTo(file1.getName().toLowerCase()));
                break;
            case Constants.SORT_SIZE:
                Collections.sort(mAlFileManagerItems,
                        (file1, file2) -> Long.compare(file1.getSize(), file2.getSize()));
                break;
            case Constants.SORT_SIZE_REVERSE:
                Collections.sort(mAlFileManagerItems,
                        (file1, file2) -> Long.compare(file2.getSize(), file1.getSize()));
                break;
        }
    }


    @NonNull
    @Override
    public FileManagerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_file, parent, false);
        return new FileManagerListViewHolder(view);
    }

    /**
     * Every label and listener is reset on each bind because holders are recycled. The click
     * listeners capture this position and read the list only when clicked, so after any change to
     * the list the adapter must be renotified before the next tap.
     */
    @Override
    public void onBindViewHolder(@NonNull FileManagerListViewHolder holder, final int position) {

        holder.getTvName().setText(mAlFileManagerItems.get(position).getName());
        // Sets a type icon from the extension, then passes the icon, mask, play views, list and
        // position to the helper for video and picture previews.
        holder.getIvIcon().setImageResource(new FileManagerItemHelper()
                .getIcon(mAlFileManagerItems.get(position).getExtension()));
        new FileManagerItemHelper()
                .setPreviewForVideoAndPictures(holder.getIvIcon(),
                        mAlFileManagerItems,
                        position,
                        holder.getIvMask(),
                        holder.getIvPlay(),
                        mContext);

        // Clearing the listener is needed because a recycled holder would otherwise keep the menu
        // listener from an earlier bind.
        if (hideMenu) {
            holder.getIvMenu().setVisibility(View.GONE);
            holder.getViewClickAreaMenu().setOnClickListener(null);
        } else {
            holder.getIvMenu().setVisibility(View.VISIBLE);
            clickAreaMenuSetListener(position, holder);
        }

        holder.getTvModifiedDate().setText("Modified " + new FileManagerItemHelper()
                .getDate(mAlFileManagerItems.get(position).getModifiedDate()));

        // The extension "folder" marks a directory. A directory tap reports getPathForHelper
        // rather than getPath.
        if (mAlFileManagerItems.get(position).getExtension().equals("folder")) {

            holder.getViewClickAreaItem().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDirectoryClickListener.onDirectoryClick(mAlFileManagerItems.get(position).getPathForHelper());
                }
            });

            // Hidden explicitly because a recycled file row may have left these labels visible.
            holder.getTvQuality().setVisibility(View.GONE);
            holder.getTvSize().setVisibility(View.GONE);
        } else {
            String itemType = new FileManagerItemHelper().getType(mAlFileManagerItems.get(position));

            if (itemType.equals("video/*")) {
                setResolution(position, holder.getTvQuality());
            } else if (itemType.equals("audio/*")) {
                setBitrate(position, holder.getTvQuality());
            } else {
                holder.getTvQuality().setVisibility(View.GONE);
            }

            // A zero size hides the size label.
            if (mAlFileManagerItems.get(position).getSize() != 0) {
                setFileSize(position, holder.getTvSize());
            } else {
                holder.getTvSize().setVisibility(View.GONE);
            }

            // The type is computed again at tap time from the current list entry at the captured
            // position.
            holder.getViewClickAreaItem().setOnClickListener(v -> {

                String tappedItemType = new FileManagerItemHelper().getType(mAlFileManagerItems.get(position));

                if (tappedItemType.equals("video/*")) {
                    // A video whose name equals App.downloadingFileName only shows a wait message,
                    // so playback never starts on that file.
                    if (App.downloadingFileName.equals(mAlFileManagerItems.get(position).getName())) {
                        Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    } else {
                        // Collects only video items. indexOf finds the tapped item in that list,
                        // e.g. items [doc, vidA, song, vidB] with a tap at position 3 give [vidA,
                        // vidB] and index 1.
                        List<FileManagerItem> alVideoFiles = new ArrayList<>();
                        for (FileManagerItem item : mAlFileManagerItems) {
                            if (new FileManagerItemHelper().getType(item).equals("video/*")) {
                                alVideoFiles.add(item);
                            }
                        }

                        onDirectoryClickListener.onVideoClick(alVideoFiles, alVideoFiles.indexOf(mAlFileManagerItems.get(position)));
                        checkAnalyticCalls(position);
                    }
                } else if (tappedItemType.equals("audio/*")) {
                    // Same filtering for audio, handed to the same onVideoClick callback.
                    List<FileManagerItem> alAudioFiles = new ArrayList<>();
                    for (FileManagerItem item : mAlFileManagerItems) {
                        if (new FileManagerItemHelper().getType(item).equals("audio/*")) {
                            alAudioFiles.add(item);
                        }
                    }
                    onDirectoryClickListener.onVideoClick(alAudioFiles, alAudioFiles.indexOf(mAlFileManagerItems.get(position)));
                    checkAnalyticCalls(position);
                } else {
                    // Other files open with ACTION_VIEW on a content URI from the app's
                    // FileProvider authority. setDataAndType supplies the helper's type, and the
                    // read-grant flag lets the receiving app read the URI.
                    File file = new File(mAlFileManagerItems.get(position).getPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(mContext,
                            "com.jalmero.vdpfiles.provider", file));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile
                            (mContext, "com.jalmero.vdpfiles.provider", file), tappedItemType);
                    // With no app able to handle the type, a toast is shown instead. The analytics
                    // call below still runs either way.
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, R.string.no_application, Toast.LENGTH_SHORT).show();
                    }
                    checkAnalyticCalls(position);
                }
            });
        }
    }

    /**
     * Converts bytes to MiB by dividing by 1048576, formats with %f in the US locale so the
     * separator is a dot, then cuts after one decimal instead of rounding. For example, 1,572,864
     * bytes gives "1.500000" and then "1.5". 50,000 bytes gives "0.0", which becomes "0.1", so a
     * non-empty file never shows zero.
     */
    private void setFileSize(int position, TextView textView) {
        double length = (double) mAlFileManagerItems.get(position).getSize() / (1024 * 1024);
        String lengthStr = String.format(java.util.Locale.US, "%f", length);
        int dotIndex = lengthStr.indexOf(".");
        String shownLength = lengthStr.substring(0, dotIndex + 2);
        if (shownLength.equals("0.0")) {
            shownLength = "0.1";
        }
        textView.setText(shownLength + " " + "Mb" + " " + "\u2022");
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Computes kilobits per second from size in bytes and duration in milliseconds. For example,
     * 4,096,000 bytes over 256,000 ms gives 4000 KiB divided by 256.0 s, which is 15.625. The int
     * cast truncates that to 15, and times 8 it shows "120kbps". The label is hidden when either
     * value is zero.
     */
    private void setBitrate(int position, TextView textView) {
        long size = mAlFileManagerItems.get(position).getSize();
        long duration = mAlFileManagerItems.get(position).getDuration();

        if ((duration != 0) && (size != 0)) {
            int bitrate = (int) (size / 1024 / ((float) duration / 1000));
            String bitrateStr = String.valueOf(bitrate * 8) + "kbps";
            textView.setText(bitrateStr);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the height with a "p" suffix, e.g. 720 becomes "720p".
     */
    private void setResolution(int position, TextView textView) {
        // With no height known, the label is hidden.
        if (mAlFileManagerItems.get(position).getVideoResolutionHight() != null) {
            String videoValue = mAlFileManagerItems.get(position).getVideoResolutionHight() + "p";
            textView.setText(videoValue);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    /**
     * Every call sends the play event. Items whose name contains the fixed sample title also send
     * the tutorial event. Other items send the default-directory event only when their parent
     * directory equals the fixed path.
     */
    private void checkAnalyticCalls(int position) {
        File file = new File(mAlFileManagerItems.get(position).getPath());
        if (mAlFileManagerItems.get(position).getName().contains("VDP - Private Office Documents Pro File Manager HD - Sample video to download")) {
            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_play");
            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_tutorial_play");
        } else {
            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_play");
            if (file.getParent().equals("/storage/emulated/0/VideoDownloaderPro")) {
                onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_file_in_default_directory_play");
            }
        }
    }

    /**
     * A menu tap does nothing but show a toast while the copy/move flag is set in shared
     * preferences or while the item is downloading. Otherwise it builds and shows a popup whose
     * actions act on the item at the captured position.
     */
    private void clickAreaMenuSetListener(final int position, @NonNull FileManagerListViewHolder holder) {
        holder.getViewClickAreaMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSharedPreferences.getBoolean("shared_prefs_current_mode_copy_move", false)) {
                    Toast.makeText(mContext, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
                } else {
                    if (App.downloadingFileName.equals(mAlFileManagerItems.get(position).getName())) {
                        Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    } else {

                        // One editor is created per popup and used by the copy and move actions to
                        // persist the mode flag.
                        final SharedPreferences.Editor editor = mSharedPreferences.edit();
                        PopupMenu popupMenu = new PopupMenu(mContext, v);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Each handled action returns true to consume the click; unknown
                                // ids return false.
                                switch (menuItem.getItemId()) {
                                    case R.id.action_open_with:
                                        if (!mAlFileManagerItems.isEmpty() && mAlFileManagerItems.size() >= position) {
                                            String itemType = new FileManagerItemHelper().getType(mAlFileManagerItems.get(position));
                                            File file = new File(mAlFileManagerItems.get(position).getPath());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(mContext,
                                                    "com.jalmero.vdpfiles.provider", file));
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.setDataAndType(FileProvider.getUriForFile(mContext,
                                                    "com.jalmero.vdpfiles.provider", file), itemType);
                                            try {
                                                mContext.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(mContext, R.string.no_application, Toast.LENGTH_SHORT).show();
                                            }
                                            // Open-with sends only the play event directly, not
                                            // the extra events from checkAnalyticCalls.
                                            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_play");
                                        }
                                        return true;
                                    case R.id.action_share:
                                        if (!mAlFileManagerItems.isEmpty() && mAlFileManagerItems.size() >= position) {
                                            File shareFile = new File(mAlFileManagerItems.get(position).getPath());
                                            // The content URI goes in EXTRA_STREAM with a read
                                            // grant. The MIME type is looked up by the helper from
                                            // a file URI of the same file, which is used only for
                                            // that lookup. The chooser wraps the intent with the
                                            // share title.
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(mContext,
                                                    "com.jalmero.vdpfiles.provider", shareFile));
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
                                                    (mContext, "com.jalmero.vdpfiles.provider", shareFile));
                                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile
                                                    (mContext, "com.jalmero.vdpfiles.provider", shareFile));
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            Uri uri = Uri.fromFile(shareFile);
                                            String mimeType = new FileManagerItemHelper().getMimeType(uri, mContext);
                                            shareIntent.setType(mimeType);
                                            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_share");
                                            mContext.startActivity(Intent.createChooser(shareIntent,
                                                    mContext.getResources().getString(R.string.share)));
                                        }
                                        return true;
                                    case R.id.action_copy_to:
                                        if (!mAlFileManagerItems.isEmpty() && mAlFileManagerItems.size() >= position) {
                                            // Passes the item to the host as a copy, then writes
                                            // the mode flag. Later menu taps check that flag and
                                            // are refused until something clears it. apply updates
                                            // the in-memory preferences at once.
                                            onFileCopyOrMoveClickListener.onFileCopyOrMoveClick(true, mAlFileManagerItems.get(position));
                                            onAnalyticEventCallListener.onAnalyticEventCall("analytics_event_copy_to");
                                            editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();

                                            //  hide menu
                                            hideItemMenu(true);
                                            onMenuHideListener.onMenuHide(true);
                                        }
                                        return true;
                                    case R.id.action_move_to:
                                        if (!mAlFileManagerItems.isEmpty() && mAlFileManagerItems.size() >= position) {
                                            // Same steps as copy, with isCopy false and the move
                                            // event.
                                            onFileCopyOrMoveClickListener.onFileCopyOrMoveClick(false, mAlFileManagerItems.get(position));
                                            onAnalyticEventCallListener.onAnalyticEventCall("analytics_event_move_to");
                                            editor.putBoolean("shared_prefs_current_mode_copy_move", true).apply();

                                            //  hide menu
                                            hideItemMenu(true);
                                            onMenuHideListener.onMenuHide(true);
                                        }
                                        return true;
                                    case R.id.action_rename:

                                        if (!mAlFileManagerItems.isEmpty() && mAlFileManagerItems.size() >= position) {
                                            // Opens the rename dialog with the current name, item
                                            // and position. The adapter keeps the returned dialog
                                            // and registers itself so onNewFileNameCreate can
                                            // dismiss it.
                                            mRenameFileDialogFragment = RenameFileDialogFragment
                                                    .init(mAlFileManagerItems.get(position).getName(),
                                                            mFragmentManager,
                                                            mAlFileManagerItems.get(position),
                                                            position);
                                            mRenameFileDialogFragment.setOnNewFileNameCreateListener(FileManagerListRecyclerAdapter.this);
                                            onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_rename");
                                        }
                                        return true;
                                    case R.id.action_delete:

                                        if (!mAlFileManagerItems.isEmpty() && mAlFileManagerItems.size() >= position) {
                                            // The dialog keeps the position and calls
                                            // onFileDeleteConfirm with it once the user confirms.
                                            new ConfirmDeleteDialogFragment(FileManagerListRecyclerAdapter.this,
                                                    position,
                                                    mAlFileManagerItems.get(position).getName())
                                                    .show(mFragmentManager, "dialog_fragment_tag_confirm_delete");
                                        }
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });

                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                        // Folders and files use different menu resources, so the actions offered
                        // depend on the item type.
                        if (mAlFileManagerItems.get(position).getExtension().equals("folder")) {
                            menuInflater.inflate(R.menu.file_manager_directory_kebab_menu, popupMenu.getMenu());
                        } else {
                            menuInflater.inflate(R.menu.file_manager_item_kebab_menu, popupMenu.getMenu());
                        }


                        //  force the popup menu to show item icons
                        try {
                            // Looks up PopupMenu's private mPopup field by reflection and calls a
                            // public setForceShowIcon(true) on the helper object it holds. Any
                            // failure is swallowed, so the menu still shows, only without icons.
                            Field[] fields = popupMenu.getClass().getDeclaredFields();
                            for (Field field : fields) {
                                if ("mPopup".equals(field.getName())) {
                                    field.setAccessible(true);
                                    Object menuPopupHelper = field.get(popupMenu);
                                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                            .getClass().getName());
                                    Method setForceIcons = classPopupHelper.getMethod(
                                            "setForceShowIcon", boolean.class);
                                    setForceIcons.invoke(menuPopupHelper, true);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }

                        popupMenu.show();
                    }
                }
            }
        });
    }

    /**
     * Changes the flag for all rows and rebinds them all; passing false shows the menu icons and
     * listeners again.
     */
    public void hideItemMenu(boolean hide) {
        hideMenu = hide;
        notifyDataSetChanged();
    }

    /**
     * For a directory, its entries are deleted with all they hold before the directory itself.
     * For a file that survives the first delete, this retries through the canonical path, then
     * through Context.deleteFile by bare name.
     */
    private void deleteFile(int position) {
        // The delete results are ignored here; onFileDeleteConfirm decides success by checking
        // whether the path still exists.
        File file = new File(mAlFileManagerItems.get(position).getPath());
        if (file.isDirectory()) {
            // list returns null when the directory cannot be read, and the loop condition then
            // skips the children.
            String[] children = file.list();
            for (int i = 0; children != null && i < children.length; i++) {
                // Each child is removed with Kotlin's stdlib deleteRecursively before the
                // now-empty directory is deleted.
                kotlin.io.FilesKt.deleteRecursively(new File(file, children[i]));
            }
            file.delete();
        } else {
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    // Context.deleteFile removes a file of that bare name from the app's private
                    // files directory.
                    mContext.getApplicationContext().deleteFile(file.getName());
                }
            }
        }
    }

    /**
     * Public entry point for resorting: sorts in place, then rebinds every row.
     */
    public void sortAndUpdateList(int sortType) {
        sortList(sortType);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAlFileManagerItems.size();
    }

    @Override
    public void onNewFileNameCreate(String newFileName, FileManagerItem fileManagerItem, int position) {
        if (checkNewNameForRepeat(newFileName, mAlFileManagerItems)) {
            File from = new File(fileManagerItem.getPath());
            File to = new File(fileManagerItem.getPath()
                    .substring(0, fileManagerItem.getPath().length() - fileManagerItem.getName().length()) + newFileName);
            boolean renamed = from.renameTo(to);  //      переименовываем файл

            // The dialog is dismissed whether or not the disk rename succeeded.
            mRenameFileDialogFragment.dismiss();
            // A rename that failed on disk leaves the list as it was.
            if (!renamed) return;

            // Checked on the new path, after the rename has happened.
            if (to.isDirectory()) {
                //        переименовываем directoryMap, если файл - директорий
                updateDirectoryNameInDirectoryMap();
            }

            // Called after every successful rename, for files as well as directories.
            onDirectoryRenameListener.onDirectoryRename(newFileName);
            createNewPath(newFileName, position);
            createNewPathForHelper(newFileName, position);
        } else {
            // On a duplicate name the dialog stays open and a toast is posted on its activity's UI
            // thread. It is skipped when the dialog or its activity is null.
            if (mRenameFileDialogFragment != null) {
                if (mRenameFileDialogFragment.getActivity() != null) {
                    mRenameFileDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String text = mRenameFileDialogFragment.getActivity().getResources().getString(R.string.such_file_name_already_exists);
                            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    private void updateDirectoryNameInDirectoryMap() {
        // The helper is built and not kept, so constructing it is the whole step.
        new GetDirectoryMapHelper(mContext);
    }

    private void createNewPathForHelper(String newFileName, int position) {
        // Strips the old name's length from the end of the helper path and appends the new name,
        // e.g. "x/y/old.mp3" becomes "x/y/new.mp3".
        String newPathForHelper = mAlFileManagerItems.get(position).getPathForHelper().
                substring(0, mAlFileManagerItems.get(position).getPathForHelper().length()
                        - mAlFileManagerItems.get(position).getName().length()) + newFileName;
        mAlFileManagerItems.get(position).setPathForHelper(newPathForHelper);
    }

    private void createNewPath(String newFileName, int position) {
        // Same strip-and-append on the file path, run after the disk rename so the item points at
        // the renamed file.
        String newPath = mAlFileManagerItems.get(position).getPath().
                substring(0, mAlFileManagerItems.get(position).getPath().length()
                        - mAlFileManagerItems.get(position).getName().length()) + newFileName;
        mAlFileManagerItems.get(position).setPath(newPath);
    }


    /**
     * Returns true only when no item in the given list has exactly this name. The match is
     * case-sensitive, so "b.mp4" is accepted beside "B.mp4". Only names in this list are checked,
     * not other files on disk.
     */
    private boolean checkNewNameForRepeat(String newFileName, ArrayList<FileManagerItem> alFileManagerItems) {
        int repeatCounter = 0;
        for (int i = 0; i < alFileManagerItems.size(); i++) {
            if (alFileManagerItems.get(i).getName().equals(newFileName)) {
                repeatCounter++;
            }
        }
        if (repeatCounter == 0) {
            return true; //  Если такое имя файла не найдено, то возвращаем true
        } else {
            return false; //    такое имя файла имеется, возвращаем false
        }
    }

    @Override
    public void onFileDeleteConfirm(int position) {
        deleteFile(position);
        // An entry that could not be deleted stays in the list.
        if (new File(mAlFileManagerItems.get(position).getPath()).exists()) return;
        mAlFileManagerItems.remove(position);
        notifyDataSetChanged();
        onAnalyticEventCallListener.onAnalyticEventCall("analytic_event_delete");
    }
}
