/*
 * Holds one download entry's url, names, title, image, size, duration and flags, and makes it
 * Parcelable. The constructor sets every field except id and isDeleted. writeToParcel and the
 * Parcel constructor use one fixed order of ten values. isDeleted is not among them, so a copy
 * rebuilt from a parcel starts with isDeleted false.
 */
package com.jalmero.vdpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadObject implements Parcelable {
    private String url,
            name,
            subname,
            title;
    private boolean noAudio;
    private String image;
    private long filesize;
    private String duration;
    private boolean isCanceled,
                    isDeleted;
    /**
     * Zero by default, since no constructor argument sets it; only setId or a parcel changes it.
     */
    private int id;

    /**
     * Argument order is url, name, subname, noAudio, title, image, filesize, duration, isCanceled;
     * neighbouring String arguments can be swapped without any compile error.
     */
    public DownloadObject(String url, String name, String subname, boolean noAudio, String title, String image, long filesize, String duration, boolean isCanceled) {
        this.url = url;
        this.name = name;
        this.subname = subname;
        this.noAudio = noAudio;
        this.title = title;
        this.image = image;
        this.filesize = filesize;
        this.duration = duration;
        this.isCanceled = isCanceled;
    }

    /**
     * Reads url, name, subname, noAudio, title, image, filesize, duration, isCanceled and id in
     * the order writeToParcel writes them; any change must be made in both places.
     */
    protected DownloadObject(Parcel in) {
        url = in.readString();
        name = in.readString();
        subname = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        noAudio = in.readByte() != 0;
        title = in.readString();
        image = in.readString();
        filesize = in.readLong();
        duration = in.readString();
        isCanceled = in.readByte() != 0;
        id = in.readInt();
    }

    /**
     * Android needs this field to rebuild single DownloadObject instances and arrays of them from
     * a parcel.
     */
    public static final Creator<DownloadObject> CREATOR = new Creator<DownloadObject>() {
        @Override
        public DownloadObject createFromParcel(Parcel in) {
            return new DownloadObject(in);
        }

        @Override
        public DownloadObject[] newArray(int size) {
            return new DownloadObject[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(subname);
        dest.writeByte((byte) (noAudio ? 1 : 0));
        dest.writeString(title);
        dest.writeString(image);
        dest.writeLong(filesize);
        dest.writeString(duration);
        dest.writeByte((byte) (isCanceled ? 1 : 0));
        dest.writeInt(id);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public boolean isNoAudio() {
        return noAudio;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getDuration() {
        return duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public void setNoAudio(boolean noAudio) {
        this.noAudio = noAudio;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
