/*
 * Downloads one page of the news or articles listing with Jsoup and scrapes titles, links, images,
 * tags, dates and comment counts into parallel lists. It appends DataNews items to
 * tab0Fragment.newsList when section is "vesti", or to tab1Fragment.articlesList otherwise. The
 * URL is the base address followed by category, section and page, with page "1" sent as an empty
 * segment. Each step calls publishProgress(1), ten times on a full pass, so a subclass can advance
 * a progress display. An exception starts another attempt through a recursive call counted in
 * counter; missing network cancels without a retry.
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

abstract class ParserNewsArticles extends AsyncTask<Void, Integer, String> {

    /**
     * Attempts made by this task; incremented at each try and set back to 0 when the task gives
     * up.
     */
    int counter = 0;
    String page, category, section;
    Context context;

    Document doc;
    Elements htmlElements;

    ArrayList<String> parserTitlesList = new ArrayList<>(), parserLinksList = new ArrayList<>();
    ArrayList<String> parserImagesLinksList = new ArrayList<>(), parserTagsList = new ArrayList<>();
    ArrayList<String> parserDatesList = new ArrayList<>(), parserCommentsCountList = new ArrayList<>();

    public ParserNewsArticles(Context context, String category, String section, String page) {
        this.context = context;
        this.category = category;
        this.page = page;
        this.section = section;
    }

    @Override
    protected final String doInBackground(Void... params) {

        // Checked once per attempt, since each retry re-enters doInBackground.
        String net = checkNet();
        String address = "http://www.benchmark.rs/";

        if (!isCancelled()) {
            if (net.equals("yes")) {

                try {
                    counter++;
                    parserTitlesList.clear();
                    parserCommentsCountList.clear();
                    parserDatesList.clear();
                    parserImagesLinksList.clear();
                    parserLinksList.clear();
                    parserTagsList.clear();

                    // page is overwritten with "", so a retry builds the same URL. For category
                    // "c", section "vesti" and page "2", the path ends in "c/vesti/2".
                    if (page.equals("1"))
                        page = "";

                    doc = Jsoup.
                            connect(address + category + "/" + section + "/" + page)
                            .userAgent("Mozilla/5.0 (Android; Mobile; rv:13.0) Gecko/13.0 Firefox/13.0")
                            .timeout(10000)
                            .get();

                    publishProgress(1);
                    // Only the first selector in the group is limited to div.bech_content_wrap.
                    // Blocks of class main-news, sub-main-news and news-list-item match anywhere,
                    // and each h2 inside one gives a title.
                    htmlElements = doc.select("div.bech_content_wrap div.main-news, div.sub-main-news, div.news-list-item").select("h2");
                    for (Element element : htmlElements)
                        parserTitlesList.add(element.text());

                    publishProgress(1);
                    htmlElements.clear();
                    // Every anchor in those blocks adds a link, and the link count later sets how
                    // many items are built.
                    htmlElements = doc.select("div.bech_content_wrap div.main-news, div.sub-main-news, div.news-list-item").select("a");
                    for (Element element : htmlElements) {
                        parserLinksList.add(element.attr("href"));
                    }

                    publishProgress(1);
                    htmlElements.clear();
                    // The loop breaks after one element, so only the first image's src is kept.
                    htmlElements = doc.select("div.bech_content_wrap img");
                    for (Element element : htmlElements) {
                        parserImagesLinksList.add(element.attr("src"));
                        break;
                    }

                    publishProgress(1);
                    // Then every image's data-src is appended, the first image's included.
                    htmlElements = doc.select("div.bech_content_wrap img");
                    for (Element element : htmlElements) {
                        parserImagesLinksList.add(element.attr("data-src"));
                    }

                    publishProgress(1);
                    // Removes index 1, the first image's data-src. With three images, the list
                    // becomes the src of image 1 followed by the data-src of images 2 and 3. Fewer
                    // than two images makes this throw and retry.
                    parserImagesLinksList.remove(1);
                    htmlElements.clear();
                    htmlElements = doc.select("div.bech_content_wrap").select("span.news-ct:not(span.news-list-com), span.news-category.Mobile, span.news-category.Hardver, span.news-category.Softver, span.news-category.Multimedija, span.news-category.BiznisIT, span.news-category.Games, span.news-category.InfoPage");
                    for (Element element : htmlElements)
                        parserTagsList.add(element.text());

                    publishProgress(1);
                    // Replace digits in tags with spaces and trim
                    for (int i = 0; i < parserTagsList.size(); i++) {
                        String tempTag = parserTagsList.get(i);
                        // replace swaps every copy of that digit, so "12 Mobile" becomes "
                        // Mobile" and, after trim, "Mobile".
                        for (int a = 0; a < tempTag.length(); a++) {
                            char tempTagChar = tempTag.charAt(a);
                            if (Character.isDigit(tempTagChar))
                                tempTag = tempTag.replace(tempTagChar, ' ');
                        }
                        tempTag = tempTag.trim();
                        // Removing and re-adding at the same index keeps tags aligned with titles.
                        parserTagsList.remove(i);
                        parserTagsList.add(i, tempTag);
                    }

                    publishProgress(1);
                    htmlElements.clear();
                    // Dates come from article-list-item blocks, a different container from the
                    // other lists.
                    htmlElements = doc.select("div.article-list-item.h-border-top span.date");
                    for (Element element : htmlElements)
                        parserDatesList.add(element.text());

                    publishProgress(1);
                    htmlElements.clear();
                    htmlElements = doc.select("div.bech_content_wrap div.news-comment-num , span.news-list-com");
                    for (Element element : htmlElements) {
                        parserCommentsCountList.add(element.text());
                    }
                    htmlElements.clear();

                    publishProgress(1);
                    for (int i = 0; i < parserDatesList.size(); i++) {
                        String tempDate = parserDatesList.get(i);

                        // Keeps the first 10 characters; shorter date text throws and triggers a
                        // retry.
                        tempDate = tempDate.substring(0, 10);
                        parserDatesList.remove(i);
                        parserDatesList.add(i, tempDate);
                    }

                    htmlElements.clear();
                    ArrayList<DataNews> items = new ArrayList<>();
                    if (section.equals("vesti")) {

                        for (int i = 0; i < parserTagsList.size(); i++) {
                            // News tags lose their first 8 characters; a tag shorter than that
                            // throws and triggers a retry.
                            String tag = parserTagsList.get(i).substring(8, parserTagsList.get(i).length());
                            parserTagsList.remove(i);
                            parserTagsList.add(i, tag);
                        }
                        // Runs over the link count, so titles, images, tags and comment counts
                        // must each hold at least that many entries, or the page adds nothing.
                        for (int i = 0; i < parserLinksList.size(); i++)
                            items.add(new DataNews(parserLinksList.get(i), parserTitlesList.get(i), parserImagesLinksList.get(i), parserTagsList.get(i), "", parserCommentsCountList.get(i)));
                        // Appended only after every item was built.
                        tab0Fragment.newsList.addAll(items);
                    } else {

                        for (int i = 0; i < parserTagsList.size(); i++) {
                            // Tags of other sections lose their first 9 characters, with the same
                            // throw on shorter text.
                            String tag = parserTagsList.get(i).substring(9, parserTagsList.get(i).length());
                            parserTagsList.remove(i);
                            parserTagsList.add(i, tag);
                        }
                        for (int i = 0; i < parserLinksList.size(); i++)
                            items.add(new DataNews(parserLinksList.get(i), parserTitlesList.get(i), parserImagesLinksList.get(i), parserTagsList.get(i), "", parserCommentsCountList.get(i)));
                        tab1Fragment.articlesList.addAll(items);
                    }
                    publishProgress(1);
                } catch (Exception e) {
                    // Retry up to three times before giving up
                    if (counter < 4) {
                        // The retry is a recursive call on the same thread. It clears the lists
                        // again; a failed attempt added nothing to the shared list, so a retry adds
                        // no duplicates. Attempts 1 to 3 retry, and a failure on the fourth cancels.
                        doInBackground(params);
                        // Runs after the nested attempt returns, so nested failures are logged
                        // innermost first.
                        e.printStackTrace();
                        Log.e("ParserNews IO_Error", "");
                    } else {
                        cancel(true);
                        // Once this frame returns, each outer attempt that was waiting on it logs
                        // its own failure as it unwinds.
                        counter = 0;
                    }
                }
            } else if (net.equals("no")) {
                cancel(true);
                Log.e("ParserNews", "No internet conection!");
            }
        }

        return "ok";
    }

    /**
     * Returns "yes" when any network reports CONNECTED. Otherwise it returns "no", including when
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
