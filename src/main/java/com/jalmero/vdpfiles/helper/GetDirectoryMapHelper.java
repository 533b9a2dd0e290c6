/*
 * Walks every folder under external storage on a background thread and records each one's
 * root-relative path against its parent's relative path, with "" for top-level folders. The map is
 * stored as JSON under "directory_map" in the "shared_prefs_events" preferences. getDirectoryMap
 * reads that JSON back and starts a fresh walk when the value is missing or "{}".
 */
package com.jalmero.vdpfiles.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class GetDirectoryMapHelper {

    private String mExtStorageDirectory = Environment.getExternalStorageDirectory() + "";
    private HashMap<String, String> mDirectoryMap = new HashMap<>();

    public GetDirectoryMapHelper(){
    }

    public GetDirectoryMapHelper(final Context context){
        if(context == null)
            return;

        Thread t  = new Thread(new Runnable() {
            @Override
            public void run() {
                findDirectories("");
                SharedPreferences sharedPrefs = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);


                SharedPreferences.Editor editor = sharedPrefs.edit();


                String json = getJsonDirectoryMap(mDirectoryMap);



                // apply() writes in the background, so a read right after this may still find the
                // old value.
                editor.putString("directory_map", json).apply();
            }
        });

        t.start();


    }

    private String getJsonDirectoryMap(HashMap<String,String> map) {

        Gson gson = new Gson();

        return gson.toJson(map);

    }

    public String getPathForHelper(String currentDirectory) {

        // The root itself, or anything shorter than it, maps to ""; a path equal to the root +
        // "/A/B" gives "A/B".
        if(currentDirectory.length() <= mExtStorageDirectory.length())
            return "";

        return currentDirectory.substring(mExtStorageDirectory.length() + 1);
    }

    private void findDirectories(String path) {
        // An empty path lists the root.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + path);
        File[] files = f.listFiles();
        if (files != null)
            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if (file.isDirectory()) {
                    // Keys are unique folder paths, so each folder is stored once, before its own
                    // children are walked.
                    mDirectoryMap.put(getPathForHelper(file.getPath()), getPathForHelper(file.getParent()));
                    findDirectories(getPathForHelper(file.getPath()));
                }
            }

    }

    public static HashMap<String,String> getDirectoryMap(SharedPreferences sp, Context context) {
        String json = sp.getString("directory_map", "");

        // With no stored map, a walk starts on its own thread and an empty map is returned now;
        // the result shows only on a later call.
        if(json != null && json.equals("")){
            new GetDirectoryMapHelper(context);
            return new HashMap<>();
        }



        try {
            // An empty stored map also starts a new walk, but is still parsed and returned as
            // empty.
            if(json.equals("{}")) {
                new GetDirectoryMapHelper(context);
            }

            // Parses the JSON into a HashMap; a parse failure is printed and falls through to an
            // empty map.
            return new ObjectMapper().readValue(json,HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new HashMap<>();
    }

}
