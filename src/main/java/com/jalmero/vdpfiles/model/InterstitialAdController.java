/*
 * Plain Gson model holding one flag, read from the JSON key "showInterstitial".
 */
package com.jalmero.vdpfiles.model;

import com.google.gson.annotations.SerializedName;

public class InterstitialAdController {

  @SerializedName("showInterstitial")
  private boolean mShowInterstitial;

  public boolean isShowInterstitial() {
    return mShowInterstitial;
  }
}
