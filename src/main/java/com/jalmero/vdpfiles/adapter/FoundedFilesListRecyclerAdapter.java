/*
 * Shows search results as RecyclerView rows, each with a name, an icon or preview, a modified
 * date, a quality label and a size. Tapping a row either sends a folder to the go-to-folder
 * listener or opens the file. A popup menu per row runs open, share, rename, go to folder and
 * delete. Rename and delete go through dialog fragments that call back into this adapter through
 * the two listener interfaces it implements. The adapter then changes the disk and the list and
 * notifies RecyclerView. Video and audio items are handed to onVideoClickListener together with
 * every same-type entry, while other files go to an outside app through a FileProvider content
 * URI.
 */
package com.jalmero.vdpfiles.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.ConfirmDeleteDialogFragment;
import com.jalmero.vdpfiles.fragment.RenameFileDialogFragment;
import com.jalmero.vdpfiles.helper.FileManagerItemHelper;
import com.jalmero.vdpfiles.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfiles.model.FileManagerItem;
import com.jalmero.vdpfiles.viewHolder.FileManagerListViewHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FoundedFilesListRecyclerAdapter
          extends RecyclerView.Adapter<FileManagerListViewHolder>
          implements RenameFileDialogFragment.OnNewFileNameCreateListener, ConfirmDeleteDialogFragment.OnFileDeleteConfirmListener {

    /**
     * Backs every row and is held by reference, not copied, so removals and renames made here also
     * show in the caller's list. Positions captured by the row listeners index into this list.
     */
    private ArrayList<FileManagerItem> mAlFoundedFiles = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;

    private OnVideoClickListener onVideoClickListener;
    private OnGoToFolderEventClickListener onGoToFolderEventClickListener;
    /**
     * Kept so onNewFileNameCreate can dismiss the rename dialog and reach its activity. It is set
     * only when the rename menu item is chosen, so it is null before the first rename.
     */
    private RenameFileDialogFragment mRenameFileDialogFragment;

    public FoundedFilesListRecyclerAdapter(ArrayList<FileManagerItem> alFoundedFiles,
                                           Context context,
                                           OnGoToFolderEventClickListener onGoToFolderEventClickListener,
                                           FragmentManager fragmentManager,
                                           OnVideoClickListener onVideoClickListener){
        this.mAlFoundedFiles = alFoundedFiles;
        this.mContext = context;
        this.onGoToFolderEventClickListener = onGoToFolderEventClickListener;
        this.mFragmentManager = fragmentManager;
        this.onVideoClickListener = onVideoClickListener;
    }

    @Override
    public FileManagerListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_item_file, viewGroup, false);
        return new FileManagerListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FileManagerListViewHolder holder, final int position) {
        holder.getTvName().setText(mAlFoundedFiles.get(position).getName());
        // The icon is first chosen by extension. The helper then gets the icon, mask and play
        // views so it can put a preview on video and picture rows.
        holder.getIvIcon().setImageResource(new FileManagerItemHelper().getIcon(mAlFoundedFiles.get(position).getExtension()));
        new FileManagerItemHelper().setPreviewForVideoAndPictures(holder.getIvIcon(), mAlFoundedFiles, position, holder.getIvMask(), holder.getIvPlay(), mContext);
        holder.getTvModifiedDate().setText("Modified " + new FileManagerItemHelper().getDate(mAlFoundedFiles.get(position).getModifiedDate()));
        String type = new FileManagerItemHelper().getType(mAlFoundedFiles.get(position));
        // The helper's type string picks the quality label: video rows show a height and audio
        // rows show a bitrate. Each branch sets visibility because recycled holders keep whatever
        // state the previous row left.
        if(type.equals("video/*")){
            setResolution(position, holder.getTvQuality());
        }else if (type.equals("audio/*")){
            setBitrate(position, holder.getTvQuality());
        }else{
            holder.getTvQuality().setVisibility(View.GONE);
        }
        // A size of zero hides the size text.
        if(mAlFoundedFiles.get(position).getSize() != 0)setFileSize(position, holder.getTvSize());
        else holder.getTvSize().setVisibility(View.GONE);
        // Listeners are rebound on every bind because they capture this bind's position, which
        // changes as holders are recycled.
        setListenerClickAreaItem(holder, position);
        setListenerClickAreaMenu(holder, position);
    }

    private void setListenerClickAreaMenu(final FileManagerListViewHolder holder, final int position) {
        holder.getViewClickAreaMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem menuItem) {
                               // Each case checks isEmpty first so get(position) is never called
                               // on an emptied list. Ids that are not listed still return true,
                               // which marks the click as handled.
                               switch (menuItem.getItemId()){
                                   case R.id.action_open_with:
                                       if(mAlFoundedFiles.isEmpty())return true;
                                       openFile(position);
                                       return true;
                                   case R.id.action_share:
                                       if(mAlFoundedFiles.isEmpty())return true;
                                       shareFile(position);
                                       return true;
                                   case R.id.action_rename:
                                       if(mAlFoundedFiles.isEmpty())return true;
                                       // The dialog gets the entry's name, the item and its
                                       // position. Registering this adapter as listener sends the
                                       // chosen name back to onNewFileNameCreate with that same
                                       // position.
                                       mRenameFileDialogFragment = RenameFileDialogFragment.init(
                                               mAlFoundedFiles.get(position).getName(),
                                               mFragmentManager,
                                               mAlFoundedFiles.get(position),
                                               position);
                                       mRenameFileDialogFragment.setOnNewFileNameCreateListener(FoundedFilesListRecyclerAdapter.this);
                                       return true;
                                   case R.id.action_go_to_folder:
                                       if(mAlFoundedFiles.isEmpty())return true;
                                       File file = new File(mAlFoundedFiles.get(position).getPath());
                                       // The listener receives the parent directory and the
                                       // entry's own name, so the caller can show the containing
                                       // folder.
                                       onGoToFolderEventClickListener.onGoToFolderEventClick(file.getParent(), file.getName());
                                       return true;
                                   case R.id.action_delete:
                                       if(mAlFoundedFiles.isEmpty())return true;
                                       // The dialog keeps this adapter and the position, and it
                                       // reports confirmation back through onFileDeleteConfirm.
                                       ConfirmDeleteDialogFragment confirmDeleteDialogFragment = new ConfirmDeleteDialogFragment(FoundedFilesListRecyclerAdapter.this, position, mAlFoundedFiles.get(position).getName());
                                       confirmDeleteDialogFragment.show(mFragmentManager,"dialog_fragment_tag_confirm_delete");
                                       return true;
                               }
                                return true;
                            }
                        });
                MenuInflater inflater = popupMenu.getMenuInflater();
                // Folder entries, marked by the extension "folder", get their own menu resource;
                // every other entry gets the item menu.
                if(mAlFoundedFiles.get(position).getExtension().equals("folder")) {
                    inflater.inflate(R.menu.search_manager_directory_kebab_menu, popupMenu.getMenu());
                }else{
                    inflater.inflate(R.menu.search_manager_item_kebab_menu, popupMenu.getMenu());
                }
                // Must run before show() so the icons appear the first time the menu opens.
                showKebabMenuIcons(popupMenu);
                popupMenu.show();
            }
        });
    }

    private void shareFile(int position){
        File file = new File(mAlFoundedFiles.get(position).getPath());
        // Uses the same provider authority as openFile. The URI also goes into EXTRA_STREAM, which
        // ACTION_SEND receivers read, and the read grant lets the receiving app open it.
        Intent intent = new Intent(Intent.ACTION_SEND, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider", file));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider", file));
        intent.putExtra(Intent.EXTRA_SUBJECT, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type comes from the helper, which is given a plain file URI.
        intent.setType(new FileManagerItemHelper().getMimeType(Uri.fromFile(file), mContext));
        mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString((R.string.share))));
    }

    // Forces the popup menu to show item icons via the hidden MenuPopupHelper
    private void showKebabMenuIcons(PopupMenu popMenu) {
        // Looks for a declared field named "mPopup" and calls setForceShowIcon(true) on the object
        // it holds, through reflection. Any failure, such as a missing field or method, is
        // swallowed, and the menu then shows without icons.
        Field[] fields = popMenu.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popMenu);
                    // Resolving the helper's own class name gives its runtime class, and the
                    // public method is looked up on that class.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void setListenerClickAreaItem(FileManagerListViewHolder holder, final int position) {
        // Folder rows navigate through the go-to-folder listener; all other rows go through
        // openFile.
        if(mAlFoundedFiles.get(position).getExtension().equals("folder")) {
            holder.getViewClickAreaItem().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(mAlFoundedFiles.get(position).getPath());
                            onGoToFolderEventClickListener.onGoToFolderEventClick(file.getParent(), file.getName());
                        }
                    }
            );
        }else{
            holder.getViewClickAreaItem().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFile(position);
                        }
                    }
            );
        }
    }

    private void setFileSize(int position, TextView textView) {
        // Bytes are divided by 1048576, which gives mebibytes. Formatting with %f in the US locale
        // gives six decimals and a dot, and the substring keeps one decimal by cutting, not
        // rounding. For example, 1,572,864 bytes becomes 1.5, then "1.500000", then "1.5".
        double dSize = (double) mAlFoundedFiles.get(position).getSize() / 1048576;
        String sSize = String.format(java.util.Locale.US, "%f", dSize);
        sSize = sSize.substring(0, sSize.indexOf(".") + 2);
        // Sizes under 0.1 MiB would read "0.0". For example, 5,000 bytes gives "0.004768", which
        // is cut to "0.0", so it is shown as "0.1" instead.
        if(sSize.equals("0.0"))sSize = "0.1";
        textView.setText(sSize + " Mb" + " \u2022");
        textView.setVisibility(View.VISIBLE);
    }

    private void setBitrate(int position, TextView textView) {
        long size = mAlFoundedFiles.get(position).getSize();
        long duration = mAlFoundedFiles.get(position).getDuration();
        // The duration is divided by 1000, so values under 1000 would cause a division by zero. In
        // that case, or when the size is zero, the label is hidden.
        if(duration / 1000 == 0 || size == 0){
            textView.setVisibility(View.GONE);
            return;
        }
        // The duration is treated as milliseconds. Both divisions are integer divisions that
        // truncate, and the result is KiB per whole second times 8. For example, 4,915,200 bytes
        // over 300,000 ms gives 4800 KiB / 300 s = 16, shown as "128kbps".
        int kilobytesPerSecond = (int)(size / 1024 / (duration / 1000));
        String bitrate = String.valueOf(kilobytesPerSecond * 8) + "kbps";
        textView.setText(bitrate);
        textView.setVisibility(View.VISIBLE);
    }

    private void setResolution(int position, TextView textView) {
        // A null height hides the label; otherwise the height gets a "p" suffix, so 720 is shown
        // as "720p".
        if(mAlFoundedFiles.get(position).getVideoResolutionHight() != null){
            textView.setText(mAlFoundedFiles.get(position).getVideoResolutionHight() + "p");
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void openFile(int position) {
        String type = new FileManagerItemHelper().getType(mAlFoundedFiles.get(position));
        // For video or audio, a sublist of same-type entries is built in list order, and the
        // tapped entry's index in that sublist is passed on. For example, with [a.mp4, b.txt,
        // c.mp4], tapping c.mp4 at position 2 sends [a.mp4, c.mp4] with index 1. Audio also goes
        // to onVideoClickListener.
        if(type.equals("video/*")){
            List<FileManagerItem> alVideos = new ArrayList<>();
            for (FileManagerItem item : mAlFoundedFiles){
                if(new FileManagerItemHelper().getType(item).equals("video/*")){
                    alVideos.add(item);
                }
            }
            onVideoClickListener.onVideoClick(alVideos, alVideos.indexOf(mAlFoundedFiles.get(position)));
        } else if(type.equals("audio/*")) {
            List<FileManagerItem> alAudios = new ArrayList<>();
            for(FileManagerItem item : mAlFoundedFiles){
                if(new FileManagerItemHelper().getType(item).equals("audio/*")){
                    alAudios.add(item);
                }
            }
            onVideoClickListener.onVideoClick(alAudios, alAudios.indexOf(mAlFoundedFiles.get(position)));
        } else {
            File file = new File(mAlFoundedFiles.get(position).getPath());
            // Any other type opens in an outside app with ACTION_VIEW, using a content URI with a
            // read grant and the helper's type. If no app can handle it, a toast is shown instead
            // of a crash.
            Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.jalmero.vdpfiles.provider", file), type);

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.no_application, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAlFoundedFiles.size();
    }

    /**
     * Replaces the list reference and redraws every row, which rebinds all captured positions.
     */
    public void updateAdapter(ArrayList<FileManagerItem> alFoundedFiles) {
        this.mAlFoundedFiles = alFoundedFiles;
        notifyDataSetChanged();
    }

    @Override
    public void onNewFileNameCreate(final String newName, FileManagerItem fileManagerItem, int position) {
        // The rename runs only when the parent folder has no entry named newName; otherwise a
        // toast is shown.
        if (checkNewNameForRepeat(newName, new File(fileManagerItem.getPath()).getParentFile())) {
            File file = new File(fileManagerItem.getPath());
            // The target is the old path with its trailing name swapped. For example,
            // /sdcard/a/old.txt with name old.txt and new name new.txt gives "/sdcard/a/" +
            // "new.txt". This relies on the stored path ending with the stored name.
            File to = new File(fileManagerItem.getPath().substring(0, fileManagerItem.getPath().length() - fileManagerItem.getName().length()) + newName);
            boolean renamed = file.renameTo(to);
            // The dialog is dismissed whether or not the rename worked on disk.
            mRenameFileDialogFragment.dismiss();
            // A rename that failed on disk leaves the row as it was.
            if (!renamed) return;
            if (to.isDirectory()) {
                // Only constructs GetDirectoryMapHelper, so whatever refresh it does happens in
                // its constructor.
                updateDirectoryNameInDirectoryMap();
            }
            // Both the path and the name are updated, so later menu actions on this row point at
            // the renamed file.
            mAlFoundedFiles.get(position).setPath(to.getPath());
            updateName(position, newName);
        } else {
            // The toast is posted on the dialog's activity UI thread, and it is skipped when the
            // dialog or its activity is gone.
            if(mRenameFileDialogFragment == null || mRenameFileDialogFragment.getActivity() == null)return;
            mRenameFileDialogFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String text = mRenameFileDialogFragment.getActivity().getResources().getString(R.string.such_file_name_already_exists);
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void deleteFile(int position) {
        File file = new File(mAlFoundedFiles.get(position).getPath());
        // Each child is deleted with all it holds, then the folder itself.
        if (file.isDirectory()) {
            String[] children = file.list();
            // A null from list() skips the loop. The folder's own delete() then removes only a
            // folder left empty.
            for (int i = 0; children != null && i < children.length; i++) {
                kotlin.io.FilesKt.deleteRecursively(new File(file, children[i]));
            }
            file.delete();
        } else {
            // If the plain delete leaves the file in place, a second try goes through the
            // canonical path, which resolves links. A last try goes through Context.deleteFile
            // with the bare file name.
            file.delete();
            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    mContext.getApplicationContext().deleteFile(file.getName());
                }
            }
        }
    }

    private void updateName(int position, String newName) {
        // Only this item's name changes, so only its row is redrawn.
        mAlFoundedFiles.get(position).setName(newName);
        notifyItemChanged(position);
    }

    /**
     * Returns true only when the folder holds no entry named newName. The results come from many
     * folders, so the folder itself is asked, not the list.
     */
    private boolean checkNewNameForRepeat(String newName, File folder) {
        return !new File(folder, newName).exists();
    }

    private void updateDirectoryNameInDirectoryMap() {
        // The helper is built and dropped, so any work it does runs in its constructor.
        new GetDirectoryMapHelper(mContext);
    }

    @Override
    public void onFileDeleteConfirm(int position) {
        deleteFile(position);
        // An entry that could not be deleted stays in the list.
        if (new File(mAlFoundedFiles.get(position).getPath()).exists()) return;
        // Removing an entry shifts the indices of all later entries, so the whole list is redrawn,
        // which also rebinds listeners with fresh positions.
        mAlFoundedFiles.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Receives the parent directory path and the entry's name.
     */
    public interface OnGoToFolderEventClickListener {
        void onGoToFolderEventClick(String path, String name);
    }

    /**
     * Receives the same-type media entries and the index of the chosen one; it is used for audio
     * as well as video.
     */
    public interface OnVideoClickListener{
        void onVideoClick(List<FileManagerItem> alVideo, int position);
    }

}
