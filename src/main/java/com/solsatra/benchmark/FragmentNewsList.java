/*
 * Shows four list pages in a ViewPager under a TabLayout, records which page is showing and can
 * reopen that page after a refresh. onCreateView inflates the layout, finds the views and adds a
 * page listener that writes the selected page's key into the static currentTab. onActivityCreated
 * then calls initPagerAdapter, which uses those views, so it must run after onCreateView.
 * initPagerAdapter builds the adapter, binds the tabs, colours them by ActivityMain.nightMode and,
 * when the static refreshClicked is set, moves back to the page named by currentTab.
 */
package com.solsatra.benchmark;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FragmentNewsList extends Fragment {

    /**
     * Page count handed to the adapter together with tabsTitles, which holds four titles.
     */
    static int numberOfTabs = 4;
    /**
     * Key of the selected page ("news", "articles", "tests" or "tv"); being static, it outlives a
     * rebuilt instance of the fragment.
     */
    static String currentTab = "news";
    /**
     * Only read and cleared in this class; when true, initPagerAdapter restores the page named by
     * currentTab.
     */
    static Boolean refreshClicked = false;

    CharSequence tabsTitles[] = {"Vesti", "Članci", "Testovi", "B - TV"};

    RelativeLayout rootLayout;

    TabLayout mTabs;
    ViewPager mPager;
    ViewPagerAdapter mAdapter;

    public FragmentNewsList() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        mTabs = (TabLayout) view.findViewById(R.id.tabLayout);
        mPager = (ViewPager) view.findViewById(R.id.newsListPager);
        rootLayout = (RelativeLayout) view.findViewById(R.id.newsList_rootLayout);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 get their own key, and every other position maps to "tv".
                if (position == 0) {
                    currentTab = "news";
                } else if (position == 1) {
                    currentTab = "articles";
                } else if (position == 2) {
                    currentTab = "tests";
                } else
                    currentTab = "tv";
            }
        });

        return (view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPagerAdapter();
    }

    public void initPagerAdapter() {
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabsTitles, numberOfTabs);

        mPager.setAdapter(mAdapter);

        // Called after setAdapter so the tabs are built from the adapter's pages.
        mTabs.setupWithViewPager(mPager);
        mTabs.setTabGravity(TabLayout.GRAVITY_CENTER);
        mTabs.setTabMode(TabLayout.MODE_FIXED);
        if (ActivityMain.nightMode) {
            mTabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mTabs.setTabTextColors(getResources().getColor(R.color.colorTextLight_Night), getResources().getColor(R.color.colorText_Night));
        } else {
            mTabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mTabs.setTabTextColors(getResources().getColor(R.color.colorTextLight), getResources().getColor(R.color.colorText));
        }

        // Restore the previously selected tab after a refresh
        if (refreshClicked) {
            // Reverse of the listener's mapping; any key other than the first three selects page
            // 3.
            if (currentTab.equals("news")) {
                mPager.setCurrentItem(0);
            } else if (currentTab.equals("articles")) {
                mPager.setCurrentItem(1);
            } else if (currentTab.equals("tests")) {
                mPager.setCurrentItem(2);
            } else {
                mPager.setCurrentItem(3);
            }
        }
        // Cleared on every call, so a later rebuild without a refresh stays on the pager's default
        // page.
        refreshClicked = false;
    }
}
