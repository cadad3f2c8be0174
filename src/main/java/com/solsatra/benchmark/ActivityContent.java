/*
 * Hosts the news content fragment for one item and wires its toolbar, menu and floating button to
 * it. Colours and icons are chosen once in onCreate from the static ActivityMain.nightMode flag,
 * and the app bar is flattened on tablets. Share, refresh and the comments button each look up the
 * FragmentNewsContent by R.id.fragment_NewsContent and read its pager position or static page
 * fields, so the layout must contain that fragment. The tabContent callbacks and onPageSelected
 * pass positions between that fragment, the tab content and, on landscape tablets, the news list.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

/**
 * Implements the tabContent and FragmentNewsContent listener interfaces so those fragments can
 * call back into this activity for refresh, pager moves, list sync and app bar expansion.
 */
public class ActivityContent extends AppCompatActivity implements tabContent.OnRefreshTabContentListener,
        FragmentNewsContent.OnPageSelectedListener, tabContent.tabContent_ChangeViewPagerPositionListener,
        tabContent.setAppBarExpanded {
    Toolbar mToolbar;
    CoordinatorLayout rootLayout;
    View underAppBar;
    ImageView appBar_image;
    FloatingActionButton contentFAB;
    AppBarLayout appBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background; each theme branch below paints rootLayout with its own
        // colour instead.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_content);
        mToolbar = (Toolbar) findViewById(R.id.content_AppBar);
        rootLayout = (CoordinatorLayout) findViewById(R.id.content_rootLayout);
        appBar_image = (ImageView) findViewById(R.id.content_AppBar_image);
        contentFAB = (FloatingActionButton) findViewById(R.id.contentFAB);
        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        underAppBar = findViewById(R.id.content_under_appBar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //***** Check if device is tablet
        boolean deviceTablet = getResources().getBoolean(R.bool.tablet); //======= Da li je uredjaj tablet

        mToolbar.setTitle("");

        // Only on tablets (R.bool.tablet) running API 21 or later, both the target elevation and
        // the current elevation of the app bar are zeroed, removing its shadow.
        if (deviceTablet) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBar.setTargetElevation(0);
                appBar.setElevation(0);
            }
        }

        // Night mode swaps every colour and the back and logo drawables. underAppBar is
        // null-checked because findViewById returns null when the current layout variant has no
        // such view.
        if (ActivityMain.nightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));

            appBar_image.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar_white));

            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorText));

            if (underAppBar!=null) {
                underAppBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            appBar_image.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));

            if (underAppBar!=null) {
                underAppBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        contentFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityContent.this, ActivityComments.class);
                // The link reaches ActivityComments only through its static link field, set before
                // startActivity since the intent carries no extras; it is whatever page
                // FragmentNewsContent currently shows.
                ActivityComments.link = ((FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent)).shownLink();
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getAction();
        int keyCode = event.getKeyCode();
        // Every key, volume keys included, goes unchanged to the default dispatch.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return super.dispatchKeyEvent(event);

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.dispatchKeyEvent(event);

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish ends this activity before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    // Hack for bug in android
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A placeholder entry is put in before super saves its own state, so the bundle is never
        // empty; nothing here reads it back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    //***** Creating menu icons
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The indexes rely on menu_content listing share at position 0 and refresh at position 1.
        getMenuInflater().inflate(R.menu.menu_content, menu);
        if (ActivityMain.nightMode) {
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.icon_refresh_white));
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_share_white));
        } else {
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.icon_refresh));
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_share));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        String sharedText = "";
        String sharedLink = "";
        FragmentNewsContent fragmentNewsContent = (FragmentNewsContent) (getSupportFragmentManager()
                .findFragmentById(R.id.fragment_NewsContent));
        // Getting shared URL
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // The list and index depend on tabContent.section: news indexes newsList by the
            // pager's live position, while articles and tests use the static lastClickedPage. Any
            // section other than news or articles falls to testsList. The index must lie within
            // the chosen list.
            if (tabContent.section.equals("news")) {
                sharedText = tab0Fragment.newsList.get(fragmentNewsContent.mPager.getCurrentItem()).title;
                sharedLink = tab0Fragment.newsList.get(fragmentNewsContent.mPager.getCurrentItem()).link;
            } else if (tabContent.section.equals("articles")) {
                sharedText = tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).title;
                sharedLink = tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).link;
            } else {
                sharedText = tab2Fragment.testsList.get(FragmentNewsContent.lastClickedPage).title;
                sharedLink = tab2Fragment.testsList.get(FragmentNewsContent.lastClickedPage).link;
            }

            // Shared text is the title, a newline, the link, then a fixed signature line.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText + '\n' + sharedLink + "\n\nPoslato preko Benchmark Android aplikacije.");
            startActivity(sharingIntent);
            return true;
        }

        //**** Refresh current content
        if (id == R.id.action_refresh) {
            // For news the pager position goes into lastClickedPage with refreshClicked false; for
            // other sections it goes into currentPage with refreshClicked true. Both fields are
            // static and are set before initFragment so that call sees them.
            if (tabContent.section.equals("news")) {
                FragmentNewsContent.lastClickedPage = fragmentNewsContent.mPager.getCurrentItem();
                FragmentNewsContent.refreshClicked = false;
            } else {
                FragmentNewsContent.currentPage = fragmentNewsContent.mPager.getCurrentItem();
                FragmentNewsContent.refreshClicked = true;
            }
            fragmentNewsContent.initFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //******* Refresh the content currently shown
    @Override
    public void onRefreshTabContent(int position) {
        // Same steps as the refresh menu item; the position argument is not used, the page comes
        // from the fragment's pager.
        FragmentNewsContent fragmentNewsContent = (FragmentNewsContent) (getSupportFragmentManager()
                .findFragmentById(R.id.fragment_NewsContent));

        if (tabContent.section.equals("news")) {
            FragmentNewsContent.lastClickedPage = fragmentNewsContent.mPager.getCurrentItem();
            FragmentNewsContent.refreshClicked = false;
        } else {
            FragmentNewsContent.currentPage = fragmentNewsContent.mPager.getCurrentItem();
            FragmentNewsContent.refreshClicked = true;
        }
        fragmentNewsContent.initFragment();
    }

    /**
     * Method for change item in listView at onPageSelected FragmentNewsContent when content slide trough pages
     * *********************************************************************************************
     */
    @Override
    public void onPageSelected(int position) {
        // Check if device is tablet
        boolean orientationPort = getResources().getBoolean(R.bool.port); //******* Da li je portrait
        boolean deviceTablet = getResources().getBoolean(R.bool.tablet); //******* da li je tablet

        // Activity to listFragment comunication.
        if (!orientationPort && deviceTablet) {
            // Reached only on landscape tablets, where the list sits beside the content, and the
            // list is scrolled to the newly selected page only on the news tab.
            if (FragmentNewsList.currentTab.equals("news")) {
                tab0Fragment.smoothChangeListPosition(position);
            }
        }
    }

    //******* Change pager item to the given position
    @Override
    public void ChangeViewPagerPosition(int position) {
        FragmentNewsContent fragmentNewsContent = (FragmentNewsContent) (getSupportFragmentManager()
                .findFragmentById(R.id.fragment_NewsContent));

        // Forwards a position from tabContent to the content fragment's pager.
        fragmentNewsContent.changePagerPosition(position);
    }

    @Override
    public void setExpanded() {
        // Called through tabContent.setAppBarExpanded to fully expand the app bar.
        appBar.setExpanded(true);
    }
}
