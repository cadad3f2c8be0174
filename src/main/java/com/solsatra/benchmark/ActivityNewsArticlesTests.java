/*
 * Shows one linked article as a ViewPager of content fragments, with a comments button, share and
 * refresh menu actions, and a day or night color scheme. onCreate colors the views from
 * ActivityMain.nightMode and the tablet resource flag. It then either starts a parsePages task or
 * sets a one-page adapter at once, depending on checkMultiPage. parsePages downloads
 * LinkContent.link with Jsoup and collects its page-selector options into the static listOfPages.
 * Back on the main thread it installs a linkPagerAdapter sized to that list. The link, title and
 * section come from static fields of LinkContent, so they must be set before this activity starts.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// Aktivnost sa sadrzajem link-a i multi-page funkcijom
public class ActivityNewsArticlesTests extends AppCompatActivity{

    /**
     * Set true in parsePages.onPreExecute and back to false in onCancelled or onPostExecute;
     * refresh reads it so it won't start a second parse while one is running.
     */
    boolean isRefreshing = false; // Provera da li ucitavamo podatke
    CoordinatorLayout rootView;
    FloatingActionButton fab; // FloatingActionButton - ikonica za komentare
    AppBarLayout appBar;
    Toolbar mToolbar;
    ImageView appBarImage;
    ViewPager mPager;
    View underAppBar;
    CardView cardView;

    /**
     * Replaced with a new instance whenever the page count changes, because the adapter's count is
     * fixed when it is built.
     */
    linkPagerAdapter mAdapter;

    /**
     * Static, so every instance of this activity shares it; it is cleared in onCreate and again
     * before each parse, and each entry holds one option's value and text.
     */
    static ArrayList<DataPages> listOfPages = new ArrayList<>();
    /**
     * When false, no page is downloaded and the pager always shows a single page.
     */
    static boolean checkMultiPage = true; // Da li se parsira vise stranica sadrzaja link-a

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_articles_tests);

        mToolbar = (Toolbar) findViewById(R.id.appBar);
        rootView = (CoordinatorLayout) findViewById(R.id.rootView);
        fab = (FloatingActionButton) findViewById(R.id.contentFAB);
        appBarImage = (ImageView) findViewById(R.id.appBar_image);
        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        mPager = (ViewPager) findViewById(R.id.link_ViewPager);
        underAppBar = findViewById(R.id.under_appBar);

        setSupportActionBar(mToolbar); // Postavljanje Android toolbar-a kao ActionBar-a
        // getSupportActionBar is non-null here only because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // ActionBar Home dugme kao back (close)
        // Read from a boolean resource, so the value follows the resource qualifiers of the
        // device.
        boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        if (deviceTablet == true) { // Ukoliko je uredjaj tablet ukloniti senku appBar-a
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Provera API verzije jer ovi pozivi ne postoje na starijima
                appBar.setTargetElevation(0); // SENKA
                appBar.setElevation(0);
            }
        }

        // LinkContent.section must be non-null here, or equals throws.
        if (LinkContent.section.equals("tv")) // Ukoliko je u pitanju video otkloniti comment dugme
            fab.hide();
        else
            fab.show();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityNewsArticlesTests.this, ActivityComments.class);
                // The comments screen gets the link through this static field rather than through
                // an Intent extra, so it is set before startActivity.
                ActivityComments.link = LinkContent.link;
                startActivity(intent);
            }
        });

        // In night mode a tablet's root takes colorText while the pager keeps the night
        // background, so the area around the pager differs from the pager itself.
        if (ActivityMain.nightMode == true) { // Provera ukoliko je dnevni ili nocni mod
            if (deviceTablet == true) { // Pozadina zavisi od toga da li je uredjaj tablet
                rootView.setBackgroundColor(getResources().getColor(R.color.colorText)); // POZADINA
            } else {
                rootView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night)); // POZADINA
            }
            mPager.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night)); // TOOLBAR
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar_white)); // TOOLBAR IMAGE
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            // findViewById returns null when the current layout has no such view, so this view is
            // optional.
            if(underAppBar!=null)
                underAppBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Provera API verzije jer status bar ne postoji na starijima
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night)); // STATUS BAR
            }
        } else {
            if (deviceTablet == true) {
                rootView.setBackgroundColor(getResources().getColor(R.color.colorBackground)); // POZADINA
            } else {
                rootView.setBackgroundColor(getResources().getColor(R.color.colorText_Night)); // POZADINA
            }
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icon_arrow_back)); // Ikonica za nazad
            mPager.setBackgroundColor(getResources().getColor(R.color.colorText_Night));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar)); // TOOLBAR IMAGE
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary)); // TOOLBAR
            if(underAppBar!=null)
                underAppBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Provera API verzije jer status bar ne postoji na starijima
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark)); // STATUS BAR
            }
        }
        // Emptied before deciding the mode, so a single-page start never shows entries left from
        // an earlier article.
        listOfPages.clear();
        if(checkMultiPage==true){
            new parsePages(LinkContent.link).execute();
        }
        else {

            LinkContent.morePages=false;

            // A count of 1 means the pager asks only for position 0.
            mAdapter = new linkPagerAdapter(getSupportFragmentManager(), 1);
            mPager.setAdapter(mAdapter);

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish() closes the screen before the default handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The indexes below assume that menu_content lists share as item 0 and refresh as item 1.
        getMenuInflater().inflate(R.menu.menu_content, menu);

        if (ActivityMain.nightMode == true) { // Provera ukoliko je dnevni ili nocni mod
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.icon_refresh_white)); // Promeniti ikonicu osveziti
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_share_white)); // Promeniti ikonicu deli
        } else {
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.icon_refresh));
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_share));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND); // Akcija za Intent
            shareIntent.setType("text/plain"); // Definisemo sta se ubacuje (u ovom slicaju tekst)
            // The shared text is the title, a newline, the link, a blank line and a fixed tagline.
            shareIntent.putExtra(Intent.EXTRA_TEXT, LinkContent.title + "\n" + LinkContent.link + "\n\nPoslato preko Benchmark Android aplikacije."); // Ubacujemo podatke koji ce se deliti
            startActivity(shareIntent); // Startujemo Intent
            return true;
        }

        else if(id == R.id.action_refresh)
        {
            // A new task is started only when none is running, and the list is left to a running
            // task, which fills it off the main thread.
            if(isRefreshing==false)
                listOfPages.clear();
            if(checkMultiPage==true) { // Ponovno parsiranje stranica ukoliko vec nije u toku
                if(isRefreshing==false)
                    new parsePages(LinkContent.link).execute();
            }

            else{
                // Without multi-page parsing, refresh only rebuilds the one-page adapter and makes
                // no network request.
                LinkContent.morePages=false;
                mAdapter = new linkPagerAdapter(getSupportFragmentManager(), 1);
                mPager.setAdapter(mAdapter);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Klasa koja parsira link i nalazi dostupne stranice
    public class parsePages extends AsyncTask<String, Integer, String>{

        Elements htmlElements;
        Document doc;
        /**
         * The URL given to the constructor; doInBackground ignores its params and fetches this
         * instead.
         */
        String link = "";

        public parsePages(String link)
        {
            this.link=link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the guard is set before any
            // network work begins.
            isRefreshing=true;
            LinkContent.morePages=false;
            listOfPages.clear();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isRefreshing=false;
            // Any exception while showing the Snackbar is logged to Crashlytics and not rethrown.
            try {
                Snackbar.make(rootView, "GREŠKA! Učitavanje nije uspelo.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Pokušaj ponovo", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry creates a new task because an AsyncTask instance can
                                // execute only once; it reads LinkContent.link again rather than
                                // this task's link.
                                new parsePages(LinkContent.link).execute();
                            }
                        }).show();
            }
            catch (Exception e) { Crashlytics.logException(e); }

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // A blocking HTTP GET with a fixed user-agent string; it runs on the background
                // thread.
                doc = Jsoup.connect(link).userAgent("Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0" ).get(); //Konekcija na stranu

                // Each option inside a span with class page-selector counts as one page of the
                // article.
                htmlElements = doc.select("span.page-selector option"); // Selektovanje elemenata sa stranicama

                for (Element elem : htmlElements) //Prebacivanje odabranih delova u listu
                {
                    // The option's value attribute and its visible text become one DataPages
                    // entry, in document order.
                    listOfPages.add(new DataPages(elem.attr("value"), elem.text()));
                }
            } catch (Exception e) {
                // Marking the task cancelled makes AsyncTask call onCancelled instead of
                // onPostExecute, and any pages added before the failure stay in the list.
                cancel(true);
                e.printStackTrace();
            }
            // The result is not read by onPostExecute.
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                boolean destroyed = false;

                // isDestroyed exists only from API 17, so on older versions the activity is
                // treated as not destroyed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    destroyed = isDestroyed();
                }

                if (!destroyed) {
                    // Example: three options give morePages true and a three-page adapter
                    // (positions 0 to 2); no options give morePages false and one page.
                    if (listOfPages.size() > 0) {
                        LinkContent.morePages = true;
                        mAdapter = new linkPagerAdapter(getSupportFragmentManager(), listOfPages.size());
                    } else {
                        LinkContent.morePages = false;
                        mAdapter = new linkPagerAdapter(getSupportFragmentManager(), 1);
                    }
                    mPager.setAdapter(mAdapter);
                }
                // Reset even when the activity was destroyed, so a later refresh is not blocked.
                isRefreshing=false;
            }
            catch (Exception e) { e.printStackTrace(); Crashlytics.logException(e); }
        }
    }

    // Adapter za pagerView, odnosno za smestanje fragmenta sadrzaja na glavnoj aktivnosti
    public class linkPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page count, fixed for the life of this adapter.
         */
        int NumbOfTabs;

        public linkPagerAdapter(FragmentManager fm, int numbOfPages) {
            super(fm);
            this.NumbOfTabs = numbOfPages;
        }

        @Override
        public Fragment getItem(int position) {

            // position runs from 0 to getCount() minus 1; FragmentStatePagerAdapter may call this
            // again for a position whose fragment it released earlier.
            return LinkContent.getInstance(position);

        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }


}
