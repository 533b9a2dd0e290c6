/*
 * Maps download names and file extensions to dotted suffixes, icons and MIME types, formats
 * modification dates, and loads Glide thumbnails for list items. getFormat takes a
 * DownloadObject's uppercase name and returns null when nothing matches. getIcon and getType take
 * a lowercase extension without a dot and fall back to a catch-all default.
 * setPreviewForVideoAndPictures relies on getType to decide which overlays to show and how to load
 * the preview.
 */
package com.jalmero.vdpfiles.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.Constants;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.model.FileManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FileManagerItemHelper {

    public String getFormat(DownloadObject currentDownloadObject) {
        String format = null;
        // A null name throws NullPointerException in the switch.
        switch (currentDownloadObject.getName()){
            case "MP4": format = ".mp4"; break;
            case "3GP": format = ".3gpp"; break;
            case "WEBM": format = ".webm"; break;
            case "MP3": format = ".mp3"; break;
            case "JPG": format = ".jpg"; break;
        }
        return format;
    }

    public int getIcon(String extension) {
        int icon;
        // Matching is case-sensitive, so "MP4" gets the generic icon. The literal "folder" selects
        // the folder icon.
        switch (extension) {
            case "mp3": icon = R.drawable.ic_audio; break;
            case "mp4": icon = R.drawable.ic_video; break;
            case "webm": icon = R.drawable.ic_video; break;
            case "m4a": icon = R.drawable.ic_audio; break;
            case "3gpp": icon = R.drawable.ic_video; break;
            case "pdf": icon = R.drawable.ic_pdf; break;
            case "doc": icon = R.drawable.ic_text; break;
            case "docx": icon = R.drawable.ic_text; break;
            case "xlsx": icon = R.drawable.ic_excel; break;
            case "xls": icon = R.drawable.ic_excel; break;
            case "txt": icon = R.drawable.ic_text; break;
            case "png": icon = R.drawable.ic_image; break;
            case "jpg": icon = R.drawable.ic_image; break;
            case "rar": icon = R.drawable.ic_zip; break;
            case "zip": icon = R.drawable.ic_zip; break;
            case "folder": icon = R.drawable.ic_folder; break;
            default: icon = R.drawable.ic_other_files;
        }
        return icon;
    }

    public void setPreviewForVideoAndPictures(ImageView imageView, ArrayList<FileManagerItem> list, int position,
                                              ImageView ivMask, ImageView ivPlay, Context context) {
        // Both video and image items show the mask; only videos get the play overlay and a fixed
        // width.
        if (getType(list.get(position)).equals("video/*") ||
                getType(list.get(position)).equals("image/*")) {
            ivMask.setVisibility(View.VISIBLE);
            if (getType(list.get(position)).equals("video/*")) {
                // Only video previews are forced to the 44 dp width; image previews keep their
                // layout width.
                imageView.getLayoutParams().width = getPreviewWidthPx(context);
                imageView.requestLayout();
                ivPlay.setVisibility(View.VISIBLE);
                // Videos load from the path string and images from a File; in both cases
                // centerCrop fills the view.
                Glide.with(context)
                        .load(list.get(position).getPath())
                        .centerCrop()
                        .into(imageView);
            } else {
                ivPlay.setVisibility(View.GONE);
                Glide.with(context)
                        .load(new File(list.get(position).getPath()))
                        .centerCrop()
                        .into(imageView);
            }
        } else {
            ivMask.setVisibility(View.GONE);
            ivPlay.setVisibility(View.GONE);
        }
    }

    private int getPreviewWidthPx(Context context) {
        final int sideDp = 44;
        // The width is converted from dp to pixels and truncated; for example, at density 2.0, 44
        // dp gives 88 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideDp, context.getResources()
                .getDisplayMetrics());
    }

    public boolean isAudio(DownloadObject object) {
        String format = getFormat(object);
        // For an unknown name getFormat returns null, and calling equals on it throws
        // NullPointerException.
        return format.equals(".mp3");
    }

    public String getType(FileManagerItem item) {
        String type;
        switch (item.getExtension()) {
            case "mp3": type = "audio/*"; break;
            case "mp4": type = "video/*"; break;
            case "webm": type = "video/*"; break;
            case "m4a": type = "audio/*"; break;
            case "3gpp": type = "video/*"; break;
            case "pdf": type = "application/pdf"; break;
            case "doc": type = "application/msword"; break;
            case "docx": type = "application/msword"; break;
            case "xlsx": type = "application/vnd.ms-excel"; break;
            case "xls": type = "application/vnd.ms-excel"; break;
            case "txt": type = "text/*"; break;
            case "png": type = "image/*"; break;
            case "jpg": type = "image/*"; break;
            case "rar": type = "application/rar"; break;
            case "zip": type = "application/zip"; break;
            default: type = "application/*";
        }
        return type;
    }

    public String getDate(long lastModified) {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        c.setTimeInMillis(lastModified);
        // The calendar uses the English locale, and the output pattern comes from
        // Constants.ARGS_KEY_DATE_FORMAT.
        return DateFormat.format(Constants.ARGS_KEY_DATE_FORMAT, c).toString();
    }

    public String getMimeType(Uri uri, Context context) {
        String mimeType;
        // getScheme() returns null for a URI without a scheme, which throws NullPointerException
        // here.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // With no extension in the URL this gives "", and the lookup then returns null, as it
            // does for unknown extensions.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
}
