package com.solsatra.benchmark;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Builds a new fragment per position and labels tabs from the given titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter
{

    CharSequence Titles[];
    int NumbOfTabs;

    // This is our viewPager constructor.
    public ViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabs)
    {

        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    //Return the fragment that we want to display on that position; so we should check which position
    @Override
    public Fragment getItem(int position)
    {
        android.support.v4.app.Fragment fragment;
        // Positions 0–2 map to their fragments, and every other position yields tab3Fragment.
        if (position == 0)
        {
            fragment = new tab0Fragment();
        } else if (position == 1)
        {
            fragment = new tab1Fragment();

        } else if(position == 2)
        {
            fragment = new tab2Fragment();
        }
        else fragment = new tab3Fragment();

        return fragment;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position)
    {
        // Titles must hold at least NumbOfTabs entries, or this throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
