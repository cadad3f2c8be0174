/*
 * Scrapes the portal's search results page for the static userKeyword and lists them with
 * AdapterSearch. onCreate sets the keyword as the title, applies the day or night colours, wires
 * the row clicks and starts a SearchContent task. The task fetches and parses the page off the
 * main thread, then onPostExecute swaps the results into searchList and shows the no-results text
 * when it is empty. A tap hands the result's link to ActivityNewsArticlesTests through its
 * statics, and a long press shares the title and link as plain text.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Lists the portal's search results for the static userKeyword, which must be set before this
 * activity starts.
 */
public class ActivitySearch extends AppCompatActivity {

    /**
     * Used as the toolbar title in onCreate and read again by each SearchContent run, so a retry
     * searches the current value.
     */
    static String userKeyword = "";

    /**
     * Changed only in onPostExecute, on the main thread, so the adapter never sees it change
     * mid-layout.
     */
    ArrayList<DataNews> searchList = new ArrayList<>();
    AdapterSearch searchAdapter;
    RecyclerView searchRecyclerView;
    Toolbar mToolbar;
    TextView noResultsText;
    CoordinatorLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mToolbar = (Toolbar) findViewById(R.id.search_AppBar);
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        noResultsText = (TextView) findViewById(R.id.search_noResults);
        rootLayout = (CoordinatorLayout) findViewById(R.id.search_rootLayout);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(userKeyword);

        if (ActivityMain.nightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText_Night));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
            noResultsText.setTextColor(getResources().getColor(R.color.colorText_Night));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            noResultsText.setTextColor(getResources().getColor(R.color.colorText));
        }

        // Fetched once and made final so the long-click listener can use it.
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        searchAdapter = new AdapterSearch(searchList, this);
        searchAdapter.setOnItemClickListener(new AdapterSearch.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(ActivitySearch.this, ActivityNewsArticlesTests.class);
                // These statics are set before startActivity because the target reads them when it
                // is created. Every search result is opened as a "news" item, and multi-page
                // checking is always turned on.
                LinkContent.section = "news";
                LinkContent.link = searchList.get(position).getLink();
                ActivityNewsArticlesTests.checkMultiPage = true;
                startActivity(intent);
            }
        });
        searchAdapter.setOnLongClickListener(new AdapterSearch.OnLongClickListener() {
            @Override
            public void onLongClick(View itemView, int position) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the title, a newline, the link, and then a fixed closing
                // line.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, searchList.get(position).title + '\n'
                        + searchList.get(position).link + "\n\nPoslato preko Benchmark Android aplikacije");
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                // A 75 ms vibration confirms the long press.
                vibrator.vibrate(75);
            }
        });

        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setAdapter(searchAdapter);

        // One task per creation; retries start new instances, since an AsyncTask can run only
        // once.
        new SearchContent().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Fetches and parses the results page; a failed fetch cancels the task, and onCancelled offers
     * a retry.
     */
    public class SearchContent extends AsyncTask<Void, Void, ArrayList<DataNews>> {

        @Override
        protected ArrayList<DataNews> doInBackground(Void... params) {
            // Created before the fetch so that a failed or empty page still returns a list,
            // possibly an empty one.
            ArrayList<DataNews> results = new ArrayList<>();
            try {
                // UnsupportedEncodingException from URLEncoder is an IOException, so the catch
                // below covers it as well. The timeout is 10 seconds.
                Document doc = Jsoup
                        .connect("http://www.benchmark.rs/pretraga?q=" + URLEncoder.encode(userKeyword, "UTF-8"))
                        .userAgent("Mozilla")
                        .timeout(10000)
                        .get();

                // Each element carrying both classes is one result. Selectors that match nothing
                // give empty strings, so a missing image, date or count becomes "" rather than an
                // error.
                for (Element element : doc.select("div.article-list-item.h-border-top")) {
                    results.add(new DataNews(element.select("h2 a").attr("href"),
                            element.select("h2 a").text(),
                            element.select("img").attr("src"),
                            element.select("span.category").text(),
                            element.select("span.date").text(),
                            element.select("span.num-comment").text()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Cancelling from inside the task makes AsyncTask call onCancelled instead of
                // onPostExecute, so the current list stays as it is.
                cancel(true);
            }
            return results;
        }

        @Override
        protected void onCancelled() {
            // The indefinite Snackbar stays until the retry is tapped, and the retry runs a fresh
            // task.
            Snackbar.make(rootLayout, "Greška! Proverite internet konekciju.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Pokušaj ponovo", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new SearchContent().execute();
                        }
                    }).show();
        }

        @Override
        protected void onPostExecute(ArrayList<DataNews> results) {
            // Replacing instead of appending keeps a second run from duplicating results.
            searchList.clear();
            searchList.addAll(results);
            searchAdapter.notifyDataSetChanged();
            // The no-results text shows only when the parsed page held no matching items.
            noResultsText.setVisibility(searchList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
