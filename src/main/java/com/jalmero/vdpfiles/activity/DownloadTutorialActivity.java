/*
 * Fills a five-page ViewPager with DownloadTutorialFragment pages built from their index and
 * answers the two listener callbacks it implements. An arrow steps the pager one page either way,
 * and got it closes the activity from whichever page is showing.
 */
package com.jalmero.vdpfiles.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.DownloadTutorialFragment;

/**
 * The five pages of the download tutorial. The arrows move between pages and "got it" closes it.
 */
public class DownloadTutorialActivity extends AppCompatActivity implements DownloadTutorialFragment.OnSwitchArrowClickListener,
                                                                           DownloadTutorialFragment.OnGotItClickListener {

    /**
     * getCount returns this, so the pages are 0 to 4.
     */
    private static final int PAGES_COUNT = 5;

    /**
     * Kept as a field because onSwitchArrowClick reads and moves the current page after onCreate
     * has returned.
     */
    private ViewPager mVpDownloadTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tutorial);

        mVpDownloadTutorial = findViewById(R.id.view_pager_download_tutorial);
        // Only the page on screen is resumed, and the other pages stay started.
        mVpDownloadTutorial.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return DownloadTutorialFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGES_COUNT;
            }
        });
    }

    // true moves to the next page, false to the previous one; ViewPager keeps the index in range.
    @Override
    public void onSwitchArrowClick(boolean isNext) {
        int currentItem = mVpDownloadTutorial.getCurrentItem();
        // From page 2, true asks for page 3 and false asks for page 1.
        mVpDownloadTutorial.setCurrentItem(isNext ? currentItem + 1 : currentItem - 1);
    }

    @Override
    public void onGotItArrowClick() {
        finish();
    }
}
