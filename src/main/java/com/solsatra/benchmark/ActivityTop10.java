/*
 * Shows a tabbed top-10 screen for one category, with its title and category taken from two static
 * strings read at creation. onCreate themes the toolbar and tabs from ActivityMain.nightMode, then
 * a switch turns the category name into a slug with a numeric suffix and picks the tab count and
 * tab titles. The pager adapter builds a top10Fragment for each tab, and the page listener stores
 * the selected tab in the static top10Fragment.currentPosition. category is rewritten in place, so
 * after onCreate it holds the slug rather than the name it had before.
 */
package com.solsatra.benchmark;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

public class ActivityTop10 extends AppCompatActivity {

    /**
     * Static, so they are shared with any code that sets them and keep their values between
     * launches. After onCreate, category holds the slug, such as "televizori-7".
     */
    static String title = "";
    static String category = "";

    ViewPager mPager;
    TabLayout mTabs;
    Toolbar mToolbar;
    /**
     * Defaults used when the switch matches no case; static, so they keep whatever an earlier
     * onCreate last set.
     */
    static int numOfPages = 2;
    static String[] titles = {"High-End", "Economic"};
    RelativeLayout rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top10);

        rootView = (RelativeLayout) findViewById(R.id.top10_root);
        mPager = (ViewPager) findViewById(R.id.top10_pager);
        mTabs = (TabLayout) findViewById(R.id.tabLayout);
        mToolbar = (Toolbar) findViewById(R.id.top10_toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For example, a title of "Monitori" shows as "TOP 10 - Monitori".
        getSupportActionBar().setTitle("TOP 10 - " + title);
        if (ActivityMain.nightMode) {
            // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
            // status bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText_Night));
            mTabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mTabs.setTabTextColors(getResources().getColor(R.color.colorTextLight_Night), getResources().getColor(R.color.colorText_Night));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
            mTabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mTabs.setTabTextColors(getResources().getColor(R.color.colorTextLight), getResources().getColor(R.color.colorText));
        }

        // Map the category name to its page slug and tab titles
        switch (category)
        {
            // Worked case: "televizori" becomes "televizori-7" with two tabs, High-End and
            // Economic. Names with diacritics or spaces are replaced whole, so "miševi" becomes
            // "misevi-14". A value matching no case, including an already suffixed slug, leaves
            // category, numOfPages and titles unchanged.
            case "televizori":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-7";
                break;
            case "monitori":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-4";
                break;
            case "fotoaparati":
                numOfPages = 2;
                titles = new String[] {"Napredni", "Kompakti"};
                category += "-9";
                break;
            case "telefoni":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-3";
                break;
            case "tableti":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-1";
                break;
            case "miševi":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category = "misevi-14";
                break;
            case "laptopovi":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-5";
                break;
            case "tastature":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-13";
                break;
            case "kućišta":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category = "kucista-10";
                break;
            case "matične ploče":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category = "maticne_ploce-8";
                break;
            case "hlađenje":
                // One of the single-tab categories; its titles array has one entry to match
                // numOfPages.
                numOfPages = 1;
                titles = new String[] {"Hlađenje"};
                category = "hladjenje-18";
                break;
            case "napajanja":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category += "-16";
                break;
            case "hard diskovi":
                numOfPages = 2;
                titles = new String[] {"Interni", "Eksterni"};
                category = "hard_diskovi-11";
                break;
            case "ram memorije":
                numOfPages = 1;
                titles = new String[] {"RAM memorija"};
                category = "ram_memorija-15";
                break;
            case "ssd":
                numOfPages = 1;
                titles = new String[] {"SSD"};
                category += "-12";
                break;
            case "procesori":
                numOfPages = 1;
                titles = new String[] {"Procesori"};
                category += "-2";
                break;
            case "video karte":
                numOfPages = 2;
                titles = new String[] {"High-End", "Economic"};
                category = "video_karte-6";
                break;
        }

        // The adapter gets the count and titles chosen above, so each case must leave titles with
        // at least numOfPages entries or getPageTitle reads past the end.
        mPager.setAdapter(new top10pagerAdapter(getSupportFragmentManager(), numOfPages, titles));
        // Fixed mode gives each of the one or two tabs an equal share of the width.
        mTabs.setTabMode(TabLayout.MODE_FIXED);
        mTabs.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only updated on a change of page, so the first page's value of 0 must already be
                // in place in currentPosition.
                top10Fragment.currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Holds its own copies of the count and the titles reference, passed in once, so changing the
     * static fields later does not change an adapter that already exists.
     */
    public class top10pagerAdapter extends FragmentPagerAdapter {

        int numOfPages;
        String[] titles;

        public top10pagerAdapter(FragmentManager fm, int numOfPages, String[] titles) {
            super(fm);
            this.numOfPages = numOfPages;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int index) {
            // FragmentPagerAdapter calls this only for a position that has no fragment in the
            // manager yet; the index is the only thing passed.
            return top10Fragment.getInstance(index);
        }

        @Override
        public int getCount() {
            return numOfPages;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to getCount() - 1, so titles must have at least numOfPages
            // entries.
            return titles[position];
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish is called before the superclass handles the up navigation.
        finish();
        return super.onSupportNavigateUp();
    }
}
