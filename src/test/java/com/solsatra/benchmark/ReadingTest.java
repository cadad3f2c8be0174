/*
 * Robolectric tests of the reading screens: the content pager that ActivityContent opens on a
 * tapped news item, the link pager of ActivityNewsArticlesTests, and the two-pane main screen on a
 * landscape tablet. Each test sets static fields that these screens read on setup, such as
 * tabContent.section, FragmentNewsContent.lastClickedPage and LinkContent's fields, before
 * building the activity. Afterwards it checks the statics a tap writes (ActivityHUB.link,
 * ActivityImage.imageLink, ActivityComments.link) and the intent the tap starts. loadNews fills
 * tab0Fragment.newsList, which the pagers page through; shown waits for the current page to have a
 * loaded body, and body and tapLink read and drive that page's WebView.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingTest extends AppTest {

    /**
     * SITE prefixes every in-site URL below; ARTICLE is the item openLink opens, so it is also the
     * URL expected in that screen's share text and comments link.
     */
    static final String SITE = "http://www.benchmark.rs/";
    static final String ARTICLE = SITE + "artikal/19-kako-odabrati-napajanje-za-racunar";

    // page 1 of the news, as ActivityStart loads it before the lists open
    static void loadNews() {
        // The empty braces make an anonymous subclass; execute returns the same task, which the
        // wait below polls for FINISHED.
        AsyncTask<Void, Integer, String> load = new ParserNewsArticles(RuntimeEnvironment.getApplication(), "", "vesti", "1") {
        }.execute();
        // Finishing alone is not enough: the wait also needs more than three items, since callers
        // index items 1 and 2 straight away.
        waitFor("page 1 of the news", () -> load.getStatus() == AsyncTask.Status.FINISHED && tab0Fragment.newsList.size() > 3);
    }

    // the pager page on screen, once its body is loaded
    static <T extends Fragment> T shown(FragmentActivity a, ViewPager pager, Class<T> type) {
        // A one-element array lets the polled lambda hand the found page out, as a lambda can only
        // capture effectively final locals.
        Object[] found = new Object[1];
        waitFor("the shown page", () -> {
            // Added top-level fragments that are not of the wanted type are searched through their
            // child fragments, so pages nested under a host are found; any other fragment is
            // checked itself. A match must also carry a "position" argument equal to the pager's
            // current item, since neighbouring pages stay alive, and must already have a body; a
            // later match overwrites an earlier one.
            for (Fragment host : a.getSupportFragmentManager().getFragments())
                for (Fragment f : host.isAdded() && !type.isInstance(host) ? host.getChildFragmentManager().getFragments() : Arrays.asList(host))
                    if (type.isInstance(f) && f.getArguments().getInt("position") == pager.getCurrentItem() && body(f) != null) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** What the page's WebView shows of its loaded data: plain data is a data: URL, so a '#' in it starts the fragment. */
    static String body(Fragment page) {
        // Returning null before the view exists or before anything was loaded keeps shown's wait
        // going instead of failing it.
        if (page.getView() == null) return null;
        // The shadow records only the last loadData call, so a page loaded some other way reads as
        // null here.
        ShadowWebView.LoadData data = shadowOf((WebView) page.getView().findViewById(R.id.content_webView)).getLastLoadData();
        if (data == null) return null;
        // Base64 data is decoded with the MIME decoder, which skips line breaks in the encoded
        // text, and read as UTF-8; other data keeps only what precedes its first '#', so
        // "<p>a</p>#x" gives "<p>a</p>".
        return data.encoding.equals("base64") ? new String(Base64.getMimeDecoder().decode(data.data), StandardCharsets.UTF_8) : data.data.split("#")[0];
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * The item is found in the given toolbar's menu and passed straight to onOptionsItemSelected;
     * the result is whatever next() yields afterwards.
     */
    static Intent menu(FragmentActivity a, int toolbar, int item) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(toolbar)).getMenu().findItem(item));
        return next();
    }

    // a tap on a link in the page's body: the touch, then the WebViewClient's routing
    static Intent tapLink(Fragment page, String url) {
        WebView web = page.getView().findViewById(R.id.content_webView);
        // A down event reaches the WebView before the client is asked to route the URL, in the
        // order a real tap gives them.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The client must return true, taking the URL over instead of letting the WebView load it;
        // the URL is the failure message.
        assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // May be null when the client handles the URL without starting a screen, as the tap on
        // another loaded item shows.
        return next();
    }

    static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * The section and URL are checked on ActivityHUB's static fields, which the routing sets, not
     * on the intent.
     */
    static void assertHub(String section, String url, Intent started) {
        assertOpens(ActivityHUB.class, started);
        assertEquals(section, ActivityHUB.section);
        assertEquals(url, ActivityHUB.link);
    }

    /**
     * The news list is filled first because the pager is built from it; every static is set before
     * buildActivity, since setup runs onCreate, and lastClickedPage selects the item shown first.
     */
    static ActivityContent openContent(int i) {
        loadNews();
        tabContent.section = "news";
        FragmentNewsContent.lastClickedPage = i;
        ActivityNewsArticlesTests.checkMultiPage = true;
        return Robolectric.buildActivity(ActivityContent.class).setup().get();
    }

    @Test
    public void contentShowsTheTappedNewsItem() {
        ActivityContent a = openContent(1);
        DataNews item = tab0Fragment.newsList.get(1);
        ViewPager pager = a.findViewById(R.id.content_viewPager);
        tabContent page = shown(a, pager, tabContent.class);
        // One pager page per loaded news item.
        assertEquals(tab0Fragment.newsList.size(), pager.getAdapter().getCount());
        assertEquals(item.title, text(page, R.id.content_mainTitle));
        assertEquals("Hardver", text(page, R.id.content_mainTag));
        assertEquals(item.commentCount, text(page, R.id.content_mainCommentCount));
        assertTrue(body(page).contains("Novo kućište ima staklenu stranicu"));

        // The share text is the title, the link, a blank line and a fixed signature line.
        assertEquals(item.title + "\n" + item.link + "\n\nPoslato preko Benchmark Android aplikacije.",
                menu(a, R.id.content_AppBar, R.id.action_share).getStringExtra(Intent.EXTRA_TEXT));
        // Refresh is detected by adapter identity: the wait ends only when a new adapter object
        // replaces this one.
        Object before = pager.getAdapter();
        menu(a, R.id.content_AppBar, R.id.action_refresh);
        waitFor("the reloaded content", () -> pager.getAdapter() != before);
        tabContent reloaded = shown(a, pager, tabContent.class);
        // A different fragment instance proves the page was rebuilt, not just redrawn.
        assertNotSame(page, reloaded);
        assertEquals(item.title, text(reloaded, R.id.content_mainTitle));

        reloaded.getView().findViewById(R.id.content_mainImage).performClick();
        assertOpens(ActivityImage.class, next());
        assertEquals(item.imageLink, ActivityImage.imageLink);
        a.findViewById(R.id.contentFAB).performClick();
        assertOpens(ActivityComments.class, next());
        assertEquals(item.link, ActivityComments.link);
    }

    @Test
    public void contentLinksOpenTheirScreens() {
        ActivityContent a = openContent(1);
        ViewPager pager = a.findViewById(R.id.content_viewPager);
        tabContent page = shown(a, pager, tabContent.class);
        String article = SITE + "vesti/8-acer-predstavio-nove-predator-monitore", image = "http://img.benchmark.rs/galerija/2-1.png";
        String outside = "http://www.example.org/izvor/2";
        // Each URL tapped below is first checked to occur as an href in the loaded body, so the
        // taps use links the page really holds.
        for (String url : Arrays.asList(article, SITE + "aktuelno", SITE + "tag/kucista", image, SITE + "cooler-master", outside))
            assertTrue(url, body(page).contains("href=\"" + url + "\""));

        // An in-site article or news link opens the link screen with LinkContent.link set to it.
        assertOpens(ActivityNewsArticlesTests.class, tapLink(page, article));
        assertEquals(article, LinkContent.link);
        assertHub("hub", SITE + "aktuelno", tapLink(page, SITE + "aktuelno"));
        assertHub("hub", SITE + "tag/kucista", tapLink(page, SITE + "tag/kucista"));
        assertOpens(ActivityImage.class, tapLink(page, image));
        assertEquals(image, ActivityImage.imageLink);
        assertHub("other", SITE + "cooler-master", tapLink(page, SITE + "cooler-master"));
        // A URL outside the site becomes an ACTION_VIEW intent carrying it.
        Intent browser = tapLink(page, outside);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
        // A link to another loaded news item starts nothing; the client moves the pager to that
        // item instead, index 2.
        assertNull(tapLink(page, tab0Fragment.newsList.get(2).link));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aFailedPageRetriesItsOwnItem() {
        loadNews();
        DataNews item = tab0Fragment.newsList.get(1);
        String link = item.link;
        // Item 1's link is swapped for a path that fails to load, so its page shows the failure
        // bar.
        item.link = SITE + "vesti/99-uklonjena-vest";
        tabContent.section = "news";
        FragmentNewsContent.lastClickedPage = 1;
        ActivityContent a = Robolectric.buildActivity(ActivityContent.class).setup().get();
        waitFor("the failed page's bar", () -> snackbar(a) != null);
        // Restoring the link before tapping retry shows that retry loads the item's current link:
        // the body check below passes only with the real item's text.
        item.link = link;
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        tabContent page = shown(a, a.findViewById(R.id.content_viewPager), tabContent.class);
        assertEquals(item.title, text(page, R.id.content_mainTitle));
        assertTrue(body(page).contains("Novo kućište ima staklenu stranicu"));
    }

    static ActivityNewsArticlesTests openLink() {
        // The statics are written before buildActivity, as setup runs onCreate.
        LinkContent.link = ARTICLE;
        LinkContent.section = "news";
        LinkContent.clickedOnLink = true;
        ActivityNewsArticlesTests.checkMultiPage = true;
        return Robolectric.buildActivity(ActivityNewsArticlesTests.class).setup().get();
    }

    @Test
    public void linkShowsEveryPageOfTheItem() {
        ActivityNewsArticlesTests a = openLink();
        ViewPager pager = a.findViewById(R.id.link_ViewPager);
        LinkContent page = shown(a, pager, LinkContent.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Kako odabrati napajanje za računar", text(page, R.id.content_mainTitle));
        pager.setCurrentItem(2);
        LinkContent last = shown(a, pager, LinkContent.class);
        assertEquals("3/3", text(last, R.id.content_mainPageCount));
        assertTrue(body(last).contains("Sertifikat efikasnosti govori"));
        ShadowWebView web = shadowOf((WebView) last.getView().findViewById(R.id.content_webView));
        // The load record's identity marks the current load; the swipe's wait ends once a new
        // loadData call replaces it, and the body must still hold page 3's text.
        Object loaded = web.getLastLoadData();
        swipe(last.getView().findViewById(R.id.swipeRefreshLayout_tabContent));
        waitFor("page 3 pulled again", () -> web.getLastLoadData() != loaded);
        assertTrue(body(last).contains("Sertifikat efikasnosti govori"));

        // The share text uses ARTICLE, the item's URL, though page 3 is on screen.
        assertEquals("Kako odabrati napajanje za računar\n" + ARTICLE + "\n\nPoslato preko Benchmark Android aplikacije.",
                menu(a, R.id.appBar, R.id.action_share).getStringExtra(Intent.EXTRA_TEXT));
        Object before = pager.getAdapter();
        // The refresh gives a new adapter that must still hold all three pages.
        menu(a, R.id.appBar, R.id.action_refresh);
        waitFor("the reloaded pages", () -> pager.getAdapter() != before);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Kako odabrati napajanje za računar", text(shown(a, pager, LinkContent.class), R.id.content_mainTitle));

        a.findViewById(R.id.contentFAB).performClick();
        assertOpens(ActivityComments.class, next());
        assertEquals(ARTICLE, ActivityComments.link);
    }

    @Test
    public void linkLinksOpenTheirScreens() {
        ActivityNewsArticlesTests a = openLink();
        LinkContent page = shown(a, a.findViewById(R.id.link_ViewPager), LinkContent.class);
        String article = SITE + "artikal/25-vodeno-ili-vazdusno-hladjenje", image = "http://img.benchmark.rs/galerija/19-1.png";
        String outside = "http://www.example.org/izvor/19";
        for (String url : Arrays.asList(article, SITE + "aktuelno", SITE + "tag/napajanja", image, SITE + "cooler-master", outside))
            assertTrue(url, body(page).contains("href=\"" + url + "\""));

        assertHub("hub", SITE + "aktuelno", tapLink(page, SITE + "aktuelno"));
        assertHub("hub", SITE + "tag/napajanja", tapLink(page, SITE + "tag/napajanja"));
        assertOpens(ActivityImage.class, tapLink(page, image));
        assertEquals(image, ActivityImage.imageLink);
        assertHub("other", SITE + "cooler-master", tapLink(page, SITE + "cooler-master"));
        Intent browser = tapLink(page, outside);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
        // The article link is tapped last because it also finishes this screen, as isFinishing
        // confirms; LinkContent.link then holds the new URL.
        assertOpens(ActivityNewsArticlesTests.class, tapLink(page, article));
        assertEquals(article, LinkContent.link);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsTheTappedItemBesideTheList() {
        loadNews();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView list = main.findViewById(R.id.news_RecyclerView);
        ViewPager pager = main.findViewById(R.id.content_viewPager);
        // Both adapters and more than three list rows are needed before the pager count is
        // compared with the list.
        waitFor("the list and the content", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3 && pager.getAdapter() != null);
        assertEquals(tab0Fragment.newsList.size(), pager.getAdapter().getCount());

        // Clicking list row 1 moves the pager to item 1, whose page then shows that item's title.
        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(tab0Fragment.newsList.get(1).title, text(shown(main, pager, tabContent.class), R.id.content_mainTitle));

        // Paging the content to item 5 drives the list: it must scroll until row 5 is visible and
        // load more items, with the pager's count kept equal to the list's.
        pager.setCurrentItem(5);
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) list.getLayoutManager();
        waitFor("the list to scroll and load on", () -> {
            // Each poll advances the main looper by 50 ms so the smooth scroll and the load it
            // starts can progress; the wait ends once the list holds more than six items, the
            // pager count matches and the scroll has stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return tab0Fragment.newsList.size() > 6 && pager.getAdapter().getCount() == tab0Fragment.newsList.size() && !grid.isSmoothScrolling();
        });
        assertEquals(5, pager.getCurrentItem());
        // findLastVisibleItemPositions(null) allocates an array with one position per span; row 5
        // must be the last visible row in some column.
        assertTrue(Arrays.stream(grid.findLastVisibleItemPositions(null)).anyMatch(p -> p == 5));
        main.findViewById(R.id.fabBtn).performClick();
        assertOpens(ActivityComments.class, next());
        assertEquals(tab0Fragment.newsList.get(5).link, ActivityComments.link);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsTheLastTappedArticleWhileAnotherLoads() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Rows 0 and 1 are clicked back to back, so the second click lands while the first article
        // may still be loading.
        RecyclerView list = main.findViewById(R.id.articles_RecyclerView);
        ViewPager pager = main.findViewById(R.id.content_viewPager);
        waitFor("the articles and the content", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2 && pager.getAdapter() != null);
        itemAt(list, 0).performClick();
        itemAt(list, 1).performClick();
        // The wait ends when the pager holds two pages, and the body check proves they belong to
        // the second article, not the first.
        waitFor("the second article's pages", () -> pager.getAdapter().getCount() == 2);
        assertTrue(body(shown(main, pager, tabContent.class)).contains("Broj megapiksela nije sve"));
    }
}
