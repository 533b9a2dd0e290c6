/*
 * Describes one entry in a file listing: its name, modified date, path, a second path field,
 * extension, size, duration and a resolution string, all changeable through setters. It is
 * Parcelable, and the parcel carries every field, so a rebuilt copy matches the original field by
 * field. Constructor arguments, writeToParcel and the Parcel constructor all use the same order,
 * which starts with name and then modifiedDate rather than following the declaration order.
 */
package com.jalmero.vdpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileManagerItem implements Parcelable {


    /*region Fields*/
    private String mName;
    private String mPath;
    /**
     * Stored apart from mPath and set on its own; nothing here keeps the two paths in step.
     */
    private String mPathForHelper;
    private String mExtension;
    private long mModifiedDate;
    private long mSize;
    private long mDuration;
    /**
     * Stored as a String, not a number, and passed through without parsing.
     */
    private String mVideoResolutionHight;
    /*endregion*/

    /*region Constructors*/
    public FileManagerItem(String name, long modifiedDate, String path, String pathForHelper, String extension, long size, long duration, String videoResolutionHight) {
        // Order is name, modifiedDate, path, pathForHelper, extension, size, duration,
        // videoResolutionHight; the adjacent Strings path, pathForHelper and extension can be
        // swapped without a compile error.
        this.mName = name;
        this.mModifiedDate = modifiedDate;
        this.mPath = path;
        this.mPathForHelper = pathForHelper;
        this.mExtension = extension;
        this.mSize = size;
        this.mDuration = duration;
        this.mVideoResolutionHight = videoResolutionHight;
    }

    /**
     * Reads in writeToParcel's order; since longs and Strings are mixed, a mismatch both misplaces
     * values and misreads the stream.
     */
    protected FileManagerItem(Parcel in) {
        mName = in.readString();
        mModifiedDate = in.readLong();
        mPath = in.readString();
        mPathForHelper = in.readString();
        mExtension = in.readString();
        mSize = in.readLong();
        mDuration = in.readLong();
        mVideoResolutionHight = in.readString();
    }
    /*endregion*/


    /*region Getters*/
    public String getName() {
        return mName;
    }

    public long getModifiedDate() {
        return mModifiedDate;
    }

    public String getPath() {
        return mPath;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getPathForHelper() {
        return mPathForHelper;
    }

    public long getSize() {
        return mSize;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getVideoResolutionHight() {
        return mVideoResolutionHight;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setModifiedDate(long modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public void setPathForHelper(String pathForHelper) {
        this.mPathForHelper = pathForHelper;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setVideoResolutionHight(String videoResolutionHight) {
        this.mVideoResolutionHight = videoResolutionHight;
    }

    /*endregion*/

    public static final Creator<FileManagerItem> CREATOR = new Creator<FileManagerItem>() {
        // Android rebuilds single items and arrays through this field, which it finds by its exact
        // name.
        @Override
        public FileManagerItem createFromParcel(Parcel in) {
            return new FileManagerItem(in);
        }

        @Override
        public FileManagerItem[] newArray(int size) {
            return new FileManagerItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeLong(mModifiedDate);
        dest.writeString(mPath);
        dest.writeString(mPathForHelper);
        dest.writeString(mExtension);
        dest.writeLong(mSize);
        dest.writeLong(mDuration);
        dest.writeString(mVideoResolutionHight);
    }
}
