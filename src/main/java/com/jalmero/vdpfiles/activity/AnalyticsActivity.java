/*
 * Fills a two-page ViewPager from an anonymous FragmentPagerAdapter that builds one
 * AnalyticLogsFragment per page and hands it the page index.
 */
package com.jalmero.vdpfiles.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.AnalyticLogsFragment;

/**
 * Shows the stored analytics logs on two pages: Firebase on page 0, Google Analytics on page 1.
 */
public class AnalyticsActivity extends AppCompatActivity {

    /**
     * getCount returns this, so the only positions are 0 and 1.
     */
    private static final int PAGES_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        ViewPager vpAnalyticLogs = findViewById(R.id.view_pager_analytic_logs);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed, and the
        // neighbouring page stays started.
        vpAnalyticLogs.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only when it holds no fragment for the position yet, and
                // later visits reuse the stored one.
                return AnalyticLogsFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGES_COUNT;
            }
        });
    }
}
