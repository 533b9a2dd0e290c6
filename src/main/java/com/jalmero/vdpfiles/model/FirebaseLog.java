/*
 * Read-only record of four Strings (time, category, parameter and value), with getters but no
 * setters, and Parcelable. The constructor and the parcel both put time first, unlike the field
 * declarations, so the order to keep in step is the one in writeToParcel.
 */
package com.jalmero.vdpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FirebaseLog implements Parcelable {

    /*region Fields*/
    private String mFirebaseCategory;
    private String mFirebaseParameter;
    private String mFirebaseValue;
    private String mTime;
    /*endregion*/

    /*region Constructors*/
    public FirebaseLog(String time, String firebaseCategory, String firebaseParameter, String firebaseValue) {
        // All four arguments are Strings, so callers must keep the order time, category,
        // parameter, value by hand.
        mTime = time;
        mFirebaseCategory = firebaseCategory;
        mFirebaseParameter = firebaseParameter;
        mFirebaseValue = firebaseValue;
    }

    /**
     * Reads time, category, parameter and value in writeToParcel's order; all four are Strings, so
     * a mismatch would not fail but would swap values silently.
     */
    protected FirebaseLog(Parcel in) {
        mTime = in.readString();
        mFirebaseCategory = in.readString();
        mFirebaseParameter = in.readString();
        mFirebaseValue = in.readString();
    }
    /*endregion*/

    /*region Getters*/
    public String getFirebaseCategory() {
        return mFirebaseCategory;
    }

    public String getFirebaseParameter() {
        return mFirebaseParameter;
    }

    public String getFirebaseValue() {
        return mFirebaseValue;
    }

    public String getTime() {
        return mTime;
    }
    /*endregion*/

    public static final Creator<FirebaseLog> CREATOR = new Creator<FirebaseLog>() {
        @Override
        public FirebaseLog createFromParcel(Parcel in) {
            return new FirebaseLog(in);
        }

        @Override
        public FirebaseLog[] newArray(int size) {
            return new FirebaseLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTime);
        dest.writeString(mFirebaseCategory);
        dest.writeString(mFirebaseParameter);
        dest.writeString(mFirebaseValue);
    }
}
