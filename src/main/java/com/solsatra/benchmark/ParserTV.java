/*
 * Downloads one page of the video listing with Jsoup. It reads titles, links, thumbnail data-src
 * values and publish dates from the list items of the active youtube-videos block. It then appends
 * them as DataTV items to tab3Fragment.tvList. Page "1" is sent as an empty path segment. There is
 * no retry: missing network or any exception cancels the task, so AsyncTask calls onCancelled
 * instead of onPostExecute.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

abstract class ParserTV extends AsyncTask<Void, Integer, String> {

    /**
     * Overwritten with "" in doInBackground when it is "1".
     */
    String page;
    Context context;

    Document doc;
    Elements htmlElements;

    ArrayList<String> parserTitlesList = new ArrayList<>(), parserLinksList = new ArrayList<>(), parserImagesLinksList = new ArrayList<>(), parserDatesList = new ArrayList<>();

    public ParserTV(Context context, String page) {
        this.context = context;
        this.page = page;
    }

    @Override
    protected final String doInBackground(Void... params) {

        String net = checkNet();
        // The request goes to this base, then a slash and page; page "3" adds "/3", and page "1"
        // leaves a trailing slash.
        String address = "http://www.benchmark.rs/tv/lista";

        if (!isCancelled()) {
            if (net.equals("yes")) {

                try {
                    // Cleared so each run fills empty lists that stay aligned by index.
                    parserTitlesList.clear();
                    parserDatesList.clear();
                    parserImagesLinksList.clear();
                    parserLinksList.clear();

                    if (page.equals("1"))
                        page = "";

                    doc = Jsoup.
                            connect(address + "/" + page)
                            .userAgent("Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
                            .timeout(10000)
                            .get();

                    htmlElements = doc.select("div.youtube-videos.active li h2");
                    for (Element element : htmlElements)
                        parserTitlesList.add(element.text());

                    htmlElements.clear();
                    // Every anchor in a list item adds a link, and the link count later sets how
                    // many items are built.
                    htmlElements = doc.select("div.youtube-videos.active li a");
                    for (Element element : htmlElements) {
                        parserLinksList.add(element.attr("href"));
                    }

                    htmlElements.clear();
                    htmlElements = doc.select("div.youtube-videos.active li img");
                    for (Element element : htmlElements) {
                        // Reads data-src rather than src for each thumbnail.
                        parserImagesLinksList.add(element.attr("data-src"));
                    }

                    htmlElements.clear();
                    htmlElements = doc.select("div.youtube-videos.active li span.objavljeno");
                    for (Element element : htmlElements)
                        parserDatesList.add(element.text());
                    htmlElements.clear();


                    for (int i = 0; i < parserDatesList.size(); i++) {
                        // Keeps characters 11 through 21. Shorter text throws
                        // StringIndexOutOfBoundsException into the catch, which cancels the task.
                        String tempDate = parserDatesList.get(i).substring(11, 22);
                        // Replacing at the same index keeps dates aligned with links and titles.
                        parserDatesList.remove(i);
                        parserDatesList.add(i, tempDate);
                    }

                    // Runs over the link count; a shorter title, image or date list throws an
                    // index error into the catch before anything reaches tvList.
                    ArrayList<DataTV> items = new ArrayList<>();
                    for (int i = 0; i < parserLinksList.size(); i++)
                        items.add(new DataTV(parserLinksList.get(i), parserTitlesList.get(i), parserImagesLinksList.get(i), parserDatesList.get(i)));
                    // Appended only once every item was built.
                    tab3Fragment.tvList.addAll(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ParserTests IO_Error", "error");
                    // Logs and cancels; nothing was added to tvList.
                    cancel(true);
                }
            } else if (net.equals("no"))
                cancel(true);
        }

        return "ok";
    }

    /**
     * Returns "yes" once any network reports CONNECTED. Otherwise it returns "no", including when
     * the service or its network list is null.
     */
    public String checkNet() {

        String state = "no";
        ConnectivityManager konekcija = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (konekcija == null) {
            return "no";
        } else {
            NetworkInfo[] informacije = konekcija.getAllNetworkInfo();
            if (informacije != null)
                for (int i = 0; i < informacije.length; i++)
                    if (informacije[i].getState() == NetworkInfo.State.CONNECTED) {
                        return "yes";
                    }
        }

        return state;
    }
}
