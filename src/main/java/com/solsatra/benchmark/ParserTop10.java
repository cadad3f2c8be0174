/*
 * Fetches one top-10 page, given in full by url, on a background AsyncTask, and scrapes titles,
 * links, images, descriptions and rates from its top10-item blocks with jsoup. It then appends one
 * DataTests per link to one of two shared lists on top10Fragment. The tab value given at
 * construction picks the list: 0 fills top10List_1, and any other value fills top10List_2.
 * checkNet runs first, and the task cancels itself when no network is connected. Unlike the tests
 * parser, no progress is published, and tag and date are always left empty.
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

abstract class ParserTop10 extends AsyncTask<Void, Integer, String>
{

    /**
     * tab selects the destination list later on, and url is fetched exactly as passed.
     */
    public ParserTop10(Context context,String url,int tab)
    {
        this.context=context;
        this.url=url;
        this.tab=tab;
    }
    /**
     * The default 0 is always overwritten by the constructor.
     */
    int tab=0;
    String url,page,section;
    Document doc;
    Elements htmlElements;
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
        String net=checkNet();
        // checkNet returns only "yes" or "no", so this branch and the cancelling one below cover
        // every outcome.
        if (net.equals("yes"))
        {
            try
            {
                // Starting from empty lists keeps index i pointing at the same item in every list.
                parserTitlesList.clear();
                parserRateList.clear();
                parserDatesList.clear();
                parserImagesLinksList.clear();
                parserLinksList.clear();
                parserTagsList.clear();
                parserDescList.clear();

                // The url is used as given, with no paging. The 10000 ms timeout failure goes to
                // the catch below.
                doc = Jsoup.connect(url).userAgent("Mozilla").timeout(10000).get();
                // Titles are collected from every h2 inside an item, separately from the per-item
                // loop below, so an item with two h2 headings shifts every later title by one
                // index.
                htmlElements = doc.select("div.article-list-item.h-border-top.top10-item h2");
                for (Element element : htmlElements)
                {
                    parserTitlesList.add(element.text());
                }
                htmlElements.clear();

                // Links, images and descriptions are read per item block, which keeps these three
                // lists aligned with one another.
                htmlElements = doc.select("div.article-list-item.h-border-top.top10-item");
                for (Element element : htmlElements)
                {
                    // toString yields the outer HTML of every p in the item joined together, not
                    // their text, so a description carries markup such as "<p>…</p>". An item with
                    // no p gives an empty string.
                    String p=element.select("p").toString();
                    // jsoup's Elements.attr returns the value from the first matching element that
                    // has the attribute, or an empty string, so each item adds one link and one
                    // image.
                    String link=element.select("a").attr("href");
                    String img=element.select("img").attr("src");
                    if (link != null)
                    {
                        parserLinksList.add(link);
                    }
                    if (img != null)
                    {
                        parserImagesLinksList.add(img);
                    }
                    if (p != null)
                    {

                        parserDescList.add(p);
                    }
                    else
                    {
                        parserDescList.add("...");
                    }
                }
                htmlElements.clear();

                // Rates, like titles, are selected separately from the items. They need at least
                // as many entries as the links, or get(i) throws into the catch below before
                // anything reaches the shared list.
                htmlElements = doc.select("div.article-list-item.h-border-top.top10-item div.product-rate");
                for (Element element : htmlElements)
                {
                    parserRateList.add(element.text());
                }
                htmlElements.clear();

                ArrayList<DataTests> items=new ArrayList<>();
                // tab 0 goes to top10List_1; every other value, including negatives, goes to
                // top10List_2.
                if (tab == 0)
                {
                    for (i = 0; i < parserLinksList.size(); i++)
                    {
                        // When descriptions line up one-to-one with links, each entry gets its own
                        // description; otherwise the entry's description is left empty.
                        if (parserLinksList.size() == parserDescList.size())
                        {

                            // Tag and date are always blank for top-10 entries.
                            items.add(new DataTests(parserLinksList.get(i),
                                    parserTitlesList.get(i),
                                    parserImagesLinksList.get(i),
                                    "",//tag and date are empty
                                    "",
                                    parserRateList.get(i),
                                    parserDescList.get(i)
                            ));
                        } else
                        {

                            items.add(new DataTests(parserLinksList.get(i),
                                    parserTitlesList.get(i),
                                    parserImagesLinksList.get(i),
                                    "",//tag and date are empty
                                    "",
                                    parserRateList.get(i),
                                    ""
                            ));
                        }
                    }
                    // Entries are appended without clearing the list.
                    top10Fragment.top10List_1.addAll(items);
                }
                else
                {
                    // Same construction as the tab 0 branch; only the destination list differs,
                    // and it is likewise appended to without clearing.
                    for (i = 0; i < parserLinksList.size(); i++)
                    {
                        if (parserLinksList.size() == parserDescList.size())
                        {
                            items.add(new DataTests(parserLinksList.get(i),
                                    parserTitlesList.get(i),
                                    parserImagesLinksList.get(i),
                                    "",//tag and date are empty
                                    "",
                                    parserRateList.get(i),
                                    parserDescList.get(i)
                            ));
                        } else
                        {
                            items.add(new DataTests(parserLinksList.get(i),
                                    parserTitlesList.get(i),
                                    parserImagesLinksList.get(i),
                                    "",//tag and date are empty
                                    "",
                                    parserRateList.get(i),
                                    ""
                            ));
                        }
                    }
                    top10Fragment.top10List_2.addAll(items);
                }



            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e("ParserTop10 IO_Error", "error");
                // Cancelling routes AsyncTask to onCancelled instead of onPostExecute.
                cancel(true);
            }
        } else if (net.equals("no"))
        {
            // Without a connected network, nothing is fetched and no list is touched.
            cancel(true);
        }
        // The result is "ok" on every path, so callers must tell failure apart through
        // cancellation.
        return "ok";
    }

    /**
     * Scans getAllNetworkInfo and returns "yes" at the first CONNECTED network. A missing service,
     * a null or empty array, or no connected network all give "no".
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
