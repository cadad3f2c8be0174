/*
 * Shows a paged list of items from the static link in a RecyclerView; a tap opens the item in
 * ActivityNewsArticlesTests and a long press shares it. Callers set link and section before
 * starting it. onCreate empties hubList, resets currentPage to 1, picks a layout manager and runs
 * a parseContent task for page 1. Endless scroll raises currentPage and fetches the next page,
 * while swipe and menu refresh go back to page 1. Each task shows the spinner, then either sets
 * the title from the static title and notifies the adapter, or on cancellation offers a retry.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.crashlytics.android.Crashlytics;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class ActivityHUB extends AppCompatActivity {
    RecyclerView hubRecyclerView;
    /**
     * Static, so the list outlives this activity and is shared with any other instance; onCreate
     * and every refresh clear it, and the adapter and click handlers read it by position.
     */
    static ArrayList<DataNews> hubList = new ArrayList<>();
    AdapterNews hubAdapter;
    Toolbar mToolbar;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * link and section are static inputs set before this activity starts; onCreate loads only for
     * section "hub" or "other", and only "hub" fetches further pages on scroll.
     */
    static String link = "";
    static String section = "hub";
    /**
     * Last page requested, counted from 1; a value above 1 makes onPostExecute treat the result as
     * an appended page, and the retry button reloads this page.
     */
    static int currentPage = 1;
    /**
     * Page title read in onPostExecute and trimmed before it goes to the toolbar.
     */
    static String title = "";

    //************** ANIMOR ADAPTER AND DIVIDERS
    SlideInBottomAnimationAdapter slideIn;
    RecyclerView.ItemDecoration horizontalDecoration;
    RecyclerView.ItemDecoration verticalDecoration;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    //************** ANIMOR ADAPTER AND DIVIDERS
    CoordinatorLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub);

        mToolbar = (Toolbar) findViewById(R.id.hub_AppBar);
        hubRecyclerView = (RecyclerView) findViewById(R.id.hub_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_hub);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);


        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter is built over the static hubList itself, so later changes to that list show
        // once the adapter is notified.
        hubAdapter = new AdapterNews(hubList, this);

        // Night mode
        if (ActivityMain.nightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText_Night));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }

        // final so the long-click listener below can use it.
        final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        //**************** ANIMOR ADAPTER FOR RECYCLERVIEW ITEMS *******************
        slideIn = new SlideInBottomAnimationAdapter(hubAdapter);
        // Items slide in from the bottom over 600 ms with deceleration; with setFirstOnly(true)
        // each position animates only the first time it is shown.
        slideIn.setDuration(600);
        slideIn.setFirstOnly(true);
        slideIn.setInterpolator(new DecelerateInterpolator());

        //**************** ANIM DIVIDERS
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The default two-column grid built above and this linear manager are kept in fields;
        // every staggered case except landscape tablets reuses that grid.
        linearLayoutManager = new LinearLayoutManager(ActivityHUB.this);
        horizontalDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.recyclerDivider8dp)
                .color(getResources().getColor(R.color.colorTransparent)).build();

        verticalDecoration = new VerticalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.recyclerDivider4dp)
                .color(getResources().getColor(R.color.colorTransparent)).build();
        //**************** ANIM DIVIDERS

        //***************************** ON CLICK ON RECYCLERVIEW ITEM *******************************
        hubAdapter.setOnItemClickListener(new AdapterNews.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception while opening the item, such as a position no longer in hubList
                // after a refresh, is logged to Crashlytics and this activity is closed.
                try {
                    Intent intent = new Intent(ActivityHUB.this, ActivityNewsArticlesTests.class);
                    // The target activity gets its input only through these static fields, so they
                    // must be set before startActivity.
                    LinkContent.section = "hub";
                    LinkContent.link = hubList.get(position).getLink();
                    ActivityNewsArticlesTests.checkMultiPage = true;
                    startActivity(intent);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    finish();
                }
            }
        });

        //**************************** ON LONG CLICK ITEM *******************************************
        hubAdapter.setOnLongClickListener(new AdapterNews.OnLongClickListener() {
            @Override
            public void onLongClick(View v, int position) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // Shared text is the title, a newline, the link and a fixed signature line; after
                // the share starts, a 75 ms vibration confirms the long press.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, hubList.get(position).title + '\n'
                        + hubList.get(position).link + "\n\nPoslato preko Benchmark Android aplikacije");

                //type of data to able be shared
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                //***** Vibration on long click
                vibrator.vibrate(75);
            }
        });

        //********************** SWIPE REFRESH IMPLEMENT AND SETTINGS ***************************
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the page counter reset first, so page "1" replaces the
                // content instead of being appended and the next load-more asks for page 2.
                hubList.clear();
                currentPage = 1;
                // The page goes to the parser as the string "1", with the current section.
                parseContent parse_content = new parseContent(ActivityHUB.this, link, "1", section);
                if (!parse_content.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    parse_content.execute();
                } else {
                    parse_content.cancel(true);
                    parse_content.execute();
                }
            }
        });

        //*************** FINALY SET RECYCLER VIEW VIEW LAYOM MANAGERS AND MAKE ADAPTER NOTIFY  ************
        // A second opening or a recreation starts again from page 1 on an empty list.
        hubList.clear();
        currentPage = 1;
        // The layout manager is chosen before the adapter is attached, and
        // setLayoutManager_Stag_or_Linear also seeds the endless-scroll page counter from
        // currentPage, now 1.
        setLayoutManager();
        hubRecyclerView.setAdapter(slideIn);
        slideIn.notifyDataSetChanged();

        //************************** PARSING CURRENT LINK *******************************************
        if (section.equals("hub")) {
            // Only "hub" and "other" start an initial load; any other section leaves the list
            // empty until a refresh.
            parseContent parse_content = new parseContent(ActivityHUB.this, link, "1", "hub");
            parse_content.execute();
        } else if (section.equals("other")){
            parseContent parse_content = new parseContent(ActivityHUB.this, link, "1", "other");
            parse_content.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    //***************************** TOP MENU *****************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu_hub; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hub, menu);
        if (ActivityMain.nightMode) {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_refresh_white));
        } else {
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_refresh));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //**** Refresh list
        if (id == R.id.action_refresh) {
            // Ignored while the swipe spinner shows, so a menu tap does not start a second load
            // during one already under way.
            if (!swipeRefreshLayout.isRefreshing()) {
                hubList.clear();
                currentPage = 1;
                parseContent parse_content = new parseContent(ActivityHUB.this, link, "1", section);
                if (!parse_content.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    parse_content.execute();
                } else {
                    parse_content.cancel(true);
                    parse_content.execute();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //***************************** CHOOSE LAYOUT DEPOND ON SET AND ORIENTATION **************************
    public void setLayoutManager() {
        //***** Check if device is tablet
        boolean deviceTablet = getResources().getBoolean(R.bool.tablet); //******* Da li je uredjaj tablet
        boolean orientationPort = getResources().getBoolean(R.bool.port); //******* Da li je portrait

        // Tablets always get the staggered grid whatever ActivityMain.layout says. On phones
        // "list" is linear in both orientations, "card" is linear in portrait and a grid in
        // landscape, and "card2" is always a grid; for example a phone in landscape with "card"
        // calls setLayoutManager_Stag_or_Linear(true). A layout value outside these three sets no
        // manager and attaches no scroll listener.
        if (deviceTablet) {
            if (orientationPort) {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(true);
                        break;

                    case "card":
                        setLayoutManager_Stag_or_Linear(true);
                        break;

                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(true);
                        break;

                    case "card":
                        setLayoutManager_Stag_or_Linear(true);
                        break;

                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                }
            }
        } else if (!deviceTablet) {

            if (orientationPort) {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(false);
                        break;

                    case "card":
                        setLayoutManager_Stag_or_Linear(false);
                        break;

                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(false);
                        break;

                    case "card":
                        setLayoutManager_Stag_or_Linear(true);
                        break;

                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                }
            }
        }

    }

    /**
     * Attaches the staggered grid when check is true, otherwise the linear manager, each with an
     * endless-scroll listener that fetches the next page for section "hub" only. The page counter
     * is seeded first from currentPage so the listener continues from the page already loaded.
     */
    public void setLayoutManager_Stag_or_Linear(boolean check) {
        EndlessRecyclerViewOnScrollListener.current_page = currentPage;
        if (check) {
            boolean orientationPort = getResources().getBoolean(R.bool.port); //******* Da li je portrait
            boolean deviceTablet = getResources().getBoolean(R.bool.tablet); //******* da li je tablet

            // Set number of columns depend of layout and orientation
            if (deviceTablet && !orientationPort) {
                // Landscape tablets get a fresh 2-column grid instance, which the endless-scroll
                // listener below watches too. Everything else reuses the shared one.
                staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                hubRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            } else {
                hubRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            }

            //***************************** ANDLESS SCROLL LOAD MORE **************************
            hubRecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListenerStag(staggeredGridLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    // Recording the page before the fetch makes onPostExecute take the append path
                    // and lets the retry button reload this page.
                    currentPage = current_page;
                    if (section.equals("hub")) {
                        parseContent parse_content = new parseContent(getApplicationContext(), link, Integer.toString(current_page), "hub");
                        parse_content.execute();
                    }
                }
            });
            //***************************** ENDLESS SCROLL LOAD MORE **************************

        } else {

            hubRecyclerView.setLayoutManager(linearLayoutManager);

            //***************************** ANDLESS SCROLL LOAD MORE **************************
            hubRecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    currentPage = current_page;
                    if (section.equals("hub")) {
                        parseContent parse_content = new parseContent(getApplicationContext(), link, Integer.toString(current_page), "hub");
                        parse_content.execute();
                    }
                }
            });
            //***************************** ENDLESS SCROLL LOAD MORE **************************
        }
        // Notifies the wrapping animation adapter so items are laid out again under the new
        // manager.
        slideIn.notifyDataSetChanged();
    }
    //***************************** CHOOSE LAYOUT DEPOND ON SET AND ORIENTATION **************************

    //***********************************************************************************************
    //****************************** ASYNC TASK CLASS FOR PARSING CONTENT************************************
    public class parseContent extends ParserHUB {
        /**
         * Inner class, so its callbacks reach this activity's views and static fields; the
         * constructor only hands context, url, page number as text and section to ParserHUB.
         */
        public parseContent(Context context, String url, String page, String section) {
            super(context, url, page, section);
        }

        @Override
        protected void onCancelled() {
            // super.onCancelled runs first; the error is shown only when both swipeRefreshLayout
            // and rootLayout are set.
            super.onCancelled();
            try {
                if (swipeRefreshLayout != null && rootLayout != null) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reloads currentPage from ActivityHUB.link; a task whose
                            // section is "hub" retries as "hub", any other section retries as
                            // "other".
                            if (parseContent.this.section.equals("hub")) {
                                parseContent parse_content = new parseContent(getApplicationContext(), ActivityHUB.link, Integer.toString(currentPage), "hub");
                                parse_content.execute();
                            } else {
                                parseContent parse_content = new parseContent(getApplicationContext(), ActivityHUB.link, Integer.toString(currentPage), "other");
                                parse_content.execute();
                            }
                        }
                    };
                    // The indefinite snackbar stays until the retry action or another dismissal,
                    // and the spinner is stopped so it does not keep turning after the failure.
                    Snackbar.make(rootLayout, "Greška! Proverite internet konekciju.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Pokušaj ponovo", listener)
                            .show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        //***** Call animation for refreshing and refresh layout immediatly
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Posted to the view's queue rather than called directly, so it runs after pending
                // layout, for example when the first load starts inside onCreate.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Trimming example: "TAG: Phones Benchmark" contains "TAG", so the first 5 characters
            // go, leaving "Phones Benchmark"; it also contains "Benchmark", so the last 9
            // characters go, leaving "Phones ", and the toolbar shows "PHONES ". Both cuts are by
            // fixed count, wherever the word appears, and the trimmed value is written back to the
            // static title.
            try {
                //******** SET TITLE TO THE APP BAR
                if (title.contains("TAG")) {
                    title = title.substring(5, title.length());
                }

                if (title.contains("Benchmark")) {
                    title = title.substring(0, (title.length() - 9));
                }
                getSupportActionBar().setTitle(title.toUpperCase());

                // Setting adapter
                if (currentPage > 1) {
                    // Pages after the first were appended to hubList, so only the inner adapter is
                    // notified and the scroll position is kept; for page 1 the else branch
                    // reattaches slideIn and notifies it, redrawing the list from the top.
                    hubAdapter.notifyDataSetChanged();
                } else {
                    hubRecyclerView.setAdapter(slideIn);
                    slideIn.notifyDataSetChanged();
                }

                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            } catch (Exception e) {
                // Any failure while updating the screen is logged and a cancel of this task is
                // requested.
                Crashlytics.logException(e);
                this.cancel(true);
            }

        }
    }
    //****************************** ASYNC TASK CLASS FOR PARSING CONTENT************************************
}
