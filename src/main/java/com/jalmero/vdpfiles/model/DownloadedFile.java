/*
 * Carries an image Uri, a File, a title, a mimetype, a size, a path, a last-modified value and a
 * sound string for one downloaded file, and is Parcelable. The parcel holds seven of these values
 * in a fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.jalmero.vdpfiles.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Class which contains downloaded file details.
 */
public class DownloadedFile implements Parcelable {
    /*region Fields*/
    private Uri mImage;
    private String mTitle;
    private String mMimetype;
    /**
     * Kept only in memory: writeToParcel skips it, so a copy rebuilt from a parcel has a null
     * jpgFile until setJpgFile is called.
     */
    private File mJpgFile;
    private long mSize;
    private String mPath;
    private long mLastModifyDate;
    private String mSound;
    /*endregion*/


    /*region Constructors*/
    public DownloadedFile(Uri image, File jpgFile, String title, String mimetype, long size, String path, long lastModifyDate, String sound) {
        // Arguments run image, jpgFile, title, mimetype, size, path, lastModifyDate, sound; the
        // String arguments, and the two long ones, can each be swapped with another of their kind
        // without a compile error.
        mImage = image;
        mJpgFile = jpgFile;
        mTitle = title;
        mMimetype = mimetype;
        mSize = size;
        mPath = path;
        mLastModifyDate = lastModifyDate;
        mSound = sound;
    }

    /**
     * Must read image, title, mimetype, size, path, lastModifyDate and sound in exactly the order
     * writeToParcel writes them, or values land in the wrong fields and longs are misread.
     */
    protected DownloadedFile(Parcel in) {
        // Uses Uri's class loader so the Parcelable Uri can be found; a null Uri written by
        // writeParcelable reads back as null.
        mImage = in.readParcelable(Uri.class.getClassLoader());
        mTitle = in.readString();
        mMimetype = in.readString();
        mSize = in.readLong();
        mPath = in.readString();
        mLastModifyDate = in.readLong();
        mSound = in.readString();
    }
    /*endregion*/

    /*region Getters*/
    public Uri getImage() {
        return mImage;
    }

    public void setImage(Uri image) {
        mImage = image;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public void setMimetype(String mimetype) {
        mMimetype = mimetype;
    }

    public File getJpgFile() {
        return mJpgFile;
    }

    public void setJpgFile(File jpgFile) {
        mJpgFile = jpgFile;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getLastModifyDate() {
        return mLastModifyDate;
    }

    public void setLastModifyDate(long lastModifyDate) {
        mLastModifyDate = lastModifyDate;
    }

    public String getSound() {
        return mSound;
    }

    public void setSound(String sound) {
        mSound = sound;
    }
    /*endregion*/

    public static final Creator<DownloadedFile> CREATOR = new Creator<DownloadedFile>() {
        @Override
        public DownloadedFile createFromParcel(Parcel in) {
            return new DownloadedFile(in);
        }

        @Override
        public DownloadedFile[] newArray(int size) {
            return new DownloadedFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on so the nested Uri is written with the same write flags.
        dest.writeParcelable(mImage, flags);
        dest.writeString(mTitle);
        dest.writeString(mMimetype);
        dest.writeLong(mSize);
        dest.writeString(mPath);
        dest.writeLong(mLastModifyDate);
        dest.writeString(mSound);
    }
}
