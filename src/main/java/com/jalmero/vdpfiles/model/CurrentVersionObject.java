package com.jalmero.vdpfiles.model;

import com.google.gson.annotations.SerializedName;

/**
 * Class which contains current app version details.
 */

public class CurrentVersionObject {
    /*region Fields*/
    @SerializedName("version")
    private String mVersion;
    /**
     * The JSON keys come from SerializedName, so renaming these fields does not change what Gson
     * reads or writes.
     */
    @SerializedName("url")
    private String mUrl;
    /*endregion*/

    /*region Getter*/
    public String getVersion() {
        return mVersion;
    }

    public String getUrl() {
        return mUrl;
    }
    /*endregion*/

    /*region Setter*/
    public void setVersion(String version) {
        mVersion = version;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
    /*endregion*/
}
