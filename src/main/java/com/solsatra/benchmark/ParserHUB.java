/*
 * Downloads one page of a listing with Jsoup off the main thread and scrapes titles, links,
 * category tags, comment counts and image URLs into parallel lists. It appends them as DataNews
 * items to ActivityHUB.hubList. The section "hub" reads the trending-list blocks; any other
 * section reads the article-list blocks and pads missing tags and images with empty strings. The
 * page title goes to ActivityHUB.title before any parsing. No network or any exception cancels the
 * task, so AsyncTask calls onCancelled instead of onPostExecute; the class is abstract and leaves
 * those callbacks to subclasses.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

abstract class ParserHUB extends AsyncTask<String, Integer, String> {

    /**
     * link is extended in place with "/" and page unless page is "1".
     */
    String section, page, link;
    Context context;

    Document doc;
    Elements htmlElements;

    ArrayList<String> parserTitlesList = new ArrayList<>(), parserLinksList = new ArrayList<>(),
            parserImagesLinksList = new ArrayList<>(), parserTagsList = new ArrayList<>(),
            parserCommentCountList = new ArrayList<>();

    public ParserHUB(Context context, String link, String page, String section) {

        this.context = context;
        this.link = link;
        this.page = page;
        this.section = section;
    }


    @Override
    protected String doInBackground(String... params) {

        String net = checkNet();

        // A task already cancelled before this point skips the download entirely.
        if (!isCancelled()) {
            if (net.equals("yes")) {

                try {
                    // Cleared first so each run starts with empty lists that stay aligned by
                    // index.
                    parserTitlesList.clear();
                    parserCommentCountList.clear();
                    parserImagesLinksList.clear();
                    parserLinksList.clear();
                    parserTagsList.clear();

                    if (!page.equals("1"))
                        link = link + "/" + page;
                    // Blocks for at most 10 seconds; network and HTTP errors land in the catch
                    // below.
                    doc = Jsoup.
                            connect(link)
                            .userAgent("Mozilla")
                            .timeout(10000)
                            .get();

                    ActivityHUB.title = doc.title();
                    if (section.equals("hub")) {

                        // Title and link come from the same anchor, so these two lists grow
                        // together and stay equal in length.
                        htmlElements = doc.select("div.details-wrap div.trending-list-content h2 a");
                        for (Element element : htmlElements) {
                            parserTitlesList.add(element.text());
                            parserLinksList.add(element.attr("href"));
                        }

                        // Every span.category selector in the group is scoped to the trending list
                        // items in div.details-wrap.
                        htmlElements = doc.select("div.details-wrap div.article-list-item.trending-list").select("span.category.Mobile, span.category.Hardver, span.category.Softver, span.category.Multimedija, span.category.BiznisIT, span.category.Games, span.category.InfoPage");
                        for (Element element : htmlElements)
                            parserTagsList.add(element.text());

                        // Comment counts are not padded, so a page with fewer counts than titles
                        // makes the item loop throw.
                        htmlElements = doc.select("div.details-wrap div.article-list-item.trending-list span.num-comment.orangeBck");
                        for (Element element : htmlElements)
                            parserCommentCountList.add(element.text());

                        htmlElements = doc.select("div.details-wrap div.trending-list-image-holder img");
                        for (Element element : htmlElements) {
                            parserImagesLinksList.add(element.attr("src"));
                        }

                    } else {

                        htmlElements = doc.select("div.article-list-item.h-border-top h2 a");
                        for (Element element : htmlElements) {
                            parserTitlesList.add(element.text());
                            parserLinksList.add(element.attr("href"));
                        }


                        htmlElements = doc.select("div.article-list-item.h-border-top > span.category , div.article-list-item-content > span.category");
                        for (Element element : htmlElements)
                            parserTagsList.add(element.text());
                        // Pads tags up to the title count. With 10 titles and 7 tags, indexes 7 to
                        // 9 get "". Tags beyond the title count are left as they are.
                        for (int i = parserTagsList.size(); i < parserTitlesList.size(); i++)
                            parserTagsList.add(i, "");

                        htmlElements = doc.select("div.article-list-item.h-border-top span.num-comment.orangeBck");
                        for (Element element : htmlElements) {
                            parserCommentCountList.add(element.text());

                        }

                        htmlElements = doc.select("div.article-list-image-holder img , div.article-list-image-holder-left img , img.vendor-image-double");
                        for (Element element : htmlElements)
                            parserImagesLinksList.add(element.attr("src"));

                        for (int i = parserImagesLinksList.size(); i < parserTitlesList.size(); i++)
                            parserImagesLinksList.add(i, "");
                    }

                    // Drops the first 8 characters of any tag containing "vesti". Such a tag
                    // shorter than 8 characters throws, and the catch turns that into a cancel.
                    for (int i = 0; i < parserTagsList.size(); i++) {
                        if (parserTagsList.get(i).contains("vesti")) {
                            String temp = parserTagsList.get(i).substring(8, parserTagsList.get(i).length());
                            parserTagsList.remove(i);
                            parserTagsList.add(i, temp);
                        }
                    }

                    // The lists are paired by index. Any list shorter than the titles throws here,
                    // before anything reaches hubList, so a failed page adds nothing.
                    ArrayList<DataNews> items = new ArrayList<>();
                    for (int i = 0; i < parserTitlesList.size(); i++) {
                        items.add(new DataNews(parserLinksList.get(i), parserTitlesList.get(i), parserImagesLinksList.get(i), parserTagsList.get(i), "", parserCommentCountList.get(i)));
                    }
                    // Only a fully built batch is added, after every list has been read.
                    ActivityHUB.hubList.addAll(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Calling cancel(true) from inside doInBackground marks the task cancelled, so
                    // its result goes to onCancelled.
                    cancel(true);
                }
            } else
                cancel(true);
        }

        // Returned on every path; it reaches onPostExecute only when the task was not cancelled.
        return "ok";
    }

    /**
     * Returns "yes" as soon as any network reports CONNECTED. It returns "no" when there is no
     * ConnectivityManager, no network list or no connected network.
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
