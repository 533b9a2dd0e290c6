/*
 * Retrofit interface for the app's remote calls, with paths resolved against a base URL set where
 * the client is built. It sends a form POST that returns a page, and two GETs for the current
 * version and the interstitial ad mode.
 */
package com.jalmero.vdpfiles.service;

import com.jalmero.vdpfiles.model.CurrentVersionObject;
import com.jalmero.vdpfiles.model.InterstitialAdController;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface HTMLService {
    @FormUrlEncoded
    @POST("savefrom.php")
    Call<String> getHtml(@Field("sf_url") String url,
                         @Field("sf_submit") String submit,
                         @Field("new") int number,
                         @Field("lang") String lang,
                         @Field("app") String app);

    @GET("update.json")
    Call<CurrentVersionObject> getCurrentVersion();

    @GET("ads.json")
    Call<InterstitialAdController> getInterstitialAdDisplayMode();
}
