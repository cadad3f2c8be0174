/*
 * Robolectric tests of the main screen's four list tabs: paging, pull-to-refresh, the failure bar,
 * drawer categories, the floating button, and opening or sharing items. settle drives the main
 * looper until AsyncTask's serial executor has no running or queued task, so every background load
 * and its result on screen have landed before a check. main builds ActivityMain, switches to a tab
 * and settles. Lists are read from the static fields of the tab fragments, which the loads fill
 * and which are shared across screens. Intents started by clicks are taken with next and passed to
 * a newly built activity.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTest {

    /**
     * Title of the first news item on page 1, checked after each reload.
     */
    static final String NEWS1 = "Samsung predstavio Galaxy S20 seriju";

    /** Runs the main looper until the app's queued background loads have all landed. */
    static void settle() {
        // Done is checked before and after idling, because posting results on the main looper can
        // queue new loads. The wait ends only when the executor is still empty after an idle.
        waitFor("the background loads", () -> {
            if (!loadsDone()) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return loadsDone();
        });
    }

    /**
     * Reads the private mActive and mTasks fields of AsyncTask's serial executor by reflection. It
     * locks the executor, as the executor's own synchronized methods do, so both fields are read
     * in one consistent state.
     */
    static boolean loadsDone() {
        Object serial = AsyncTask.SERIAL_EXECUTOR;
        synchronized (serial) {
            return ReflectionHelpers.getField(serial, "mActive") == null && ((ArrayDeque<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty();
        }
    }

    /**
     * The tab is selected before settle, so the loads that tab starts are finished by the time the
     * activity is returned.
     */
    static ActivityMain main(int tab) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((ViewPager) main.findViewById(R.id.newsListPager)).setCurrentItem(tab);
        settle();
        return main;
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void newsTabPagesRefreshesOpensAndShares() {
        ActivityMain main = main(0);
        RecyclerView news = main.findViewById(R.id.news_RecyclerView);
        assertEquals(NEWS1, text(itemAt(news, 0), R.id.newsLayout_title));
        // A very large scroll reaches the end of the list, which makes the tab load further pages.
        // After settle, rows 6 and 12 must exist and hold later items.
        news.scrollBy(0, 100000);
        settle();
        assertEquals("Xiaomi sprema telefon sa kamerom od 108 MP", text(itemAt(news, 6), R.id.newsLayout_title));
        assertEquals("Android 11 donosi nove opcije privatnosti", text(itemAt(news, 12), R.id.newsLayout_title));

        // A swipe clears the news list at once, before any load finishes, and settle then refills
        // it from page 1.
        swipe(main.findViewById(R.id.swipeRefreshLayout_tab0));
        assertTrue(tab0Fragment.newsList.isEmpty());
        settle();
        assertEquals(NEWS1, text(itemAt(news, 0), R.id.newsLayout_title));

        itemAt(news, 2).performClick();
        Intent content = next();
        // A tap on a news item opens ActivityContent. Its pager has one page per news item and
        // starts at the tapped position, 2.
        assertEquals(ActivityContent.class.getName(), content.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(ActivityContent.class, content).setup().get().findViewById(R.id.content_viewPager);
        waitFor("the content pager", () -> pager.getAdapter() != null);
        assertEquals(tab0Fragment.newsList.size(), pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // A long press shares the title, the link and a fixed closing line as one ACTION_SEND
        // text, separated by one newline and then two.
        itemAt(news, 1).performLongClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cooler Master najavio kućište MasterBox\nhttp://www.benchmark.rs/vesti/2-cooler-master-najavio-kuciste-masterbox\n\nPoslato preko Benchmark Android aplikacije",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedLoadShowsTheBarWhoseRetryLoads() {
        ActivityMain main = main(0);
        // The hardware category is selected first, so the retry below must load that category's
        // three items.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.hardver_item));
        settle();
        // networks with no type makes the refresh fail. The list stays empty and the snackbar
        // shows its error text.
        networks();
        swipe(main.findViewById(R.id.swipeRefreshLayout_tab0));
        settle();
        TextView bar = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Greška! Proverite internet konekciju.", bar.getText().toString());
        assertTrue(tab0Fragment.newsList.isEmpty());
        // Once wifi is back, the snackbar's action reloads the list without another swipe.
        networks(ConnectivityManager.TYPE_WIFI);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
        assertEquals(3, tab0Fragment.newsList.size());
        assertEquals("Cooler Master najavio kućište MasterBox", tab0Fragment.newsList.get(0).title);
    }

    @Test
    public void wifiOnlyOnMobileOpensTheLink() {
        networks(ConnectivityManager.TYPE_MOBILE);
        // Wifi-only data on a mobile connection sets wifiMultiPageOnly. A tap then opens
        // ActivityNewsArticlesTests with the item's link in LinkContent.link instead of the paged
        // content screen.
        prefs().edit().putBoolean("wifiData", true).commit();
        ActivityMain main = main(0);
        assertTrue(ActivityMain.wifiMultiPageOnly);
        itemAt(main.findViewById(R.id.news_RecyclerView), 0).performClick();
        assertEquals(ActivityNewsArticlesTests.class.getName(), next().getComponent().getClassName());
        assertEquals("http://www.benchmark.rs/vesti/1-samsung-predstavio-galaxy-s20-seriju", LinkContent.link);
    }

    /**
     * Shared by the articles and tests tabs. It checks the first title, then the section handed to
     * tabContent, then that the content pager holds three pages for the tapped item.
     */
    static void opensPagedItem(int tab, int listId, int titleId, String title, String section) {
        ActivityMain main = main(tab);
        View item = itemAt(main.findViewById(listId), 0);
        assertEquals(title, text(item, titleId));
        item.performClick();
        Intent content = next();
        assertEquals(ActivityContent.class.getName(), content.getComponent().getClassName());
        assertEquals(section, tabContent.section);
        ViewPager pager = Robolectric.buildActivity(ActivityContent.class, content).setup().get().findViewById(R.id.content_viewPager);
        waitFor("the article's pages", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void articlesTabOpensAllPagesOfAnArticle() {
        opensPagedItem(1, R.id.articles_RecyclerView, R.id.newsLayout_title, "Kako odabrati napajanje za računar", "articles");
    }

    @Test
    public void testsTabOpensAllPagesOfATest() {
        opensPagedItem(2, R.id.tests_RecyclerView, R.id.testLayout_title, "Test: Samsung Galaxy S20+", "tests");
    }

    @Test
    public void tabsOpenedAfterTheNewsHavePagedAskForTheirOwnPage2() {
        ActivityMain main = main(0);
        tab0Fragment.newsRecyclerView.scrollBy(0, 100000);
        settle();
        // Paging the news to the end gives 18 items, three pages of six.
        assertEquals(18, tab0Fragment.newsList.size());
        ViewPager pager = main.findViewById(R.id.newsListPager);
        for (int tab : new int[]{2, 3}) {
            pager.setCurrentItem(tab);
            settle();
            ((RecyclerView) main.findViewById(tab == 2 ? R.id.tests_RecyclerView : R.id.tv_RecyclerView)).scrollBy(0, 100000);
            settle();
        }
        // Each count of 7 is that tab's page 1 plus page 2 (6 + 1, as ParsersTest shows for tests
        // and TV). Each tab keeps its own page counter and does not continue from the news tab's
        // page 3.
        assertEquals(7, tab2Fragment.testsList.size());
        assertEquals(7, tab3Fragment.tvList.size());
    }

    @Test
    public void tvTabOpensThePlayerWithTheParsedVideo() {
        ActivityMain main = main(3);
        View item = itemAt(main.findViewById(R.id.tv_RecyclerView), 0);
        assertEquals("Galaxy S20 za pet minuta", text(item, R.id.tvLayout_title));
        item.performClick();
        Intent intent = next();
        assertEquals(ActivityTV.class.getName(), intent.getComponent().getClassName());
        // The tap passes the video page's link through the static ActivityTV.link.
        assertEquals("http://www.benchmark.rs/tv/35-galaxy-s20-za-pet-minuta", ActivityTV.link);

        ActivityTV tv = Robolectric.buildActivity(ActivityTV.class, intent).setup().get();
        YouTubePlayerView player = tv.findViewById(R.id.youtube_player);
        // The activity parses the page and hands the found video id to the player. The title and
        // both description fields come from the same page.
        waitFor("the video", () -> "bmTv0S20xyz".equals(player.getVideoId()));
        assertEquals("Galaxy S20 za pet minuta", tv.tv_title.getText().toString());
        assertTrue(tv.tv_desc.getText().toString().contains("Objavljeno 03.03.2020. u 18:00, Mobile"));
        assertTrue(tv.tv_desc2.getText().toString().contains("Kratak pregled novog Samsung telefona."));

        // Clearing the title first proves that the refresh icon parses the page again rather than
        // leaving the old text in place.
        tv.tv_title.setText("");
        tv.findViewById(R.id.yt_refreshIcon).performClick();
        waitFor("the page parsed again", () -> tv.tv_title.getText().toString().equals("Galaxy S20 za pet minuta"));
        tv.findViewById(R.id.yt_backIcon).performClick();
        assertTrue(tv.isFinishing());

        // A page that fails to load shows an error snackbar instead of a video.
        ActivityTV.link = "http://www.benchmark.rs/tv/99-uklonjen-video";
        ActivityTV gone = Robolectric.buildActivity(ActivityTV.class).setup().get();
        waitFor("the failed page's bar", () -> snackbar(gone) != null);
        assertEquals("GREŠKA! Učitavanje nije uspelo.", snackbar(gone));
    }

    @Test
    public void drawerCategoriesSwitchTabsAndReloadLists() {
        ActivityMain main = main(0);
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int[] items = {R.id.home_item, R.id.multimedia_item, R.id.hardver_item, R.id.games_item, R.id.software_item, R.id.biznis_item, R.id.mobile_item};
        String[] slugs = {"", "multimedija", "hardver", "games", "software", "biznis-it", "mobile"};
        // The tab count for each drawer category, in step with items and slugs. Home shows four
        // tabs and the others two or three.
        int[] counts = {4, 3, 3, 3, 2, 2, 3};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(menu.findItem(items[i]));
            // Selecting a drawer item sets ActivityMain.category to its slug, with an empty slug
            // for home, and rebuilds the tabs before the loads settle.
            assertEquals(slugs[i], ActivityMain.category);
            assertEquals(counts[i], tabs.getTabCount());
            settle();
        }
        RecyclerView news = tab0Fragment.newsRecyclerView;
        // The last category selected is mobile, whose news list holds three items.
        assertEquals(3, tab0Fragment.newsList.size());
        assertEquals(NEWS1, text(itemAt(news, 0), R.id.newsLayout_title));
        assertEquals("Xiaomi sprema telefon sa kamerom od 108 MP", text(itemAt(news, 1), R.id.newsLayout_title));
        assertEquals("Android 11 donosi nove opcije privatnosti", text(itemAt(news, 2), R.id.newsLayout_title));

        main.onNavigationItemSelected(menu.findItem(R.id.home_item));
        settle();
        tab0Fragment.newsRecyclerView.scrollBy(0, 100000);
        settle();
        // After switching through every category and back home, paging to the end yields 18
        // distinct titles, so no page is loaded twice.
        assertEquals(18, tab0Fragment.newsList.stream().map(n -> n.title).distinct().count());
    }

    @Test
    public void fabReloadsAllListsOnTheCurrentTab() {
        ActivityMain main = main(0);
        tab0Fragment.newsRecyclerView.scrollBy(0, 100000);
        ViewPager pager = main.findViewById(R.id.newsListPager);
        pager.setCurrentItem(1);
        settle();
        assertEquals(18, tab0Fragment.newsList.size());
        // The button reloads the lists while the pager stays on tab 1.
        main.findViewById(R.id.fabBtn).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        // The news list drops from 18 back to its first page and the tests list is loaded again.
        assertTrue(tab0Fragment.newsList.size() < 18);
        assertEquals(NEWS1, tab0Fragment.newsList.get(0).title);
        assertEquals("Test: Samsung Galaxy S20+", tab2Fragment.testsList.get(0).title);
    }
}
