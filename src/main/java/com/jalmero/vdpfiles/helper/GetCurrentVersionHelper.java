/*
 * Fetches the latest APK version from a remote endpoint with Retrofit and Gson, and reports the
 * result to the calling context, which must implement OnGetCurrentVersionObjectListener. The base
 * URL comes from the "version.url" system property, with a built-in default. Whether the response
 * arrives or the call fails, the listener receives a CurrentVersionObject. Its version is non-null
 * only when the server reports a version newer than 1.5.0.
 */
package com.jalmero.vdpfiles.helper;

import android.content.Context;
import android.util.Log;

import com.jalmero.vdpfiles.model.CurrentVersionObject;
import com.jalmero.vdpfiles.service.HTMLService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetCurrentVersionHelper {

    public interface OnGetCurrentVersionObjectListener{
        void onGetCurrentVersionObject(CurrentVersionObject currentVersionObject);
    }

    public void checkCurrentVersionApk(final Context context){

        final CurrentVersionObject currentVersionObject = new CurrentVersionObject();
        // A context that does not implement the listener throws ClassCastException before any
        // request is made.
        final OnGetCurrentVersionObjectListener listener = (OnGetCurrentVersionObjectListener) context;

        // Retrofit requires the base URL to end with "/", so an override in "version.url" must
        // keep the trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("version.url", "https://version-check.example/android/apk/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        HTMLService htmlService = retrofit.create(HTMLService.class);

        Call<CurrentVersionObject> call = htmlService.getCurrentVersion();

        call.enqueue(new Callback<CurrentVersionObject>() {
            @Override
            public void onResponse(Call<CurrentVersionObject> call, Response<CurrentVersionObject> response) {
                // A non-2xx response has a null body, so the listener gets an object with no URL
                // and no version.
                if (response.body() != null) {
                    currentVersionObject.setUrl(response.body().getUrl());
                    // A version part that is not a number throws NumberFormatException inside this
                    // callback, and the listener is then not called.
                    currentVersionObject.setVersion(compareVersion(response.body().getVersion()));
                }
                listener.onGetCurrentVersionObject(currentVersionObject);
            }

            @Override
            public void onFailure(Call<CurrentVersionObject> call, Throwable t) {

                Log.d("test_log", t.toString());
                // A failed call delivers the same empty object, so the listener sees no difference
                // between a failure and no newer version.
                listener.onGetCurrentVersionObject(currentVersionObject);
            }
        });
   }

   // Returns the given version only if it is newer than 1.5.0, otherwise null
   private String compareVersion(String newApkVersion){
        // Only the "X.Y.Z" form is compared, number by number. "1.6.0" and "1.10.2" are returned,
        // while "1.5.0" gives null. A part that is not a number throws NumberFormatException.
        String[] parts = newApkVersion.split("\\.");
        if (parts.length == 3){
            // The major number decides first: "2.0.0" returns at once, whatever its minor and
            // patch numbers are.
            if (Integer.valueOf(parts[0]) >
                    Integer.valueOf("1")) {
                return newApkVersion;
            } else if (Integer.valueOf(parts[0])
                    .equals(Integer.valueOf("1"))) {
                if (Integer.valueOf(parts[1]) >
                        Integer.valueOf("5")) {
                    return newApkVersion ;
                } else if (Integer.valueOf(parts[1])
                        .equals(Integer.valueOf("5"))) {
                    if (Integer.valueOf(parts[2]) >
                            Integer.valueOf("0")) {
                        return newApkVersion;
                    }
                }
            }
        }
        return null;
    }
}
