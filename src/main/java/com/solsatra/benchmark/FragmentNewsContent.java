/*
 * Shows the content of an item picked from the news, articles or tests lists in a ViewPager of
 * tabContent pages, and decides how many pages that pager has. initFragment picks the link from
 * the static tabContent.section and lastClickedPage and starts a parsePages task, which downloads
 * the page with Jsoup on a worker thread, collects its page-selector options into listOfPages and
 * then, on the UI thread, gives the pager a new adapter sized from those options or from the
 * section's list. isRefreshing keeps a second parse from starting while one runs, and the static
 * fields share link, page and position state. The host activity must implement
 * OnPageSelectedListener, which onAttach enforces.
 */
package com.solsatra.benchmark;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentNewsContent extends Fragment {

    Tracker tracker;

    ViewPager mPager;
    ContentViewPagerAdapter mAdapter;

    /**
     * Set in onAttach to the host activity; receives page selections from the pager.
     */
    OnPageSelectedListener mListener;
    /**
     * Section of the item last loaded; onClickLand compares it to choose between moving the pager
     * and reloading.
     */
    String lastClickedSection = "news";
    boolean isRefreshing = false;

    /**
     * Link chosen by the latest initFragment; a finishing parse compares its own link with it to
     * detect a newer choice.
     */
    static String link = "";
    /**
     * Index of the chosen item in its section's list, and the pager position restored in refresh
     * mode and in the news branch.
     */
    static int lastClickedPage = 0;
    /**
     * Updated on every page selection; a parse restores it only when refreshClicked is set.
     */
    static int currentPage = 0;
    /**
     * Static, so all instances share one list; it is cleared before each parse and filled by the
     * download on the worker thread.
     */
    static ArrayList<DataPages> listOfPages = new ArrayList<>();
    /**
     * Read once by onPostExecute to choose between currentPage and page 0, then cleared.
     */
    static boolean refreshClicked = false;

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or state restore.
     */
    public FragmentNewsContent(){ }

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_content, container, false);
        mPager = view.findViewById(R.id.content_viewPager);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a message
            // naming it, rather than on the first page change.
            mListener = (OnPageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPageSelectedListener");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //set colors
        if (ActivityMain.nightMode) {
            mPager.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        } else {
            mPager.setBackgroundColor(getResources().getColor(R.color.colorText_Night));
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // While ActivityMain.wifiMultiPageOnly is true the position is only stored and the
                // host is not told.
                if (!ActivityMain.wifiMultiPageOnly) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // Called last, once mPager has been set in onCreateView and the page listener is in place.
        initFragment();
    }

    // Link of the item on screen, the one ActivityContent's share action picks
    String shownLink() {
        // News is indexed by the pager's current item, because the news pager has one page per
        // list entry; articles and tests use lastClickedPage, since their pages are parts of one
        // item. Example: news with the pager on item 3 returns newsList.get(3).link.
        if (tabContent.section.equals("news")) return tab0Fragment.newsList.get(mPager.getCurrentItem()).link;
        if (tabContent.section.equals("articles")) return tab1Fragment.articlesList.get(lastClickedPage).link;
        return tab2Fragment.testsList.get(lastClickedPage).link;
    }

    public void initFragment() {
        try {
            // Clears the page state of the previous item before the new link is chosen.
            tabContent.morePages = false;
            listOfPages.clear();

            if (tabContent.section.equals("articles")) {
                link = tab1Fragment.articlesList.get(lastClickedPage).getLink();
                lastClickedSection = "articles";
            } else if (tabContent.section.equals("tests")) {
                link = tab2Fragment.testsList.get(lastClickedPage).getLink();
                lastClickedSection = "tests";
            } else {
                // News gets an empty link: doInBackground then skips the download, listOfPages
                // stays empty, and onPostExecute sizes the pager with one page per news item,
                // opening on lastClickedPage.
                link = "";
                lastClickedSection = "news";
            }
            // isRefreshing is set in onPreExecute and cleared on completion or cancel, so this
            // call never starts a second parse while one is running; that parse fetches the new
            // link when it ends.
            if (!isRefreshing) {
                FragmentNewsContent.parsePages parse_Pages = new FragmentNewsContent.parsePages(link, false);
                if(parse_Pages.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    parse_Pages.cancel(true);
                }
                parse_Pages.execute();
            }
        } catch (Exception e) {
            // Any failure above, such as lastClickedPage beyond the articles or tests list, shows
            // a toast and is logged to Crashlytics instead of crashing.
            Toast.makeText(getActivity(), "Došlo je do greške. Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(e);
        }
    }

    public void scrollUpDown(boolean down) {
        // Uses the adapter for position 0 and forwards the direction to that fragment; the pager
        // gets an adapter only in onPostExecute.
        ContentViewPagerAdapter adapter = (ContentViewPagerAdapter) mPager.getAdapter();
        tabContent fragment = (tabContent) adapter.getItem(0);
        if (down) {
            fragment.scrollUpDown(true);
        } else {
            fragment.scrollUpDown(false);
        }
    }

    public void onClickLand(int position) {
        // Only when news is both the content section and the current list tab, and the last load
        // was news as well, does the pager just move to lastClickedPage without a reload; every
        // other combination fetches again through initFragment.
        if (tabContent.section.equals("news") && FragmentNewsList.currentTab.equals("news")) {
            if (lastClickedSection.equals("news")) {
                mPager.setCurrentItem(lastClickedPage);
            } else {
                initFragment();
            }
        } else {
            initFragment();
        }
    }

    public void changePagerPosition(int position) {
        // mPager is assigned in onCreateView, so calls made before the view exists are ignored.
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    /**
     * FragmentStatePagerAdapter saves and destroys page fragments that go off screen; its count is
     * fixed at construction, which is why a new adapter is built whenever the page count changes.
     */
    public class ContentViewPagerAdapter extends FragmentStatePagerAdapter {
        int pages;

        //paassing data
        public ContentViewPagerAdapter(FragmentManager fragmentManager, int howMuchPages) {
            super(fragmentManager);
            pages = howMuchPages;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page comes from tabContent.getInstance with its index; this adapter keeps no
            // list of fragments.
            return tabContent.getInstance(position);
        }

        @Override
        public int getCount() {
            return pages;
        }   //points on number of pages
    }

    /**
     * One download of one link; onRefresh chooses between sizing the pager from the section list
     * and sizing it from the page selector.
     */
    public class parsePages extends AsyncTask<Void, Integer, String> {

        Elements htmlElements;
        String link;
        Document doc;
        boolean onRefresh;

        public parsePages(String mLink, boolean refresh) {     //constructor passing the parameter to an inner class
            onRefresh = refresh;
            link = mLink;
        }

        //doing stuff before we start a thread
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so any later initFragment or onLoadMore
            // call already sees isRefreshing set.
            isRefreshing = true;
            tabContent.morePages = false;
            listOfPages.clear();
            super.onPreExecute();
        }

        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after cancel, which here follows a
            // failed download; it releases isRefreshing and shows an indefinite Snackbar whose
            // action retries the same link in non-refresh mode. Errors while showing it are only
            // logged.
            super.onCancelled();
            isRefreshing = false;
            try {
                Snackbar.make(mPager, "GREŠKA! Učitavanje nije uspelo.", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new FragmentNewsContent.parsePages(link,false).execute();
                    }
                }).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        //doing stuff when we start a thread
        protected String doInBackground(Void... params) {     //in background
            // A task cancelled before it starts does no work, and an empty link, as news has,
            // skips the download and leaves listOfPages empty.
            if (!this.isCancelled()) {
                if (!link.equals("")) {
                    try {
                        // Sends a mobile browser user agent and waits up to 10000 ms, that is 10
                        // seconds, for the page.
                        doc = Jsoup.connect(link).userAgent("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                                .timeout(10000).get();
                        // Each option inside a span with class page-selector is one part of the
                        // item; its value attribute and text become a DataPages entry, in document
                        // order.
                        htmlElements = doc.select("span.page-selector option");

                        for (Element el : htmlElements) {
                            listOfPages.add(new DataPages(el.attr("value"), el.text()));
                        }
                    } catch (Exception e) {
                        // Any network or parsing failure cancels the task, which leads to the
                        // retry Snackbar in onCancelled; entries added before the failure remain
                        // until the next onPreExecute clears them.
                        this.cancel(true);
                        e.printStackTrace();
                    }
                }
            }
            // onPostExecute passes this result only to super and does not read it.
            return "ok";
        }

        //doing stuff after thread is ended and we give the values back to the main thread
        protected void onPostExecute(String result) {    //we get from the backgruond to the main tread
            super.onPostExecute(result);
            if (!isCancelled()) {
                // isAdded keeps the child fragment manager and the pager from being used after the
                // fragment was detached during the download; isRefreshing is still released
                // further down.
                if (FragmentNewsContent.this.isAdded()) {
                    // Another item was chosen while this parse ran: its link is fetched instead.
                    if (!link.equals(FragmentNewsContent.link)) {
                        isRefreshing = false;
                        initFragment();
                        return;
                    }
                    if (onRefresh) {
                        if (tabContent.section.equals("news")) {
                            // Refresh mode: one page per entry of the current section's list,
                            // reopening on lastClickedPage saved by onLoadMore.
                            mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), tab0Fragment.newsList.size());
                        } else if (tabContent.section.equals("articles")) {
                            mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), tab1Fragment.articlesList.size());
                        } else if (tabContent.section.equals("tests")) {
                            mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), tab2Fragment.testsList.size());
                        }
                        mPager.setAdapter(mAdapter);
                        mPager.setCurrentItem(lastClickedPage);
                    } else {
                        // Example: a page selector with 4 options gives a 4-page pager, and
                        // morePages is set; it opens on page 0, or on currentPage when
                        // refreshClicked is set.
                        if (listOfPages.size() > 0) {       // set pager as many pages as it has
                            tabContent.morePages = true;
                            mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), listOfPages.size());
                            mPager.setAdapter(mAdapter);
                            if (refreshClicked) {
                                mPager.setCurrentItem(currentPage);
                            } else {
                                mPager.setCurrentItem(0);
                            }
                        } else {
                            // No selector options: an article or a test is shown as a single page.
                            if (tabContent.section.equals("articles") || tabContent.section.equals("tests")) {
                                mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), 1);
                                mPager.setAdapter(mAdapter);
                                if (refreshClicked) {
                                    mPager.setCurrentItem(currentPage);
                                } else {
                                    mPager.setCurrentItem(0);
                                }
                            } else {
                                if (tabContent.section.equals("news")) {
                                    // Reached for news, whose empty link leaves no options: one
                                    // page per news item, opening on lastClickedPage.
                                    mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), tab0Fragment.newsList.size());
                                } else if (tabContent.section.equals("articles")) {
                                    mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), tab1Fragment.articlesList.size());
                                } else if (tabContent.section.equals("tests")) {
                                    mAdapter = new FragmentNewsContent.ContentViewPagerAdapter(getChildFragmentManager(), tab2Fragment.testsList.size());
                                }
                                mPager.setAdapter(mAdapter);
                                mPager.setCurrentItem(lastClickedPage);
                            }
                        }
                    }
                    // Cleared after one use, so the next parse opens on page 0 unless a refresh
                    // sets it again.
                    refreshClicked = false;
                }           //if added
                isRefreshing = false;
            }
        }

    }

    public void onLoadMore() {
        // Refresh mode sizes the pager from the section list, not from the page selector, and
        // keeps the item on screen, as onRefreshTabContent does.
        // A parse still running fills the pager itself, so none is started beside it.
        lastClickedPage = mPager.getCurrentItem();
        if (!isRefreshing)
            new FragmentNewsContent.parsePages(link, true).execute();   //read content
    }

}
