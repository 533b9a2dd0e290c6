/*
 * Lists one folder under external storage into FileManagerItem entries, or searches the whole tree
 * by name, and also builds the display data for the listed folder: its name, a "HOME > A > B"
 * chain and a list of breadcrumb elements. The listing constructor does all its work on a new
 * thread and reports through OnGetFileManagerItemsListener from that worker thread, so a receiver
 * that touches views must switch to the UI thread itself. Files get an extension, plus a duration
 * for mp3/m4a or a video height for mp4/webm/3gpp, read with MediaMetadataRetriever. Listing and
 * searching both append to the shared mAlFileManagerItems, so one instance collects the results of
 * every call made on it.
 */
package com.jalmero.vdpfiles.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.jalmero.vdpfiles.model.DirectoryPathElement;
import com.jalmero.vdpfiles.model.FileManagerItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class GetDirectoryHelper {

    /**
     * Results of the last listing, written by the worker thread and then passed to the listener.
     */
    private String mExtension,mCurrentChain,mCurrentFolder,mParentPath,mPath;

    private OnGetFileManagerItemsListener onGetFileManagerItemsListener;

    private ArrayList<FileManagerItem> mAlFileManagerItems = new ArrayList<>();
    private ArrayList<DirectoryPathElement> mAlDirectoryPathElements = new ArrayList<>();

    private Context mContext;

    /**
     * Absolute root that is cut off the front of paths to make them relative; a path is valid for
     * this only if it starts with the root.
     */
    private String mPathForHelper = Environment.getExternalStorageDirectory() + "";


    public GetDirectoryHelper(){

    }

    public GetDirectoryHelper(String path){
        // Starts with a fresh empty list; nothing is listed or searched here.
        this.mAlFileManagerItems = new ArrayList<>();
    }

    /**
     * Lists a directory in a background thread and hands the result to the listener.
     *
     * @param path the path within external storage. Use empty string ("") for home directory.
     */
    public GetDirectoryHelper(final String path, Context context, OnGetFileManagerItemsListener onGetFileManagerItemsListener,
                              final boolean onItemClick, final boolean onFragmentDataUpdate, final boolean isOpeningDirectoryAfterDownload,
                              final String fileName){

        this.onGetFileManagerItemsListener = onGetFileManagerItemsListener;
        this.mContext = context;


        Thread t  = new Thread(new Runnable() {
            @Override
            public void run() {

                // For path "" this is the root itself, because File drops the trailing separator,
                // so the later substring of the root length gives "".
                File folder = new File(Environment.getExternalStorageDirectory()+ "/" + path);

                // Null when the folder is missing or cannot be read; that case still calls the
                // listener, with the list as it stands.
                File[] listOfFiles = folder.listFiles();
                mCurrentFolder = getFolderName(path);
                // Passes "/A/B" for path "A/B": the root-relative part of the folder path, keeping
                // its leading slash.
                mCurrentChain = getCurrentChain(folder.getPath().substring(mPathForHelper.length()), path);

                mAlDirectoryPathElements = getDirectoryPathElements(folder);

                mParentPath = Environment.getExternalStorageDirectory()+ "/" + path;


                if(listOfFiles == null)
                    onGetFileManagerItemsListener.onGetFileManagerItems(mAlFileManagerItems, onItemClick, mCurrentFolder, mCurrentChain, mParentPath, onFragmentDataUpdate, isOpeningDirectoryAfterDownload, fileName, path, mAlDirectoryPathElements);
                else{
                    //for each of these files, create a FileManagerItem instance and add it to the array list
                    for (int i = 0; i < listOfFiles.length; i++) {
                        File f = listOfFiles[i];

                        if(!f.isDirectory()){

                            // Runs before the item is built, so the item records the name as it is
                            // on disk after any rename.
                            f = removeUnsafeCharacters(f);


                            Uri uri = Uri.fromFile(f);
                            if (!uri.getScheme().equals("content")){

                                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                                // The relative path drops the root and its separator, e.g. root +
                                // "/A/x.mp4" gives "A/x.mp4"; duration and resolution are read
                                // now, which opens every media file during the listing.
                                FileManagerItem item = new FileManagerItem(f.getName(), f.lastModified(), f.getPath(), f.getPath().substring(mPathForHelper.length()+1), extension, f.length(), getDuration(extension, f), getVideoResolution(extension, f));
                                //add each file in mAlFileManagerItems
                                mAlFileManagerItems.add(item);
                            }
                        }
                        else{


                            // Folders get the marker extension "folder", size 0, duration 0 and no
                            // resolution.
                            FileManagerItem item = new FileManagerItem(f.getName(), f.lastModified(), f.getPath(), f.getPath().substring(mPathForHelper.length()+1), "folder", 0, 0, null);

                            mAlFileManagerItems.add(item);
                        }

                    }

                    // Called once, after every entry has been added.
                    onGetFileManagerItemsListener.onGetFileManagerItems(mAlFileManagerItems, onItemClick, mCurrentFolder, mCurrentChain, mParentPath, onFragmentDataUpdate, isOpeningDirectoryAfterDownload, fileName, path, mAlDirectoryPathElements);
                }


            }
        });

        t.start();

    }


    private String getVideoResolution(String extension, File f){

        // Only these three extensions are probed; any other extension returns null at once.
        switch (extension) {
            case "mp4":
            case "webm":
            case "3gpp":
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(f.getPath());
                        // Height as text, or null when the file has no such key.
                        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    } finally {
                        retriever.release();
                    }
                } catch (RuntimeException | IOException ignored) {

                }
            // Reached when the retriever throws: the case falls through and the method returns
            // null.
            default:
                return null;
        }
    }

    private long getDuration(String extension, File f) {

        // Only mp3 and m4a are probed; any other extension gives 0.
        if (extension.equals("mp3") || extension.equals("m4a")) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(f.getPath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing key gives null here, and parseLong then throws
                    // NumberFormatException, which the catch below turns into 0.
                    return Long.parseLong(duration);
                } finally {
                    retriever.release();
                }
            } catch (RuntimeException | IOException ignored) {
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * Renames the file on disk, removing every ', !, * and ~ from its name, e.g. "it's!.mp4"
     * becomes "its.mp4", and returns the file under its new name (f itself when nothing changed,
     * or when the new name is taken or the rename fails).
     */
    private File removeUnsafeCharacters(File f) {

        String fName = f.getName();

        if (f.getName().contains("'") || f.getName().contains("!") || f.getName().contains("*") || f.getName().contains("~")) {

            boolean isChanged = false;

            // One pass already removes every such character, so the loop body runs once.
            while (fName.contains("'") || fName.contains("!") || fName.contains("*") || fName.contains("~")) {


                fName = fName.replace("'", "");
                fName = fName.replace("!", "");
                fName = fName.replace("*", "");
                fName = fName.replace("~", "");
                isChanged = true;

            }


            if (isChanged) {
                File from = new File(f.getPath());
                // Builds the new sibling path by cutting the old name off the end of the full path
                // and appending the cleaned name.
                File to = new File(f.getPath().substring(0, f.getPath().length() - f.getName().length()) + fName);
                // An existing file with the cleaned name, or a failed rename, keeps the original
                // file.
                if (!to.exists() && from.renameTo(to)) {
                    return to;
                }
            }


        }
        return f;
    }

    private ArrayList<DirectoryPathElement> getDirectoryPathElements(File currentDirectory){

        String pathExternalStorage = Environment.getExternalStorageDirectory() + "";



        // For the root the list is empty. Otherwise, for "A/B", the recursion adds B then A, the
        // reverse gives [A, B], and HOME with relative path "" is put first, giving [HOME, A, B].
        if(!currentDirectory.getPath().substring(mPathForHelper.length()).equals("")){
            getDirectoryPathElement(currentDirectory, pathExternalStorage);

            Collections.reverse(mAlDirectoryPathElements);

            DirectoryPathElement directoryPathElement = new DirectoryPathElement("HOME", "");
            mAlDirectoryPathElements.add(0, directoryPathElement);
            return mAlDirectoryPathElements;
        }
        else
            return new ArrayList<>();
    }

    private void getDirectoryPathElement(File currentDirectory, String pathExternalStorage){

        // Each element holds the upper-cased folder name and its root-relative path without the
        // leading slash, e.g. ("B", "A/B").
        DirectoryPathElement directoryPathElement = new DirectoryPathElement(currentDirectory.getName().toUpperCase(), currentDirectory.getPath().substring(1+mPathForHelper.length()));
        mAlDirectoryPathElements.add(directoryPathElement);

        File parent = new File(currentDirectory.getParent());

        // Stops on reaching the root; a folder that is not under the root would never match it.
        if(!parent.getPath().equals(pathExternalStorage))
            getDirectoryPathElement(parent, pathExternalStorage);

    }

    public int getNumberOfFilesInDirectory(String path){
        // Counts entries in one fixed subfolder of external storage, and 0 when it cannot be
        // listed.
        File directory = new File(Environment.getExternalStorageDirectory()+ "/VideoDownloaderPro");

        File[] files = directory.listFiles();

        if (files == null)
            return 0;

        return files.length;
    }



    /**
     * Starts at the root and adds matches to the shared list, so results from earlier calls stay
     * in it.
     */
    public ArrayList<FileManagerItem> startSearchFiles(final String query) {

        File directory = new File(Environment.getExternalStorageDirectory() + "/");
        searchFiles(directory, query);

        return mAlFileManagerItems;

    }

    /**
     * Recursively searches a directory for files and folders whose names contain the query
     *
     * @param directory directory to search in
     * @param query text to look for in the names, ignoring case
     */
    private void searchFiles(File directory, final String query) {
        // Get all the files from a directory
        File[] fileList = directory.listFiles();
        // Queries shorter than two characters match nothing and add nothing.
        if(!query.equals("") && !query.equals(" ") && query.length() > 1) {
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // Recursive call if it's a directory
                    if (fileList[i].isDirectory()) {
                        if (fileList[i].getName().toLowerCase().contains(query.toLowerCase())) {
                            FileManagerItem item = new FileManagerItem(fileList[i].getName(), fileList[i].lastModified(), fileList[i].getPath(), fileList[i].getPath().substring(mPathForHelper.length() + 1), "folder", 0, 0, null);
                            // Skips an item for which the list's contains() already returns true.
                            if (!mAlFileManagerItems.contains(item)) {
                                mAlFileManagerItems.add(item);
                                Log.d("AAAAA", item.getName());
                            }
                        }
                        // Recurses into every subfolder, whether or not its name matched.
                        searchFiles(fileList[i], query);
                    } else {

                        // Check if the file contains query text
                        if (fileList[i].getName().toLowerCase().contains(query.toLowerCase())) {
                            Uri uri = Uri.fromFile(fileList[i]);
                            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                            // Matching files get the same extension and media probing as in the
                            // listing.
                            FileManagerItem item = new FileManagerItem(fileList[i].getName(), fileList[i].lastModified(), fileList[i].getPath(), fileList[i].getPath().substring(mPathForHelper.length() + 1), extension, fileList[i].length(), getDuration(extension, fileList[i]), getVideoResolution(extension, fileList[i]));
                            if (!mAlFileManagerItems.contains(item)) {
                                mAlFileManagerItems.add(item);
                                Log.d("AAAAA", item.getName());
                            }
                        }
                    }


                }
            }
        }

    }




    /**
     * path is relative to the root with a leading slash. An empty requestedPath means home, which
     * has no chain, so the result is null.
     */
    private String getCurrentChain(String path, String requestedPath) {
        String result = null;

        if(!requestedPath.equals("")) {
            // "/A/B" becomes "HOME > A > B"; the leading slash is dropped before slashes turn into
            // separators.
            result = "HOME" + " > " +path.substring(1).replace("/", " > ").toUpperCase();
        }

        return result;

    }

    private String getFolderName(String path){

        String result = null;

        if(!path.equals("")){

            int index = 0;
            // Counts characters back from the end until the first "/", e.g. "A/B" gives 1 and "B";
            // a path with no slash gives itself, and a trailing slash gives "".
            for(int i = path.length(); i > 0 ; i--){
                String f = path.substring(i-1, i);


                if(!f.equals("/"))
                    index++;
                else
                    break;
            }


            result = path.substring(path.length() - index);

        }


        return result;

    }

    public String getMimeType(Uri uri) {

        String mimeType;


        // Content URIs are resolved through the ContentResolver, which needs mContext set; all
        // others go by the extension of the URI text, in lower case.
        if (uri.getScheme().equals("content")) {

            ContentResolver cr = mContext.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return mimeType;
    }


    public interface OnGetFileManagerItemsListener{
        void onGetFileManagerItems(ArrayList<FileManagerItem> alFileManagerItems, boolean isOnItemClick,
                                   String currentFolder, String currentChain, String parentPath,
                                   boolean updateFragmentData, boolean isOpeningDirectoryAfterDownload,
                                   String fileName, String path, ArrayList<DirectoryPathElement> alDirectoryPathElements);
    }

    public ArrayList<FileManagerItem> getmAlFileManagerItems() {
        return mAlFileManagerItems;
    }
}
