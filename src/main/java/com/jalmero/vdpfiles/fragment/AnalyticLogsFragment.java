/*
 * Shows stored analytics event logs in a list, with one page type per instance. Page 0 lists
 * Firebase entries and page 1 lists Google Analytics entries, both read as JSON arrays from the
 * "shared_prefs_events" preferences file. newInstance stores the page number, onCreate reads it
 * back, and onCreateView inflates the matching layout, fills a RecyclerView from the loader for
 * that page and wires a clear button. Each loader fills a member list that the adapter and the
 * clear button then share. The clear button empties both the stored string and that list.
 */
package com.jalmero.vdpfiles.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.adapter.AnalyticLogsFirebaseRecyclerAdapter;
import com.jalmero.vdpfiles.adapter.AnalyticLogsGARecyclerAdapter;
import com.jalmero.vdpfiles.model.FirebaseLog;
import com.jalmero.vdpfiles.model.GoogleAnalyticsLog;

import java.util.ArrayList;

public class AnalyticLogsFragment extends Fragment {

    private View mView;
    /**
     * Selects the page: 0 is Firebase, 1 is Google Analytics. Any other value leaves mView null,
     * so onCreateView returns null.
     */
    private int mPageNumber;
    private Button mBtnClearLogs;
    private SharedPreferences mSharedPreferences;

    private AnalyticLogsFirebaseRecyclerAdapter mAnalyticLogsFirebaseRecyclerAdapter;
    private AnalyticLogsGARecyclerAdapter mAnalyticLogsGARecyclerAdapter;

    private ArrayList<FirebaseLog> mAlFirebaseLogs = new ArrayList<>();
    private ArrayList<GoogleAnalyticsLog> mAlGoogleAnalyticsLogs = new ArrayList<>();

    /**
     * Per-entry parse slots used inside the loop in getArrayListGALogs; they hold no state between
     * calls.
     */
    private String mGACustomDimen2;
    private String mGACustomDimen3;
    private String mGACustomDimen4;
    private String mGACustomDimen5;

    public static AnalyticLogsFragment newInstance(int pageNumber) {
        AnalyticLogsFragment analyticLogsFragment = new AnalyticLogsFragment();
        Bundle args = new Bundle();

        // This key must match the one read in onCreate.
        args.putInt("argument_page_number_analytic_logs", pageNumber);
        analyticLogsFragment.setArguments(args);

        return analyticLogsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mPageNumber stays 0, so the Firebase page is shown.
        if (getArguments() != null) {
            mPageNumber = getArguments().getInt("argument_page_number_analytic_logs");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        switch (mPageNumber) {
            case 0:
                mView = inflater.inflate(R.layout.fragment_analytic_logs_firebase, container, false);

                RecyclerView recyclerView = mView.findViewById(R.id.recycler_view_analytic_logs_firebase);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // getArrayListFirebaseLogs also assigns mSharedPreferences. The clear button below
                // depends on that, so the loader must run before any click can occur.
                mAnalyticLogsFirebaseRecyclerAdapter = new AnalyticLogsFirebaseRecyclerAdapter(getArrayListFirebaseLogs());
                recyclerView.setAdapter(mAnalyticLogsFirebaseRecyclerAdapter);

                mBtnClearLogs = mView.findViewById(R.id.button_clear_logs);
                mBtnClearLogs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writing an empty string makes the loader return an empty list next time.
                        // The same list instance the adapter was built with is then cleared and
                        // handed back to the adapter for redisplay.
                        mSharedPreferences.edit().putString("firebase_logs", "").apply();

                        mAlFirebaseLogs.clear();
                        mAnalyticLogsFirebaseRecyclerAdapter.updateArrayList(mAlFirebaseLogs);

                    }
                });

                break;
            case 1:
                mView = inflater.inflate(R.layout.fragment_analytic_logs_google_analytics, container, false);

                RecyclerView recyclerViewGA = mView.findViewById(R.id.recycler_view_analytic_logs_ga);
                recyclerViewGA.setLayoutManager(new LinearLayoutManager(getActivity()));
                mAnalyticLogsGARecyclerAdapter = new AnalyticLogsGARecyclerAdapter(getArrayListGALogs());
                recyclerViewGA.setAdapter(mAnalyticLogsGARecyclerAdapter);

                mBtnClearLogs = mView.findViewById(R.id.button_clear_logs);
                mBtnClearLogs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same clearing as on the Firebase page, applied to the "ga_logs" key and
                        // the Google Analytics list.
                        mSharedPreferences.edit().putString("ga_logs", "").apply();

                        mAlGoogleAnalyticsLogs.clear();
                        mAnalyticLogsGARecyclerAdapter.updateArrayList(mAlGoogleAnalyticsLogs);

                    }
                });

                break;
            default:
                break;
        }

        return mView;
    }

    /**
     * Reads the "firebase_logs" string; a missing or empty value yields an empty list. Otherwise
     * the string must parse as a JSON array of objects that each have mTime, mFirebaseCategory,
     * mFirebaseParameter and mFirebaseValue. Gson's get returns null for an absent key, and
     * toString would then be called on null.
     */
    private ArrayList<FirebaseLog> getArrayListFirebaseLogs() {
        String time;
        String firebaseCategory;
        String firebaseParameter;
        String firebaseValue;
        mSharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        String eventsFromSharePreferencesFirebase = mSharedPreferences.getString("firebase_logs", "");
        // A recreated view reads the stored entries again, so the list starts empty.
        mAlFirebaseLogs.clear();

        if (!eventsFromSharePreferencesFirebase.equals("")) {

            // Malformed JSON, or a top level that is not an array, makes Gson throw here instead
            // of producing an empty list.
            JsonArray jsonArray = new JsonParser().parse(eventsFromSharePreferencesFirebase).getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                // toString on a JsonElement returns its JSON text, so a string value keeps its
                // quotes. For example, the stored value click comes out as "click" (7 characters),
                // and substringRow keeps indices 1 to 5, giving click.
                time = jsonObject.get("mTime").toString();
                firebaseCategory = jsonObject.get("mFirebaseCategory").toString();
                firebaseParameter = jsonObject.get("mFirebaseParameter").toString();
                firebaseValue = jsonObject.get("mFirebaseValue").toString();

                mAlFirebaseLogs.add(new FirebaseLog(substringRow(time), substringRow(firebaseCategory), substringRow(firebaseParameter), substringRow(firebaseValue)));

            }

            // Returns the member list itself, not a copy, so the clear button later empties the
            // very list the adapter received.
            return mAlFirebaseLogs;
        } else {
            return mAlFirebaseLogs;
        }
    }

    /**
     * Follows the same flow as the Firebase loader, but for the "ga_logs" key. mTime, mGACategory,
     * mGAAction and mGALabel are required, while the four custom dimensions are optional.
     */
    private ArrayList<GoogleAnalyticsLog> getArrayListGALogs() {
        String time;
        String gaCategory;
        String gaAction;
        String gaLabel;

        mSharedPreferences = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        String eventsFromSharePreferencesGA = mSharedPreferences.getString("ga_logs", "");
        mAlGoogleAnalyticsLogs.clear();

        if (!eventsFromSharePreferencesGA.equals("")) {

            JsonArray jsonArray = new JsonParser().parse(eventsFromSharePreferencesGA).getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                time = jsonObject.get("mTime").toString();
                gaCategory = jsonObject.get("mGACategory").toString();
                gaAction = jsonObject.get("mGAAction").toString();
                gaLabel = jsonObject.get("mGALabel").toString();

                // Each optional key is checked for null first. An entry without a dimension
                // therefore passes null through substringRow, which returns it unchanged.
                if (jsonObject.get("mGACustomDimen2") != null)
                    mGACustomDimen2 = jsonObject.get("mGACustomDimen2").toString();
                if (jsonObject.get("mGACustomDimen3") != null)
                    mGACustomDimen3 = jsonObject.get("mGACustomDimen3").toString();
                if (jsonObject.get("mGACustomDimen4") != null)
                    mGACustomDimen4 = jsonObject.get("mGACustomDimen4").toString();
                if (jsonObject.get("mGACustomDimen5") != null)
                    mGACustomDimen5 = jsonObject.get("mGACustomDimen5").toString();

                mAlGoogleAnalyticsLogs.add(new GoogleAnalyticsLog(
                        substringRow(time),
                        substringRow(gaCategory),
                        substringRow(gaAction),
                        substringRow(gaLabel),
                        substringRow(mGACustomDimen2),
                        substringRow(mGACustomDimen3),
                        substringRow(mGACustomDimen4),
                        substringRow(mGACustomDimen5)));

                // Resetting here stops one entry's dimension values from carrying over to a later
                // entry that lacks those keys.
                mGACustomDimen2 = null;
                mGACustomDimen3 = null;
                mGACustomDimen4 = null;
                mGACustomDimen5 = null;
            }

            return mAlGoogleAnalyticsLogs;
        } else {
            return mAlGoogleAnalyticsLogs;
        }

    }

    /**
     * Drops the first and last characters, which are the quotes around a JSON string's text. Null
     * passes through unchanged. A string shorter than 2 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String substringRow(String value) {
        if (value != null) {
            return value.substring(1, value.length() - 1);
        } else return value;
    }


}
