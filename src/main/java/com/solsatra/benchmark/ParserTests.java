/*
 * Downloads one listing page of tests on a background AsyncTask and scrapes seven parallel string
 * lists from its test-cell sections with jsoup. It then appends one DataTests per link to the
 * shared tab2Fragment.testsList. doInBackground first asks checkNet whether any network is
 * connected, and cancels the task if none is. The lists are cleared, filled one CSS selection at a
 * time, and then zipped by index, so their order and counts must line up with the link list.
 * Progress is published with value 1 after each stage, ten times on a full run, and any exception
 * is logged and cancels the task.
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

/**
 * doInBackground is final, so a subclass can only add the UI-thread callbacks of AsyncTask, where
 * these package-private lists can still be read after parsing.
 */
abstract class ParserTests extends AsyncTask<Void, Integer, String>
{

    /**
     * category becomes a path segment of the request; page is a page number as text, and "1" is
     * special-cased into the first page.
     */
    public ParserTests(Context context,String category,String page)
    {
        this.context=context;
        this.category=category;
        this.page=page;
    }
    String category,page,section;
    Document doc;
    Elements htmlElements;
    /**
     * Each list is filled from its own selection, and index i in every list is meant to describe
     * the same test.
     */
    ArrayList<String> parserTitlesList=new ArrayList<>();
    ArrayList<String> parserLinksList=new ArrayList<>();
    ArrayList<String> parserImagesLinksList=new ArrayList<>();
    ArrayList<String> parserTagsList=new ArrayList<>();
    ArrayList<String> parserDatesList=new ArrayList<>();
    ArrayList<String> parserRateList=new ArrayList<>();
    ArrayList<String> parserDescList=new ArrayList<>();
    Context context;

    @Override
    final protected String doInBackground(Void... params)
    {

        int i;

        // Network state is checked once, before the cancellation check, and never rechecked during
        // the download.
        String net=checkNet();
        String address="http://www.benchmark.rs/testovi/";
        // A task cancelled before it starts skips all work and still returns "ok".
        if (!isCancelled())
        {
            if (net.equals("yes"))
            {
                try
                {
                    // Starting from empty lists keeps the index alignment that the final zip
                    // relies on.
                    parserTitlesList.clear();
                    parserRateList.clear();
                    parserDatesList.clear();
                    parserImagesLinksList.clear();
                    parserLinksList.clear();
                    parserTagsList.clear();
                    parserDescList.clear();

                    // For example, category "x" with page "1" requests the listing path ending in
                    // "x/", while page "3" requests the path ending in "x/3".
                    if (page.equals("1"))
                    {
                        page="";
                    }


                    // A timeout after 10000 ms, or any other connection or HTTP failure, is thrown
                    // into the catch below.
                    doc = Jsoup.connect(address+category+"/"+page).userAgent("Mozilla").timeout(10000).get();
                    publishProgress(1);
                    htmlElements = doc.select("section.bench_news_part.test-cell h2");
                    for (Element element : htmlElements)
                    {
                        parserTitlesList.add(element.text());
                    }
                    publishProgress(1);
                    htmlElements.clear();
                    // Every anchor inside a section is taken. jsoup's attr gives an empty string
                    // when href is missing, so each anchor adds exactly one entry.
                    htmlElements = doc.select("section.bench_news_part.test-cell a");
                    for (Element element : htmlElements)
                    {
                        parserLinksList.add(element.attr("href"));
                    }
                    publishProgress(1);
                    // Removing while advancing drops every other link
                    for (i = 0; i < parserLinksList.size();i++)
                    {
                        // Traced on [a, b, c, d]: i=0 removes a, giving [b, c, d]; i=1 removes c,
                        // giving [b, d]; i=2 ends the loop, so b and d remain.
                        parserLinksList.remove(i);
                    }
                    publishProgress(1);
                    htmlElements.clear();

                    htmlElements = doc.select("section.bench_news_part.test-cell div.test-image img");
                    for (Element element : htmlElements)
                    {
                        parserImagesLinksList.add(element.attr("src"));
                    }
                    publishProgress(1);
                    htmlElements.clear();

                    // Every category span in the comma group is matched only inside test-cell
                    // sections.
                    htmlElements = doc.select("section.bench_news_part.test-cell").select("span.category.Mobile, span.category.Hardver, span.category.Softver, span.category.Multimedija, span.category.BiznisIT, span.category.Games, span.category.InfoPage");
                    for (Element element : htmlElements)
                    {
                        parserTagsList.add(element.text());
                    }
                    publishProgress(1);
                    htmlElements.clear();

                    htmlElements = doc.select("section.bench_news_part.test-cell span.date");
                    for (Element element : htmlElements)
                    {
                        parserDatesList.add(element.text());
                    }
                    publishProgress(1);
                    htmlElements.clear();

                    htmlElements = doc.select("section.bench_news_part.test-cell span.productRate");
                    for (Element element : htmlElements)
                    {
                        parserRateList.add(element.text());
                    }
                    publishProgress(1);
                    htmlElements.clear();

                    htmlElements = doc.select("section.bench_news_part.test-cell div.test-desc");
                    for (Element element : htmlElements)
                    {
                        parserDescList.add(element.text());
                    }
                    publishProgress(1);
                    htmlElements.clear();



                    // Keeps the first 10 characters of each date. A date shorter than 10
                    // characters throws StringIndexOutOfBoundsException into the catch below,
                    // which cancels the task.
                    for (i=0;i<parserDatesList.size();i++)
                    {
                        String tempDate;
                        // For example, a date of 15 characters keeps its first 10.
                        tempDate=parserDatesList.get(i).substring(0,10);
                        // Removing and re-inserting at the same index replaces the entry in place,
                        // so the size and the loop bound stay unchanged.
                        parserDatesList.remove(i);
                        parserDatesList.add(i,tempDate);
                    }

                    // The lists are read by shared index and bounded only by the link count. Every
                    // other list needs at least as many entries as the links, or get(i) throws into
                    // the catch before anything reaches testsList.
                    ArrayList<DataTests> items=new ArrayList<>();
                    // Only as many entries are built as there are links; surplus titles, images,
                    // tags, dates, rates or descriptions are ignored.
                    for (i = 0; i < parserLinksList.size(); i++)
                    {

                        items.add(new DataTests(parserLinksList.get(i),
                                parserTitlesList.get(i),
                                parserImagesLinksList.get(i),
                                parserTagsList.get(i),
                                parserDatesList.get(i),
                                parserRateList.get(i),
                                parserDescList.get(i)

                        ));

                    }
                    // The shared list is appended to and not cleared, so successive pages
                    // accumulate in it.
                    tab2Fragment.testsList.addAll(items);
                    publishProgress(1);


                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("ParserTests IO_Error", "error");
                    // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                    // the result below is not delivered through onPostExecute.
                    cancel(true);
                }
            } else if (net.equals("no"))
            {
                cancel(true);
            }
        }
        // The same value comes back on every path; success or failure shows only through
        // cancellation.
        return "ok";
    }

    /**
     * Reports "yes" as soon as any network reported by getAllNetworkInfo is CONNECTED. It reports
     * "no" when the service is missing, the array is null or empty, or no network is connected.
     */
    public String checkNet()
    {
        String temp = "no";
        ConnectivityManager konekcija = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (konekcija == null)
        {
            temp = "no";
        } else
        {
            NetworkInfo[] info = konekcija.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        temp = "yes";
                        return "yes";
                    } else temp = "no";
                }
            }
        }
        return temp;
    }

}
