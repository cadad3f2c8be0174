/*
 * Runs the main screen: a toolbar, a navigation drawer, a floating action button and two fragments
 * found by id, a news list and a news content pane that is used on landscape tablets. onCreate
 * reads the stored preferences into static fields, applies the day or night colours, shows a
 * welcome message on the first start and builds the list pager; onResume then fills the drawer
 * header from the static login flag. Drawer choices set the static category and tab count, clear
 * the tab fragments' static lists and page counters, and rebuild the pager. Callbacks from the tab
 * and content fragments pass selection, refresh and paging on to the content fragment and show or
 * hide the button, and onStop writes the login and first-start flags back to the same private
 * preference store.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.json.JSONObject;

/**
 * Implements the listener interfaces declared by the tab, content and navigation classes, so those
 * fragments can call back into this activity for selection, refresh, paging and button visibility.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, tab0Fragment.OnNewsSelectedListener, tab0Fragment.OnNewsRefreshListener, tab1Fragment.OnArticlesSelectedListener, tab2Fragment.OnTestsSelectedListener, tab3Fragment.OnTVSelectedListener, tabContent.OnRefreshTabContentListener, FragmentNewsContent.OnPageSelectedListener, tabContent.tabContent_ChangeViewPagerPositionListener, tabContent.setAppBarExpanded, tab0Fragment.OnNewsFABHideShowListener, tab1Fragment.OnArticlesFABHideShowListener, tab2Fragment.OnTestsFABHideShowListener, tab3Fragment.OnTVFABHideShowListener {

    /**
     * Static, so it is shared by every instance of this screen; onBackPressed and the category
     * cases of the drawer handler close it.
     */
    static DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Holds the slug of the chosen drawer category, for example "mobile". It is empty for the home
     * item and is reset to empty before a TOP 10 screen opens.
     */
    static String category = "";
    /**
     * Defaults to "list", is overwritten from the "layout" preference, and is set to "card" and
     * stored the first time a tablet starts.
     */
    static String layout = "list";
    Toolbar mToolbar;
    CoordinatorLayout rootLayout;
    FloatingActionButton fab;
    AppBarLayout appBarLayout;
    ImageView appBarImage, nav_image;
    NavigationView navigationView;
    TextView nav_text;
    AppCompatButton loginButton;
    /**
     * Stays true until the welcome message has been shown. loadPreferences passes the current
     * value as the default, so with nothing stored it remains true.
     */
    boolean firstStart = true;
    String userTitle = "", avatar = "";
    /**
     * Default size of 16, replaced by the stored "fontSize" in loadPreferences.
     */
    static int fontSize = 16;
    /**
     * Chooses between the day and night colours in onCreate and onCreateOptionsMenu; it is read
     * from the "nightMode" preference with false as the default.
     */
    static boolean nightMode = false;

    /**
     * The initial true does not last: loadPreferences reads it from the "wifiData" key with a
     * default of false, so after onCreate it is false unless true was stored.
     */
    static boolean wifiMultiPageOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both flags come from boolean resources, so they follow the current configuration, such
        // as orientation and screen size, each time onCreate runs.
        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        // Passing null on tablets drops the saved state, so the fragments are created again from
        // the layout instead of being restored; phones restore them normally.
        if (deviceTablet) {
            super.onCreate(null);
        } else {
            super.onCreate(savedInstanceState);
        }

        // Shared element transitions exist only from API 21, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_transition));
        }

        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.appBar);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        fab = (FloatingActionButton) findViewById(R.id.fabBtn);
        appBarImage = (ImageView) findViewById(R.id.appBar_image);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The header is inflated in code, and its image, text and login button are kept for
        // onResume and logoutRequest to update.
        View headerView = navigationView.inflateHeaderView(R.layout.navigation_header);
        nav_image = (ImageView) headerView.findViewById(R.id.navImage);
        nav_text = (TextView) headerView.findViewById(R.id.nav_text);

        setSupportActionBar(mToolbar);
        // Clears the title text so that the app bar image is what shows in the toolbar.
        getSupportActionBar().setTitle("");


        appBarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo plays a one-second "Tada" animation on it and does nothing
                // else.
                YoYo.with(Techniques.Tada)
                        .duration(1000)
                        .playOn(appBarImage);
            }
        });

        // Elevation setters exist only from API 21. Setting all four to zero removes the shadow
        // between the toolbar and the content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
            mToolbar.setElevation(0);
            appBarLayout.setTargetElevation(0);
            appBarLayout.setElevation(0);
        }

        /**
         *  Turns fab icon into comment icon if a tablet is in landscape mode
         */

        if (orientationPort || !deviceTablet) {
            // The icon uses the same test as the click handler below: refresh in any case except a
            // tablet in landscape, which gets the comment icon.
            fab.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh_white));
        } else {
            fab.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment));
        }

        /**
         * Floating action button opens comments on a landscape tablet,
         * otherwise it refreshes the lists
         */

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a landscape tablet the content fragment must be present, because its
                // shownLink is cast and read without a null check. The link is handed over through
                // a static field on ActivityComments before the activity starts.
                if (!orientationPort && deviceTablet) {
                    Intent intent = new Intent(ActivityMain.this, ActivityComments.class);
                    ActivityComments.link = ((FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent)).shownLink();
                    startActivity(intent);
                } else {


                    // Unlike resetLists, this clears all four tab lists, including the TV list,
                    // and sets every page counter back to 1, so paging starts again from the first
                    // page.
                    tab0Fragment.newsList.clear();
                    tab1Fragment.articlesList.clear();
                    tab2Fragment.testsList.clear();
                    tab3Fragment.tvList.clear();

                    tab0Fragment.currentPage = 1;
                    tab1Fragment.currentPage = 1;
                    tab2Fragment.currentPage = 1;
                    tab3Fragment.currentPage = 1;

                    FragmentNewsList newsListFragment = (FragmentNewsList) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsList);

                    // The static flag is set before initPagerAdapter runs, so the list fragment
                    // can see during the rebuild that it came from the refresh button.
                    FragmentNewsList.refreshClicked = true;
                    newsListFragment.initPagerAdapter();

                }

            }
        });

        //----------------------------------------------------DRAWER START

        /**
         * Toolbar ActionBarDrawerToggle. Hides FAB if drawer is opened.
         */

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Subclasses the toggle so the button is hidden while the drawer is open and shown again
        // once it closes, and then lets the superclass update the toggle.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                fab.show();
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                fab.hide();
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle listens to the drawer, and syncState then aligns the menu icon with the
        // drawer's current open or closed state.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        navigationView.setNavigationItemSelectedListener(this);
        actionBarDrawerToggle.syncState();

        //---------------------------------------------------DRAWER END

        loadPreferences();

        /**
         *  Theme selection
         *  Default theme is Day Mode
         *  User can change it to Night Mode in preferences
         */

        if (nightMode) {
            // nightMode was read by loadPreferences just above, so the colours follow the stored
            // setting. The status bar colour can only be set from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor((R.color.colorPrimary_Night)));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_white_24dp));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar_white));
            // The toggle's indicator is replaced with the same white or black menu icon as the
            // toolbar, so the two stay the same after the drawer syncs.
            actionBarDrawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_white_24dp));

            navigationView.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            navigationView.setItemTextColor(getResources().getColorStateList(R.color.nav_text_selector_night));
            navigationView.setItemIconTintList(getResources().getColorStateList(R.color.nav_icon_tint_selector_night));
            // Both themes set the same bold titles on the two submenu headers by parsing HTML
            // markup.
            navigationView.getMenu().findItem(R.id.top10_sub).setTitle(Html.fromHtml("<strong>TOP 10</strong>"));
            navigationView.getMenu().findItem(R.id.hubs_sub).setTitle(Html.fromHtml("<strong>PROIZVOĐAČI</strong>"));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_black_24dp));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar));
            actionBarDrawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_black_24dp));

            navigationView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            navigationView.setItemTextColor(getResources().getColorStateList(R.color.colorLightBlackText));
            navigationView.setItemIconTintList(getResources().getColorStateList(R.color.colorLightBlack));
            navigationView.getMenu().findItem(R.id.top10_sub).setTitle(Html.fromHtml("<strong>TOP 10</strong>"));
            navigationView.getMenu().findItem(R.id.hubs_sub).setTitle(Html.fromHtml("<strong>PROIZVOĐAČI</strong>"));
        }


        // firstStart has just been loaded from preferences. On a first run this block runs once
        // and then stores false, so later starts skip it.
        if (firstStart) {

            // This store name is shared with loadPreferences, onResume and onStop, so every key
            // read or written here must use it.
            SharedPreferences sp = getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // Sets default layout for tablets
            if (deviceTablet)
                layout = "card";

            // An indefinite Snackbar stays on screen until its action is tapped. The empty
            // listener is enough because tapping the action dismisses the Snackbar.
            final Snackbar snackbar = Snackbar.make(rootLayout, "Dobrodošli u novu Benchmark Android aplikaciju!", Snackbar.LENGTH_INDEFINITE).setAction("Zatvori", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            snackbar.show();

            // commit writes synchronously, so the new layout and the cleared flag are stored
            // before the pager below is built.
            firstStart = false;
            editor.putBoolean("firstStart", firstStart);
            editor.putString("layout", layout);
            editor.commit();

        }


        // The pager is built after preferences are loaded and the first-start layout is decided.
        // The list fragment is expected to be in the layout, because the result is used without a
        // null check.
        FragmentNewsList newsListFragment = (FragmentNewsList) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsList);
        newsListFragment.initPagerAdapter();

        // The login button lives in the drawer header inflated earlier; its label is set in
        // onResume and in the logout callback.
        loginButton = (AppCompatButton) headerView.findViewById(R.id.nav_loginButton);
        loginButton.setSupportBackgroundTintList(getResources().getColorStateList(R.color.button_primary));


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static login flag chooses the action: when logged in, a logout request is
                // sent; otherwise the login screen opens, and onResume refreshes the header when
                // the user comes back.
                if (ActivityLogin.isLogin) {
                    logoutRequest();
                } else {
                    Intent intent = new Intent(ActivityMain.this, ActivityLogin.class);
                    startActivity(intent);
                }
            }
        });

        // Hides the navigation view's scroll bars in both directions.
        navigationView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        navigationView.setVerticalScrollBarEnabled(false);
        navigationView.setHorizontalScrollBarEnabled(false);
    }


    /**
     * Refreshes the navigation header (button, avatar and user title)
     * according to the current login state
     */

    @Override
    protected void onResume() {
        // This runs again on return from ActivityLogin, so the button label follows
        // ActivityLogin.isLogin, and userTitle and avatar are read again from what it saved.
        super.onResume();

        // The avatar string is loaded by Glide into the header image, and the default icon is
        // shown if that load fails.
        if (ActivityLogin.isLogin) {
            SharedPreferences sp = getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
            userTitle = sp.getString("userTitle", "");
            avatar = sp.getString("avatar", "");

            loginButton.setText("Logout");
            Glide.with(this).load(avatar).fitCenter().error(R.drawable.icon_benchmark).into(nav_image);
            nav_text.setText(userTitle);
        } else {

            loginButton.setText("Login");
            nav_text.setText("");
            Glide.with(this).load("").fitCenter().error(R.drawable.icon_benchmark).into(nav_image);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu; the search item's action view is the support SearchView used
        // below.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Finds the SearchView's inner text field by the support library id so that its text
        // colour can match the theme.
        final TextView searchText = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

        if (nightMode) {

            // Icons are set by position, so the first two items of menu_main must stay in the
            // order search, then settings.
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.icon_settings_white));
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_search_white));

            searchText.setTextColor(getResources().getColor(R.color.colorText_Night));

        } else {
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.icon_settings));
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_search));

            searchText.setTextColor(getResources().getColor(R.color.colorText));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is passed through the static userKeyword before the search screen
                // starts. The search field then collapses, and returning true marks the submit as
                // handled.
                Intent intent = new Intent(ActivityMain.this, ActivitySearch.class);
                ActivitySearch.userKeyword = query;
                startActivity(intent);
                MenuItemCompat.collapseActionView(searchItem);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling, so
                // nothing happens while the user types.
                return false;
            }
        });

        return true;
    }

    /**
     * Sends a GET logout request with no body; the UI changes only in the callbacks.
     */
    public void logoutRequest() {

        // A new request queue is created for every logout and stopped once it is answered.
        final RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://www.tech-portal.example/api/logout";

        // Both callbacks stop the queue first, because each logout creates its own queue and that
        // queue is not used again.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();

                // The local logout happens only on a successful response, and the response body is
                // never read. On an error the user is told and isLogin stays true.
                // userTitle and avatar stay in preferences; onResume hides them because it checks
                // isLogin.
                loginButton.setText("Login");
                ActivityLogin.isLogin = false;
                Toast.makeText(ActivityMain.this, "Uspešno ste se izlogovali.", Toast.LENGTH_SHORT).show();
                nav_text.setText("");
                nav_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_benchmark));


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the stack trace is printed and a short error message is shown, and
                // the login state and header stay as they were.
                queue.stop();
                error.printStackTrace();
                Toast.makeText(ActivityMain.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding the request starts it on the queue's background threads, and the callbacks return
        // on the main thread.
        queue.add(jsonRequest);
    }

    @Override
    protected void onStop() {
        // Only the login flag and firstStart are written here. The other settings are read by
        // loadPreferences from values stored elsewhere, and commit writes them synchronously as
        // the screen stops.
        super.onStop();

        SharedPreferences sp = getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("isLogin", ActivityLogin.isLogin);
        editor.putBoolean("firstStart", firstStart);
        editor.commit();
    }


    /**
     * Loads every stored setting into this class's fields and ActivityLogin.isLogin. It is called
     * from onCreate and again after the settings screen returns OK.
     */
    public void loadPreferences() {

        SharedPreferences sp = getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
        nightMode = sp.getBoolean("nightMode", false);
        fontSize = sp.getInt("fontSize", 16);
        layout = sp.getString("layout", "list");
        // Uses the current field as the default, so a missing key keeps the value already in
        // memory.
        firstStart = sp.getBoolean("firstStart", firstStart);
        ActivityLogin.isLogin = sp.getBoolean("isLogin", false);
        userTitle = sp.getString("userTitle", "");
        avatar = sp.getString("avatar", "");
        // The stored key "wifiData" fills the field wifiMultiPageOnly, and its default here is
        // false.
        wifiMultiPageOnly = sp.getBoolean("wifiData", false);

    }


    /**
     * After the settings screen (REQUEST CODE 1) returns OK,
     * reloads preferences and restarts the activity to apply them
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call for the settings item. Finishing
        // and starting the same intent runs onCreate again, which applies the new theme, layout
        // and font size.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            loadPreferences();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key and value to the bundle before the superclass saves its own state into
        // it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    // Handling settings activity intent and reaction at selectedMenuItem

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here. Any other item, including the drawer toggle,
        // goes to the superclass.
        boolean invoked = false;

        switch (item.getItemId()) {

            case R.id.action_settings:
                Intent intent = new Intent(ActivityMain.this, ActivitySettings.class);
                startActivityForResult(intent, 1);
                invoked = true;
                break;

        }

        return invoked || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back closes the left drawer if it is open; otherwise the activity finishes directly
        // instead of using the default back handling.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            finish();
        }

    }

    /**
     * Clears the news, articles and tests lists and sets their page counters to 1. The TV list and
     * its counter in tab3Fragment are not changed.
     */
    public void resetLists() {
        tab0Fragment.newsList.clear();
        tab1Fragment.articlesList.clear();
        tab2Fragment.testsList.clear();

        tab0Fragment.currentPage = 1;
        tab1Fragment.currentPage = 1;
        tab2Fragment.currentPage = 1;
    }

    /**
     * Drawer item selection: switches the news category, toggles the
     * TOP 10 and hub submenus, or opens a hub or TOP 10 screen
     */

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Looked up once for every case; the category cases call initPagerAdapter on it without a
        // null check.
        FragmentNewsList newsListFragment = (FragmentNewsList) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsList);

        switch (menuItem.getItemId()) {

            // Each category case follows the same order: set the category, clear the lists, check
            // the item, set the tab count, rebuild the pager, then close the drawer. The tab count
            // must be set before initPagerAdapter, and here home gets 4 tabs.
            case R.id.home_item:
                category = "";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 4;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();

                break;
            // Mobile, multimedia, hardware and games each get 3 tabs.
            case R.id.mobile_item:
                category = "mobile";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 3;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();

                break;
            case R.id.multimedia_item:
                category = "multimedija";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 3;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();
                break;
            case R.id.hardver_item:
                category = "hardver";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 3;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();
                break;
            case R.id.games_item:
                category = "games";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 3;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();
                break;
            // Software and business get 2 tabs.
            case R.id.software_item:
                category = "software";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 2;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();
                break;
            case R.id.biznis_item:
                category = "biznis-it";

                resetLists();

                menuItem.setChecked(true);

                FragmentNewsList.numberOfTabs = 2;
                newsListFragment.initPagerAdapter();

                drawerLayout.closeDrawers();
                break;
            // The group's state is read through one of its items, top10_tableti. Opening TOP 10
            // hides and collapses the hubs header, and closing it shows that header again.
            case R.id.top10_sub:
                if (navigationView.getMenu().findItem(R.id.top10_tableti).isVisible()) {
                    navigationView.getMenu().setGroupVisible(R.id.top10_group, false);
                    navigationView.getMenu().findItem(R.id.top10_sub).setIcon(getResources().getDrawable(R.drawable.icon_arrow_down_accent));
                    navigationView.getMenu().findItem(R.id.hubs_sub).setVisible(true);

                } else {
                    navigationView.getMenu().setGroupVisible(R.id.top10_group, true);
                    navigationView.getMenu().findItem(R.id.top10_sub).setIcon(getResources().getDrawable(R.drawable.icon_arrow_up_accent));
                    navigationView.getMenu().setGroupVisible(R.id.hubs_group, false);
                    navigationView.getMenu().findItem(R.id.hubs_sub).setVisible(false);
                    navigationView.getMenu().findItem(R.id.hubs_sub).setIcon(getResources().getDrawable(R.drawable.icon_arrow_down_accent));

                }
                break;
            // Visibility is read through the hubs_acer item. Opening the hubs list collapses TOP
            // 10, but the TOP 10 header itself stays visible.
            case R.id.hubs_sub:
                if (navigationView.getMenu().findItem(R.id.hubs_acer).isVisible()) {
                    navigationView.getMenu().setGroupVisible(R.id.hubs_group, false);
                    navigationView.getMenu().findItem(R.id.hubs_sub).setIcon(getResources().getDrawable(R.drawable.icon_arrow_down_accent));
                } else {
                    navigationView.getMenu().setGroupVisible(R.id.hubs_group, true);
                    navigationView.getMenu().findItem(R.id.hubs_sub).setIcon(getResources().getDrawable(R.drawable.icon_arrow_up_accent));

                    navigationView.getMenu().setGroupVisible(R.id.top10_group, false);
                    navigationView.getMenu().findItem(R.id.top10_sub).setIcon(getResources().getDrawable(R.drawable.icon_arrow_down_accent));
                }
                break;
            // Any other item is either a hub, opened by its lowercased title, or is taken to be a
            // TOP 10 entry.
            default:

                if (R.id.hubs_group == menuItem.getGroupId()) {
                    startHub(menuItem.getTitle().toString().toLowerCase());
                } else {
                    category = "";
                    Intent intent = new Intent(ActivityMain.this, ActivityTop10.class);
                    startActivity(intent);

                    // startActivity returns before the new screen is created, so these statics are
                    // set before it reads them even though they come after the call.
                    ActivityTop10.title = menuItem.getTitle().toString();
                    ActivityTop10.category = menuItem.getTitle().toString().toLowerCase();
                }

                break;

        }
        return true;
    }


    /**
     * Turns a hub title into a path segment. Only two titles with spaces are rewritten, for
     * example "cooler master" becomes "cooler-master"; any other title is appended unchanged.
     */
    public void startHub(String url) {

        if (url.equals("samsung tv")) {
            url = "samsungtv";
        } else if (url.equals("cooler master")) {
            url = "cooler-master";
        }

        Intent intent = new Intent(ActivityMain.this, ActivityHUB.class);
        // The hub's static list is cleared and its section and link are set before the screen
        // starts, so it loads fresh data for the new link.
        ActivityHUB.hubList.clear();
        ActivityHUB.section = "other";
        ActivityHUB.link = "http://www.tech-portal.example/" + url;
        startActivity(intent);

    }

    /**
     * The position argument is not used. The content fragment opens
     * FragmentNewsContent.lastClickedPage, which is static, and the article, test and TV callbacks
     * do the same.
     */
    @Override
    public void onNewsSelected(int position) {

        FragmentNewsContent newsContentFragment = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);
        newsContentFragment.onClickLand(FragmentNewsContent.lastClickedPage);

    }

    @Override
    public void onArticleSelected(int position) {
        FragmentNewsContent newsContentFragment = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);

        newsContentFragment.onClickLand(FragmentNewsContent.lastClickedPage);

    }

    @Override
    public void onTestSelected(int position) {
        FragmentNewsContent newsContentFragment = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);
        newsContentFragment.onClickLand(FragmentNewsContent.lastClickedPage);
    }

    /**
     * The content fragment may not be in the current layout; if the lookup returns null, the
     * refresh is not passed on.
     */
    @Override
    public void onNewsRefreshed() {

        FragmentNewsContent newsContentFragment = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);

        if (newsContentFragment != null) {
            newsContentFragment.onLoadMore();
        }

    }

    /**
     * The position argument is not read. For the "news" section the pager's current item is saved
     * as lastClickedPage and refreshClicked is set to false; for any other section it is saved as
     * currentPage and refreshClicked is set to true. initFragment then runs.
     */
    @Override
    public void onRefreshTabContent(int position) {

        FragmentNewsContent fragmentNewsContent = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);

        if (tabContent.section.equals("news")) {
            FragmentNewsContent.lastClickedPage = fragmentNewsContent.mPager.getCurrentItem();
            FragmentNewsContent.refreshClicked = false;
        } else {
            FragmentNewsContent.currentPage = fragmentNewsContent.mPager.getCurrentItem();
            FragmentNewsContent.refreshClicked = true;
        }

        fragmentNewsContent.initFragment();

    }

    // Keeps the news list position in sync with the content pager on landscape tablets

    @Override
    public void onPageSelected(int position) {

        // The flags are read from resources again here, because the copies in onCreate are local
        // to that method.
        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        if (!orientationPort && deviceTablet) {
            // Only the news tab follows the content pager: the list scrolls smoothly to the same
            // position.
            if (FragmentNewsList.currentTab.equals("news")) {
                tab0Fragment.smoothChangeListPosition(position);
            }
        }
    }

    @Override
    public void onTVSelected(int position) {
        FragmentNewsContent newsContentFragment = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);
        newsContentFragment.onClickLand(FragmentNewsContent.lastClickedPage);
    }

    /**
     * Passes the tab content's requested position on to the content fragment's pager.
     */
    @Override
    public void ChangeViewPagerPosition(int position) {
        FragmentNewsContent newsContentFragment = (FragmentNewsContent) getSupportFragmentManager().findFragmentById(R.id.fragment_NewsContent);
        newsContentFragment.changePagerPosition(position);
    }

    @Override
    public void setExpanded() {
    }

    /**
     * The four hide methods do the same thing: hiding also disables the button so it cannot be
     * clicked, and showing enables it again.
     */
    @Override
    public void newsHideFAB(boolean hide) {
        if (hide) {
            fab.setEnabled(false);
            fab.hide();
        } else {
            fab.setEnabled(true);
            fab.show();
        }
    }

    @Override
    public void articlesHideFAB(boolean hide) {
        if (hide) {
            fab.setEnabled(false);
            fab.hide();
        } else {
            fab.setEnabled(true);
            fab.show();
        }
    }

    @Override
    public void tvHideFAB(boolean hide) {
        if (hide) {
            fab.setEnabled(false);
            fab.hide();
        } else {
            fab.setEnabled(true);
            fab.show();
        }
    }

    @Override
    public void testsHideFAB(boolean hide) {
        if (hide) {
            fab.setEnabled(false);
            fab.hide();
        } else {
            fab.setEnabled(true);
            fab.show();
        }
    }
}
