/*
 * Pairs a display name with a path and makes the pair Parcelable, so it can travel in a Bundle or
 * Intent. The parcel holds the name and then the path, and the Parcel constructor must read them
 * in that same order.
 */
package com.jalmero.vdpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectoryPathElement implements Parcelable {


    private String mName;
    private String mPath;

    /*region Constructors*/
    public DirectoryPathElement(String name, String path) {
        mName = name;
        mPath = path;
    }

    /**
     * Reads the name first and then the path, matching writeToParcel; swapping either order would
     * put each value in the other field.
     */
    protected DirectoryPathElement(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
    }
    /*endregion*/


    /*region Getters*/
    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    /*endregion*/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
    }

    /**
     * Android looks up this public static field by the exact name CREATOR when it rebuilds objects
     * from a parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DirectoryPathElement> CREATOR =
            new Parcelable.Creator<DirectoryPathElement>() {
                @Override
                public DirectoryPathElement createFromParcel(Parcel in) {
                    return new DirectoryPathElement(in);
                }

                @Override
                public DirectoryPathElement[] newArray(int size) {
                    return new DirectoryPathElement[size];
                }
            };
}
