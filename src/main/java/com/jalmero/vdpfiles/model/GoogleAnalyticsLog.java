/*
 * Read-only record of eight Strings: a time, a category, an action, a label and four custom
 * dimensions numbered 2 to 5, with getters and no setters. It is Parcelable; writeToParcel and the
 * Parcel constructor use the order time, category, action, label, then dimensions 2 to 5.
 */
package com.jalmero.vdpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleAnalyticsLog implements Parcelable {

    /*region Fields*/
    private String mTime;
    private String mGACategory;
    private String mGAAction;
    private String mGALabel;
    private String mGACustomDimen2;
    private String mGACustomDimen3;
    private String mGACustomDimen4;
    private String mGACustomDimen5;


    /*endregion*/

    /*region Constructors*/
    public GoogleAnalyticsLog(String time, String GACategory, String GAAction, String GALabel, String GACustomDimen2, String GACustomDimen3, String GACustomDimen4, String GACustomDimen5) {
        // The constructor takes eight String arguments in a row, so the compiler cannot catch a
        // swapped pair; the order is time, category, action, label, then dimensions 2, 3, 4 and 5.
        mTime = time;
        // Label is assigned before category and action, which does no harm because each field is
        // set by name.
        mGALabel = GALabel;
        mGACategory = GACategory;
        mGAAction = GAAction;
        mGACustomDimen2 = GACustomDimen2;
        mGACustomDimen3 = GACustomDimen3;
        mGACustomDimen4 = GACustomDimen4;
        mGACustomDimen5 = GACustomDimen5;
    }

    /**
     * Must read in writeToParcel's order; since every value is a String, a mismatch swaps fields
     * silently instead of failing.
     */
    protected GoogleAnalyticsLog(Parcel in) {
        mTime = in.readString();
        mGACategory = in.readString();
        mGAAction = in.readString();
        mGALabel = in.readString();
        mGACustomDimen2 = in.readString();
        mGACustomDimen3 = in.readString();
        mGACustomDimen4 = in.readString();
        mGACustomDimen5 = in.readString();
    }
    /*endregion*/

    /*region Getters*/
    public String getTime() {
        return mTime;
    }

    public String getGACategory() {
        return mGACategory;
    }

    public String getGAAction() {
        return mGAAction;
    }

    public String getGALabel() {
        return mGALabel;
    }

    public String getGACustomDimen2() {
        return mGACustomDimen2;
    }

    public String getGACustomDimen3() {
        return mGACustomDimen3;
    }

    public String getGACustomDimen4() {
        return mGACustomDimen4;
    }

    public String getGACustomDimen5() {
        return mGACustomDimen5;
    }
    /*endregion*/

    public static final Creator<GoogleAnalyticsLog> CREATOR = new Creator<GoogleAnalyticsLog>() {
        @Override
        public GoogleAnalyticsLog createFromParcel(Parcel in) {
            return new GoogleAnalyticsLog(in);
        }

        @Override
        public GoogleAnalyticsLog[] newArray(int size) {
            return new GoogleAnalyticsLog[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because none of the eight values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTime);
        dest.writeString(mGACategory);
        dest.writeString(mGAAction);
        dest.writeString(mGALabel);
        dest.writeString(mGACustomDimen2);
        dest.writeString(mGACustomDimen3);
        dest.writeString(mGACustomDimen4);
        dest.writeString(mGACustomDimen5);
    }
}
