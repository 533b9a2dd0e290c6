/*
 * Shows one folder's contents as a list with a breadcrumb path above it, and passes most
 * navigation, search and copy/move requests on to the host activity by casting it to small
 * listener interfaces. init puts the folder's items, path and flags into the argument Bundle, and
 * onCreateView reads them back before building the list, the sort menu and the first-visit
 * instruction. The preferences file "shared_prefs_events" is shared state: saveCurrentPath opens
 * it and stores the current path there, and later steps read the sort choice, tutorial flags and
 * "mode" from it. Copy and move run on a background thread through static recursive helpers, which
 * choose a destination name that does not clash with an existing entry.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfiles.adapter.DirectoryPathRecyclerAdapter;
import com.jalmero.vdpfiles.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfiles.helper.AnalyticHelper;
import com.jalmero.vdpfiles.helper.GetDirectoryHelper;
import com.jalmero.vdpfiles.helper.GetDirectoryMapHelper;
import com.jalmero.vdpfiles.helper.SortPopupMenuHelper;
import com.jalmero.vdpfiles.interfaceHelper.OnBackPressedClickListener;
import com.jalmero.vdpfiles.interfaceHelper.OnCopyOrPasteModeDisabledListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileCopyOrMoveSelectListener;
import com.jalmero.vdpfiles.interfaceHelper.OnFileManagerSearchClickListener;
import com.jalmero.vdpfiles.interfaceHelper.OnPopBackStackClickListener;
import com.jalmero.vdpfiles.interfaceHelper.OnScrollRecyclerViewToNewFileListener;
import com.jalmero.vdpfiles.interfaceHelper.OnUpdateUIWhenCopyingAndPastingListener;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.DirectoryPathElement;
import com.jalmero.vdpfiles.model.FileManagerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileManagerFragment extends Fragment
        implements View.OnClickListener, FileManagerListRecyclerAdapter.OnDirectoryClickListener,
        FileManagerListRecyclerAdapter.OnFileCopyOrMoveClickListener,
        OnFileCopyOrMoveSelectListener, FileManagerListRecyclerAdapter.OnAnalyticEventCallListener,
        OnScrollRecyclerViewToNewFileListener, FileManagerListRecyclerAdapter.OnDirectoryRenameListener,
        CreateDirectoryDialogFragment.OnNewDirectorySelectedNameListener,
        DirectoryPathRecyclerAdapter.OnDirectoryPathElementClickListener, OnCopyOrPasteModeDisabledListener, FileManagerListRecyclerAdapter.OnMenuHideListener {

    /**
     * Called when copy or paste mode ends. It shows the adapter's item menus again and clears
     * mHideMenu so the flag matches the adapter.
     */
    @Override
    public void onCopyOrPasteModeDisabled() {
        mAdapter.hideItemMenu(false);
        mHideMenu = false;
    }

    /**
     * The host activity implements this. onDirectoryClick and onDirectoryPathElementClick cast
     * getActivity() to it, so a tap on a folder or a breadcrumb reaches the host as a path.
     */
    public interface OnDirectoryClickListener {
        void onDirectoryClick(String path);
    }

    /**
     * The host receives the tapped item with isCopy true for copy and false for move. It later
     * supplies the destination through onFileCopyOrMoveSelected.
     */
    public interface OnFileCopyOrMoveListener {
        void onFileCopyOrMove(boolean isCopy, FileManagerItem fileManagerItem);
    }

    /**
     * The host gets true just before a background copy or move starts and false after that thread
     * finishes, whether or not the copy worked.
     */
    public interface OnFileCopyStateListener {
        void onFileCopyState(boolean state);
    }


    private RecyclerView mRvFileManagerItems, mRvDirectoryPathElements;
    private ConstraintLayout mClFileManager, mClInstruction;
    private ImageView mIvArrowPrevious, mIvCreateDirectory,mIvSearch, mIvSort, mIvInstructionTriangle;
    private TextView mTvScreenName, mTvCurrentFolder, mTvInstruction;
    private FileManagerListRecyclerAdapter mAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * True while the adapter hides its item menus. It starts from the "hide_menu" argument and is
     * then changed by onMenuHide and onCopyOrPasteModeDisabled.
     */
    private boolean mHideMenu;
    /**
     * mPath is taken as relative to external storage: createDirectoryAndUpdateDirectoryMap puts
     * the storage root and a slash in front of it. mParentPath is replaced by the
     * "current_parent_path" argument whenever arguments exist.
     */
    private String mPath, mCurrentFolder, mCurrentChain, mParentPath = "";
    private String data;
    private FileManagerFragmentListener listener;
    /**
     * Set only inside saveCurrentPath. Every later read in onCreateView depends on that call
     * having run while an activity was attached.
     */
    private SharedPreferences mSharedPreferences;
    private AnalyticHelper mAnalyticHelper;

    private SortPopupMenuHelper mPopupMenu;

    private ArrayList<FileManagerItem> mAlFileManagerItems = new ArrayList<>();
    private ArrayList<DirectoryPathElement> mAlDirectoryPathElements = new ArrayList<>();
    /**
     * Maps a path to its parent path. The back arrow looks up mPath here, so a path with no entry
     * gives a null parent.
     */
    private HashMap<String, String> mHmDirectoryMap = new HashMap<>();
    private CreateDirectoryDialogFragment mCreateDirectoryDialogFragment;

    private OnFileManagerSearchClickListener onFileManagerSearchClickListener;
    private OnPopBackStackClickListener onPopBackStackClickListener;

    private int mSortType = 0;


    /**
     * Writes every argument that onCreateView reads into a new Bundle on the given fragment, so it
     * must be called before that fragment's view is created. onCreateView takes the folder path
     * from currentPath, the value stored under "current_path".
     */
    public static void init(ArrayList<FileManagerItem> alFileManagerItems, Fragment fragment,
                            String currentFolder, String currentChain, String currentParentPath, String path,
                            String currentPath, ArrayList<DirectoryPathElement> alDirectoryPathElements,
                            boolean hideMenu) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("bundle_array_list_file_manager_items", alFileManagerItems);
        args.putParcelableArrayList("bundle_array_list_directory_path_elements", alDirectoryPathElements);
        args.putString("current_folder", currentFolder);
        args.putString("current_chain", currentChain);
        args.putString("current_parent_path", currentParentPath);
        args.putString("current_path", currentPath);
        args.putBoolean("hide_menu", hideMenu);

        fragment.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_file_manager, container, false);

        // Without arguments, the fields keep their defaults: empty lists, null strings and menus
        // shown.
        if (getArguments() != null) {
            mAlFileManagerItems = getArguments().getParcelableArrayList("bundle_array_list_file_manager_items");
            mAlDirectoryPathElements = getArguments().getParcelableArrayList("bundle_array_list_directory_path_elements");
            mCurrentFolder = getArguments().getString("current_folder");
            mCurrentChain = getArguments().getString("current_chain");
            mParentPath = getArguments().getString("current_parent_path");
            mPath = getArguments().getString("current_path");
            mHideMenu = getArguments().getBoolean("hide_menu");
        }

        mAnalyticHelper = new AnalyticHelper(getActivity());

        // This must come before any use of mSharedPreferences below, because this call is what
        // assigns it.
        saveCurrentPath(mPath);

        mTvScreenName = view.findViewById(R.id.text_view_screen_name);
        mTvCurrentFolder = view.findViewById(R.id.text_view_current_folder);
        mTvInstruction = view.findViewById(R.id.downloadedGuideText);
        mClFileManager = view.findViewById(R.id.constraint_layout_file_manager);
        mClInstruction = view.findViewById(R.id.constraint_layout_instruction);
        mIvArrowPrevious = view.findViewById(R.id.image_view_arrow_previous);
        mIvInstructionTriangle = view.findViewById(R.id.image_view_triangle);
        mIvArrowPrevious.setOnClickListener(this);

        mIvCreateDirectory = view.findViewById(R.id.image_view_create_directory);
        mIvCreateDirectory.setOnClickListener(this);


        mIvSearch = view.findViewById(R.id.image_view_search);
        mIvSearch.setOnClickListener(this);


        mIvSort = view.findViewById(R.id.image_view_sort);
        mIvSort.setOnClickListener(this);

        view.findViewById(R.id.my_downloads).setOnClickListener(this);

        // Loads the path-to-parent map that the back arrow uses in getParentDirectory.
        mHmDirectoryMap = GetDirectoryMapHelper.getDirectoryMap(mSharedPreferences, getActivity());


        try {
            // A non-null folder name shows the back arrow and the folder title in place of the
            // screen name.
            if (mCurrentFolder != null) {
                mTvScreenName.setVisibility(View.GONE);
                mTvCurrentFolder.setVisibility(View.VISIBLE);
                mIvArrowPrevious.setVisibility(View.VISIBLE);
                mTvCurrentFolder.setText(mCurrentFolder);
            }

            // The breadcrumb row appears only when there is at least one path element; otherwise
            // it is never set up.
            if (mAlDirectoryPathElements != null && mAlDirectoryPathElements.size() != 0) {

                mRvDirectoryPathElements = view.findViewById(R.id.recycler_view_directory_path_elements);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

                mRvDirectoryPathElements.setLayoutManager(linearLayoutManager);
                mRvDirectoryPathElements.setAdapter(new DirectoryPathRecyclerAdapter(mAlDirectoryPathElements, this));
                mRvDirectoryPathElements.setVisibility(View.VISIBLE);
            }

            mRvFileManagerItems = view.findViewById(R.id.recycler_view_files);
            mRvFileManagerItems.setItemAnimator(null);

            mLinearLayoutManager = new LinearLayoutManager(getActivity());
            mRvFileManagerItems.setLayoutManager(mLinearLayoutManager);

            mAdapter = new FileManagerListRecyclerAdapter(mAlFileManagerItems, this, getActivity(),
                    getFragmentManager(), this, this, mSharedPreferences,
                    this, mHideMenu, this);
            // The sort choice saved in preferences is applied before the adapter is attached, with
            // last-modified as the default when none is saved.
            int sortingStateId = mSharedPreferences.getInt("shared_prefs_sorting", Constants.SORT_LAST_MODIFIED);
            mAdapter.sortAndUpdateList(sortingStateId);
            mRvFileManagerItems.setAdapter(mAdapter);

            // The sort popup holds the adapter, so it must be built after mAdapter exists.
            createPopupMenu();

            showInstruction();

            mAnalyticHelper.sendDataAnalytics("file_manager_open",
                    String.valueOf(mAlFileManagerItems.size()), "number_of_files",
                    "file_manager", "open", String.valueOf(mAlFileManagerItems.size()),
                    null, 0);
            // The host receives the parent path and this adapter. If the activity does not
            // implement this interface, the cast throws, the catch below takes it and the view is
            // still returned.
            onPopBackStackClickListener = (OnPopBackStackClickListener) getActivity();
            if (onPopBackStackClickListener != null)
                onPopBackStackClickListener.onPopBackStackClick(mParentPath, mAdapter);

        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * The host must implement FileManagerFragmentListener, or attaching fails with a
     * RuntimeException. The stored listener is what the "my_downloads" button calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FileManagerFragmentListener) {
            listener = (FileManagerFragmentListener) context;
        } else {
            throw new RuntimeException("Must implement FileManagerFragmentListener");
        }
    }

    /**
     * Shows the instruction at most once for each flag set. A set tutorial flag wins and clears
     * both flags; otherwise a set "show instruction" flag is cleared. One apply() on the shared
     * editor saves both puts.
     */
    private void showInstruction() {
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        if (mSharedPreferences.getBoolean("is_tutorial_guide", false)) {
            setInstructionText();
            ed.putBoolean("is_tutorial_guide", false);
            ed.putBoolean("show instruction", false).apply();
        } else {
            if (mSharedPreferences.getBoolean("show instruction", false)) {
                setInstructionText();
                ed.putBoolean("show instruction", false).apply();
            }
        }
    }

    /**
     * Picks the "download another video" text when GetDirectoryHelper reports a non-zero file
     * count for "/VideoDownloaderPro", and the first-download text otherwise, then shows the
     * bubble and its pointer.
     */
    private void setInstructionText() {
        GetDirectoryHelper getDirectoryHelper = new GetDirectoryHelper();
        if (getDirectoryHelper.getNumberOfFilesInDirectory("/VideoDownloaderPro") != 0 ) {
            mTvInstruction.setText(getResources().getString(R.string.press_to_download_another_video));
        } else {
            mTvInstruction.setText(getResources().getString(R.string.press_to_download_video));
        }
        mClInstruction.setVisibility(View.VISIBLE);
        mIvInstructionTriangle.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the sort menu to the sort icon. The menu applies the chosen order through mAdapter.
     */
    private void createPopupMenu() {
        mPopupMenu = new SortPopupMenuHelper(getActivity(), mAdapter);
        mPopupMenu.createPopupMenu(mIvSort);
    }

    /**
     * Opens the preferences and records the path under "shared_prefs_current_path". With no
     * attached activity it does nothing, and mSharedPreferences stays unset.
     */
    private void saveCurrentPath(String path) {
        if (getActivity() != null) {
            mSharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString("shared_prefs_current_path", path).apply();
        }
    }


    /**
     * Forwards the folder path to the host. Navigation itself is up to the activity.
     */
    @Override
    public void onDirectoryClick(String newPath) {
        FileManagerFragment.OnDirectoryClickListener onDirectoryClickListener = (OnDirectoryClickListener) getActivity();

        if (onDirectoryClickListener != null)
            onDirectoryClickListener.onDirectoryClick(newPath);
    }

    /**
     * The player gets the whole list plus the tapped index, not just one file. The cast means the
     * adapter has to pass an ArrayList.
     */
    @Override
    public void onVideoClick(List<FileManagerItem> fileManagerList, int position) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putParcelableArrayListExtra("files", (ArrayList<FileManagerItem>) fileManagerList);
        intent.putExtra("videoPosition", position);
        startActivity(intent);
    }

    /**
     * Back asks the host to open the parent of mPath from the directory map. Create-folder opens a
     * dialog whose name comes back through onNewDirectorySelectedName. Search goes to the host,
     * sort opens the popup, and downloads calls showGallery.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_arrow_previous:
                OnBackPressedClickListener onBackPressedClickListener = (OnBackPressedClickListener) getActivity();
                if (onBackPressedClickListener != null)
                    onBackPressedClickListener.onBackPressedClick(getParentDirectory(mPath));
                break;
            case R.id.image_view_create_directory:
                mCreateDirectoryDialogFragment = CreateDirectoryDialogFragment.init(getFragmentManager());
                mCreateDirectoryDialogFragment.setOnNewDirectorySelectedNameListener(this);
                break;
            case R.id.image_view_search:
                onFileManagerSearchClickListener = (OnFileManagerSearchClickListener) getActivity();
                if (onFileManagerSearchClickListener != null)
                    onFileManagerSearchClickListener.onFileManagerSearchClick();
                break;
            case R.id.image_view_sort:
                mPopupMenu.showPopupMenu();
                break;
            case R.id.my_downloads:
                listener.showGallery();
                break;
        }
    }

    /**
     * Creates the folder, then has the host refresh the list with the new name. After that it runs
     * the directory map update and logs the event.
     */
    private void createDirectoryAndUpdateDirectoryMap(String directoryName){
        // mkdir makes only the last level, so the folder for mPath must already exist.
        File dir = new File(
                        android.os.Environment.getExternalStorageDirectory() + "/" + mPath + "/" + directoryName);

        if (!dir.exists()) {
            dir.mkdir();
        }

        OnUpdateUIWhenCopyingAndPastingListener onUpdateUIWhenCopyingAndPastingListener =
                (OnUpdateUIWhenCopyingAndPastingListener) getActivity();

                if (onUpdateUIWhenCopyingAndPastingListener != null)
                    onUpdateUIWhenCopyingAndPastingListener.onUpdateUIWhenCopyingAndPasting(mPath, directoryName);


                // Without this step a later back or breadcrumb lookup through the directory map
                // would not know the new folder.
                updateDirectoryPathInDirectoryMap();

        mAnalyticHelper.sendDataAnalytics("file_manager_create_folder",
                "true", "true", "file_manager",
                "create_folder", "true", null, 0);
    }


    /**
     * Returns null for a path that is not a key in the map, for example one added after the map
     * was loaded.
     */
    private String getParentDirectory(String currentPath) {
        return mHmDirectoryMap.get(currentPath);
    }


    /**
     * For a directory, its entries are deleted, each in this same way, before the directory
     * itself. For a file, plain delete is tried first, then the canonical path, then
     * Context.deleteFile by bare name, which looks in the app's private files directory.
     */
    private void deleteFile(String filePath, Fragment fragment) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            String[] children = file.list();
            // File.list() returns null for an unreadable directory; the loop then runs zero times.
            for (int i = 0; children != null && i < children.length; i++) {
                deleteFile(new File(file, children[i]).getPath(), fragment);
            }
            // This runs after the children because File.delete cannot remove a directory that
            // still has entries.
            file.delete();
        } else {
            file.delete();
            if (file.exists()) {
                try {
                    // The canonical form resolves links and relative parts, so a second attempt
                    // may reach the real file.
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file.exists()) {
                    // The context comes from the passed fragment's activity when a fragment is
                    // given, and from this fragment's own activity otherwise.
                    if (fragment != null)
                        fragment.getActivity().getApplicationContext().deleteFile(file.getName());
                    else
                        getActivity().getApplicationContext().deleteFile(file.getName());
                }
            }
        }
    }

    /**
     * Only forwards the choice to the host. The actual copy starts when the host calls
     * onFileCopyOrMoveSelected with a destination.
     */
    @Override
    public void onFileCopyOrMoveClick(boolean isCopy, FileManagerItem fileManagerItem) {
        OnFileCopyOrMoveListener onFileCopyOrMoveListener = (OnFileCopyOrMoveListener) getActivity();

        if (onFileCopyOrMoveListener != null)
            onFileCopyOrMoveListener.onFileCopyOrMove(isCopy, fileManagerItem);
    }


    /**
     * The passed fragment, not this one, supplies the activity for the copy-state listener and for
     * deleteFile. Copy-state true is sent on the calling thread, and everything else, including
     * both listener calls, runs on a new background thread.
     */
    @Override
    public void onFileCopyOrMoveSelected(final boolean isCopy, final FileManagerItem fileManagerItem,
                                         final String newPath, FileManagerListRecyclerAdapter adapter,
                                         final Fragment fragment) {
        final OnFileCopyStateListener onFileCopyStateListener = (OnFileCopyStateListener) fragment.getActivity();
        if (onFileCopyStateListener != null)
            onFileCopyStateListener.onFileCopyState(true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String externalPath = android.os.Environment.getExternalStorageDirectory() + "";
                String newFileName;
                OnUpdateUIWhenCopyingAndPastingListener onUpdateUIWhenCopyingAndPastingListener =
                        (OnUpdateUIWhenCopyingAndPastingListener) getActivity();

                // The copy step is the same for both modes; move differs only by deleting the
                // source afterward.
                if (isCopy) {
                    newFileName = copyFileOrDirectory(fileManagerItem.getPath(), newPath);
                } else {
                    newFileName = copyFileOrDirectory(fileManagerItem.getPath(), newPath);

                    // A failed copy keeps its source.
                    if (newFileName != null)
                        deleteFile(fileManagerItem.getPath(), fragment);
                }

                // Only a folder changes the directory tree, so only folders trigger the map
                // update.
                if (fileManagerItem.getExtension().equals("folder")) {
                    updateDirectoryPathInDirectoryMap();
                }

                // newPath must begin with the storage root and one separator. Example: root
                // "/storage/emulated/0" and newPath "/storage/emulated/0/Movies" give "Movies",
                // the relative form the host expects.
                if (onUpdateUIWhenCopyingAndPastingListener != null)
                    onUpdateUIWhenCopyingAndPastingListener.onUpdateUIWhenCopyingAndPasting(
                            newPath.substring(externalPath.length() + 1), newFileName);
                if (onFileCopyStateListener != null)
                    onFileCopyStateListener.onFileCopyState(false);
            }
        });

        thread.start();
    }


    /**
     * Works only through constructing GetDirectoryMapHelper with the activity; the object is not
     * kept. This fragment's own mHmDirectoryMap is not reloaded here.
     */
    private void updateDirectoryPathInDirectoryMap(){
        new GetDirectoryMapHelper(getActivity());
    }

    /**
     * Copies recursively and returns the top-level name chosen by getFileName. If anything throws,
     * here or in the copy of any entry, the return is null. Only an empty directory is created
     * explicitly. Directories with content come into being through
     * copyFile creating parent folders.
     */
    public static String copyFileOrDirectory(String sourcePathStr, String destinationPathStr) {
        String destinationFileStr = "";
        try {
            File source = new File(sourcePathStr);
            // Only this level's name is chosen against what is already in destinationPathStr.
            // Nested entries are copied into the new folder and go through the same choice there.
            destinationFileStr = getFileName(destinationPathStr, source);
            File destination = new File(destinationPathStr, destinationFileStr);
            if (source.isDirectory()) {
                String[] files = source.list();
                // If list() returns null, reading its length throws; the catch below turns that
                // into a null result.
                int filesLength = files.length;
                if (filesLength == 0) {
                    if (!destination.exists()) {
                        destination.mkdirs();
                    }
                }else {
                    for (int i = 0; i < filesLength; i++) {
                        String src = (new File(source, files[i])).getPath();
                        // The first child that fails stops the loop and makes the whole call
                        // return null. Entries copied before it stay at the destination.
                        if (copyFileOrDirectory(src, destination.getPath()) == null)
                            throw new IOException("Cannot copy " + src);
                    }
                }
            } else {

                copyFile(source, destination);
            }

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            destinationFileStr = null;
        }
        return destinationFileStr;
    }


    /**
     * Counts destination entries whose names, without extension, contain the source's base name,
     * then picks the first free "(n)" suffix starting at that count. Example: copying "clip.mp4"
     * into a folder with "clip.mp4" and "clip(1).mp4" gives a count of 2, "clip(2).mp4" is free,
     * and that is returned.
     */
    private static String getFileName(String destinationPath, File sourceFile) {
        // The extension is the text after the last dot of the file URI, or empty when there is
        // none.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(sourceFile).toString());
        int counter = 0;
        File destinationDirectory = new File(destinationPath);
        // This is null when the destination is not a readable directory. The count then stays 0
        // and the source name is kept.
        String[] children = destinationDirectory.list();

        if (children != null) {
            File[] files = destinationDirectory.listFiles();

            for (int i = 0; i < files.length; i++) {
                String fileName = getFileNameWithoutExtension(files[i], fileExtension);

                // The base name drops the extension plus one character for the dot. For "notes"
                // with no extension, that one character comes off the name itself, so "note" is
                // matched.
                if (fileName.contains(sourceFile.getName().substring(0, sourceFile.getName().length() - (fileExtension.length() + 1)))) {
                    counter++;
                }
            }
        }

        if (counter > 0) {
            // A directory path has no dot, so fileExtension is normally empty here. Example:
            // "Movies" gives the prefix "Movie", matches an existing "Movies", and the result is
            // "Movies(1)".
            // A number whose name is already taken moves on to the next one.
            if (sourceFile.isDirectory()) {
                while (new File(destinationPath, sourceFile.getName() + "(" + counter + ")" + fileExtension).exists()) counter++;
                return sourceFile.getName() + "(" + counter + ")" + fileExtension;
            } else {
                while (new File(destinationPath, getFileNameWithoutExtension(sourceFile, fileExtension) + "(" + counter + ")." + fileExtension).exists()) counter++;
                return getFileNameWithoutExtension(sourceFile, fileExtension) + "(" + counter + ")." + fileExtension;
            }
        }

        // With no match the original name is reused unchanged.
        return sourceFile.getName();
    }


    /**
     * Drops the extension length plus one character only when the name is longer than extension
     * length plus 2, whether or not the name ends with that extension. With "mp4", "ab.mp4" gives
     * "ab", while "a.mp4" (length 5, not above 5) is returned whole.
     */
    private static String getFileNameWithoutExtension(File file, String extension) {

        if (file.getName().length() > extension.length() + 2) {
            return file.getName().substring(0, file.getName().length() - (extension.length() + 1));
        }


        return file.getName();
    }

    /**
     * Creating the parent directories here is how copied folders that have content come into
     * being. FileOutputStream then truncates any existing target before the bytes are sent across
     * in one transferFrom call from position 0.
     */
    private static void copyFile(File sourceLocation, File targetLocation)
            throws IOException {
        if (!targetLocation.getParentFile().exists()) {
            targetLocation.getParentFile().mkdirs();
        }

        if (!targetLocation.exists()) {
            targetLocation.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(sourceLocation).getChannel();
            outChannel = new FileOutputStream(targetLocation).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // The finally block closes whichever channels were opened, even when opening the
            // output or the transfer throws. The IOException still reaches the caller.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }


    /**
     * Just for logging
     *
     */
    private void writeToFile(String data) {
        // mkdir creates only "test_log", so "VideoDownloaderPro" must already exist. FileWriter
        // without the append flag replaces the file, so only the latest data is kept.
        try {
            File logDirectory = new File(android.os.Environment.getExternalStorageDirectory() + "/VideoDownloaderPro",
                    "test_log");
            if (!logDirectory.exists()) {
                logDirectory.mkdir();
            }


            File logFile = new File(logDirectory, "test_log.txt");
            FileWriter writer = new FileWriter(logFile);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns adapter event keys into analytics calls; unknown keys are ignored. The copy and move
     * keys use the "analytics_" prefix while the others use "analytic_", and callers must match
     * each key exactly.
     */
    @Override
    public void onAnalyticEventCall(String eventName) {
        switch (eventName) {
            case "analytic_event_play":
                mAnalyticHelper.sendDataAnalytics("file_manager_play",
                        "true", "true", "file_manager",
                        "play", "true", null, 0);
                break;
            case "analytic_event_delete":
                mAnalyticHelper.sendDataAnalytics("file_manager_delete",
                        "true", "true", "file_manager",
                        "delete", "true", null, 0);
                break;
            case "analytic_event_rename":
                mAnalyticHelper.sendDataAnalytics("file_manager_rename",
                        "true", "true", "file_manager",
                        "rename", "true", null, 0);
                break;
            case "analytics_event_copy_to":
                mAnalyticHelper.sendDataAnalytics("file_manager_copy",
                        "true", "true", "file_manager", "copy", "true",
                        null, 0);
                break;
            case "analytics_event_move_to":
                mAnalyticHelper.sendDataAnalytics("file_manager_move",
                        "true", "true", "file_manager", "move", "true",
                        null, 0);
                break;
            case "analytic_event_share":
                mAnalyticHelper.sendDataAnalytics("file_manager_share",
                        "true", "true", "file_manager", "share", "true",
                        null, 0);
                break;
            case "analytic_event_tutorial_play":
                mAnalyticHelper.sendDataAnalytics("tutorial_step_4",
                        "true", "true", "tutorial", "step_4", "true",
                        null, 0);
                break;
            case "analytic_event_file_in_default_directory_play":
                mAnalyticHelper.sendAnalyticsWithFirebaseParams("true",
                        "true", getInsertMode(), "mode", "browser",
                        "play", "true", "0", "");
                break;

        }
    }

    /**
     * Returns the saved "mode" value, or "" when none is stored.
     */
    private String getInsertMode(){
        return mSharedPreferences.getString("mode","");
    }

    /**
     * Switches to the UI thread through the given fragment's activity, then posts to this
     * fragment's list. The scroll therefore runs after work already queued on the main thread,
     * such as a pending list update.
     */
    @Override
    public void onScrollRecyclerViewToNewFile(final String fileName, Fragment fragment) {
        if (fragment.getActivity() != null) {fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRvFileManagerItems.post(new Runnable() {
                        @Override
                        public void run() {
                           scrollToFile(fileName);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns false only when an existing folder has exactly the same name, compared
     * case-sensitively. A file named "Music" does not block a new folder "Music", but a folder
     * "Music" does.
     */
    private boolean checkNewDirectoryNameForRepeat(String newName, ArrayList<FileManagerItem> alFileManagerItems) {
        for (int i = 0; i < alFileManagerItems.size(); i++) {
            if (alFileManagerItems.get(i).getExtension().equals("folder")) {
                if (alFileManagerItems.get(i).getName().equals(newName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scrolls to the first item whose name matches exactly, using its index in mAlFileManagerItems
     * as the list position. With no match nothing happens.
     */
    private void scrollToFile(String fileName) {
        for (int i = 0; i < mAlFileManagerItems.size(); i++) {
            if (mAlFileManagerItems.get(i).getName().equals(fileName)) {
                mRvFileManagerItems.smoothScrollToPosition(i);
               break;
            }
        }
    }



    /**
     * Has the host refresh the current folder, passing the new name so the list can show it.
     */
    @Override
    public void onDirectoryRename(String newName) {
        OnUpdateUIWhenCopyingAndPastingListener onUpdateUIWhenCopyingAndPastingListener =
                (OnUpdateUIWhenCopyingAndPastingListener) getActivity();

        if (onUpdateUIWhenCopyingAndPastingListener != null)
            onUpdateUIWhenCopyingAndPastingListener.onUpdateUIWhenCopyingAndPasting(mPath, newName);
    }

    /**
     * A unique name creates the folder and closes the dialog. A duplicate leaves the dialog open
     * and shows a toast on the dialog activity's UI thread.
     */
    @Override
    public void onNewDirectorySelectedName(String newDirectoryName) {
     if (checkNewDirectoryNameForRepeat(newDirectoryName, mAlFileManagerItems)) {
            createDirectoryAndUpdateDirectoryMap(newDirectoryName);
            mCreateDirectoryDialogFragment.dismiss();
        }else if (mCreateDirectoryDialogFragment != null && mCreateDirectoryDialogFragment.getActivity() != null) {
            mCreateDirectoryDialogFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorMessage =
                            mCreateDirectoryDialogFragment.getActivity().getResources()
                                    .getString(R.string.such_directory_name_already_exists);
                    Toast.makeText(mClFileManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A breadcrumb tap opens that element's path through the same host listener as a folder tap.
     */
    @Override
    public void onDirectoryPathElementClick(DirectoryPathElement directoryPathElement) {
        FileManagerFragment.OnDirectoryClickListener onDirectoryClickListener = (OnDirectoryClickListener) getActivity();

        if (onDirectoryClickListener != null)
            onDirectoryClickListener.onDirectoryClick(directoryPathElement.getPath());
    }

    /**
     * Keeps mHideMenu in step with what the adapter reports.
     */
    @Override
    public void onMenuHide(boolean hideMenu) {
        mHideMenu = hideMenu;
    }

    /**
     * onAttach requires the host activity to implement this. The "my_downloads" button calls
     * showGallery.
     */
    public interface FileManagerFragmentListener {
        void showGallery();
    }
}
