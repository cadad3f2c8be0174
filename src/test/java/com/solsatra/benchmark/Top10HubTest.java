/*
 * Robolectric tests of the navigation drawer's TOP 10 and hub groups and of the screens they open.
 * Drawer selections go through ActivityMain.onNavigationItemSelected, which either toggles a group
 * or starts ActivityTop10 or ActivityHUB and sets static fields such as ActivityTop10.category,
 * ActivityHUB.section and ActivityHUB.link. Those screens keep their lists in static fields
 * (top10Fragment.top10List_1 and top10List_2, ActivityHUB.hubList). The tests clear a list and
 * wait for it to refill, to prove that a refresh or retry reloaded it. networks() and
 * networks(TYPE_WIFI) take the connection away and give it back, so next-page loads and refreshes
 * fail and can then be retried.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Top10HubTest extends AppTest {

    static Menu drawer(ActivityMain main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    static MenuItem titled(Menu menu, String title) {
        // Matches the whole title text, so labels must be exact; no match fails the test.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        throw new AssertionError("no drawer item " + title);
    }

    static String title(RecyclerView list, int position, int id) {
        return ((TextView) itemAt(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void top10GroupOpensCategoryWithItsProducts() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Menu menu = drawer(main);
        // Selecting the TOP 10 header shows its items and hides the hub header; selecting it again
        // reverses both.
        main.onNavigationItemSelected(menu.findItem(R.id.top10_sub));
        assertTrue(menu.findItem(R.id.top10_tableti).isVisible());
        assertFalse(menu.findItem(R.id.hubs_sub).isVisible());
        main.onNavigationItemSelected(menu.findItem(R.id.top10_sub));
        assertFalse(menu.findItem(R.id.top10_tableti).isVisible());
        assertTrue(menu.findItem(R.id.hubs_sub).isVisible());

        while (next() != null) ;
        // Intents were drained just before, so next() below returns the one from this selection.
        main.onNavigationItemSelected(titled(menu, "Telefoni"));
        Intent intent = next();
        assertEquals(ActivityTop10.class.getName(), intent.getComponent().getClassName());
        top10Fragment.currentPosition = 0;
        ActivityTop10 top10 = Robolectric.buildActivity(ActivityTop10.class, intent).setup().get();
        assertEquals("TOP 10 - Telefoni", top10.getSupportActionBar().getTitle());
        TabLayout tabs = top10.findViewById(R.id.tabLayout);
        assertEquals("High-End", tabs.getTabAt(0).getText());
        assertEquals("Economic", tabs.getTabAt(1).getText());
        RecyclerView list = top10.findViewById(R.id.top10_pager).findViewById(R.id.top10_RecyclerView);
        waitFor("the high-end list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Samsung Galaxy S20 Ultra", title(list, 0, R.id.testLayout_title));
        // The economic tab's rows are checked through its static list rather than its view.
        waitFor("the economic list", () -> top10Fragment.top10List_2.size() == 2);
        assertEquals("Xiaomi Redmi Note 9", top10Fragment.top10List_2.get(0).title);

        // Clearing the list first means the wait below can only pass once the swipe has reloaded
        // it.
        top10Fragment.top10List_1.clear();
        swipe((View) list.getParent());
        waitFor("the reloaded list", () -> top10Fragment.top10List_1.size() == 2 && list.getAdapter().getItemCount() == 2);

        itemAt(list, 1).performClick();
        assertEquals(ActivityNewsArticlesTests.class.getName(), next().getComponent().getClassName());
        assertEquals("http://www.benchmark.rs/proizvod/102-apple-iphone-11-pro", LinkContent.link);
    }

    @Test
    public void top10CategoriesMapToServedPages() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Menu menu = drawer(main);
        // Each entry is "drawer title;category[;tab titles]". Appending ";High-End,Economic" gives
        // entries without their own tab titles the default pair at e[2]: "Telefoni;telefoni-3"
        // yields e[2] = "High-End,Economic", while "SSD;ssd-12;SSD" keeps "SSD" and leaves the
        // default unused in e[3].
        String[] expected = {"Televizori;televizori-7", "Monitori;monitori-4", "Fotoaparati;fotoaparati-9;Napredni,Kompakti",
                "Telefoni;telefoni-3", "Tableti;tableti-1", "Miševi;misevi-14", "Laptopovi;laptopovi-5", "Tastature;tastature-13",
                "Kućišta;kucista-10", "Matične ploče;maticne_ploce-8", "Hlađenje;hladjenje-18;Hlađenje", "Napajanja;napajanja-16",
                "Hard diskovi;hard_diskovi-11;Interni,Eksterni", "RAM memorije;ram_memorija-15;RAM memorija", "SSD;ssd-12;SSD",
                "Procesori;procesori-2;Procesori", "Video karte;video_karte-6"};
        int seen = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only items in top10_group count; seen must end at the expected length, so an added
            // or missing category fails the test.
            if (item.getGroupId() != R.id.top10_group) continue;
            String[] e = (expected[seen++] + ";High-End,Economic").split(";");
            assertEquals(e[0], item.getTitle().toString());
            main.onNavigationItemSelected(item);
            // create() alone builds far enough to read the category and the tab layout.
            TabLayout tabs = Robolectric.buildActivity(ActivityTop10.class, next()).create().get().findViewById(R.id.tabLayout);
            assertEquals(e[0], e[1], ActivityTop10.category);
            // Tab t is fetched at the t-th tier, so a one-tab category fetches only high-end-1.
            String[] tiers = {"high-end-1", "economic-2"}, titles = e[2].split(",");
            assertEquals(e[0], titles.length, tabs.getTabCount());
            for (int t = 0; t < titles.length; t++) {
                assertEquals(titles[t], tabs.getTabAt(t).getText());
                assertEquals("TOP 10 Benchmark", Jsoup.connect("http://www.benchmark.rs/top10/" + ActivityTop10.category + "/" + tiers[t]).get().title());
            }
        }
        assertEquals(expected.length, seen);
    }

    @Test
    public void hubItemsOpenTheirManufacturerSlug() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Each drawer title maps to the slug appended to the hub URL; the fetched page's title is
        // the drawer title plus a fixed suffix.
        String[][] slugs = {{"Acer", "acer"}, {"Samsung TV", "samsungtv"}, {"Cooler Master", "cooler-master"}};
        for (String[] s : slugs) {
            main.onNavigationItemSelected(titled(drawer(main), s[0]));
            assertEquals("http://www.tech-portal.example/" + s[1], ActivityHUB.link);
            assertEquals(s[0] + " Benchmark", Jsoup.connect(ActivityHUB.link).get().title());
        }
    }

    @Test
    public void hubGroupOpensManufacturerItems() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Menu menu = drawer(main);
        main.onNavigationItemSelected(menu.findItem(R.id.hubs_sub));
        assertTrue(menu.findItem(R.id.hubs_acer).isVisible());
        main.onNavigationItemSelected(menu.findItem(R.id.hubs_sub));
        assertFalse(menu.findItem(R.id.hubs_acer).isVisible());

        while (next() != null) ;
        main.onNavigationItemSelected(menu.findItem(R.id.hubs_acer));
        Intent intent = next();
        assertEquals(ActivityHUB.class.getName(), intent.getComponent().getClassName());
        // Drawer hub items set section "other".
        assertEquals("other", ActivityHUB.section);
        ActivityController<ActivityHUB> controller = Robolectric.buildActivity(ActivityHUB.class, intent).setup();
        ActivityHUB hub = controller.get();
        RecyclerView list = hub.findViewById(R.id.hub_recyclerView);
        waitFor("the Acer items", () -> ActivityHUB.hubList.size() == 4);
        // The title ends in a space and is matched exactly.
        assertEquals("ACER ", hub.getSupportActionBar().getTitle());
        assertEquals("Acer predstavio nove Predator monitore", title(list, 0, R.id.newsLayout_title));
        assertEquals("Test: Acer Nitro VG270 monitor", title(list, 3, R.id.newsLayout_title));

        itemAt(list, 0).performClick();
        assertEquals(ActivityNewsArticlesTests.class.getName(), next().getComponent().getClassName());
        assertEquals("http://www.benchmark.rs/vesti/8-acer-predstavio-nove-predator-monitore", LinkContent.link);
        itemAt(list, 1).performLongClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Acer Nitro laptop za igrače u prodaji\nhttp://www.benchmark.rs/vesti/16-acer-nitro-laptop-za-igrace-u-prodaji"));

        // Cleared before the refresh so the wait proves a reload.
        ActivityHUB.hubList.clear();
        hub.onOptionsItemSelected(((Toolbar) hub.findViewById(R.id.hub_AppBar)).getMenu().findItem(R.id.action_refresh));
        waitFor("the reloaded items", () -> ActivityHUB.hubList.size() == 4);
        // recreate() builds a new instance; hubList, being static, still holds four items after
        // it.
        ActivityHUB turned = controller.recreate().get();
        waitFor("the recreated hub's items", () -> "ACER ".equals(turned.getSupportActionBar().getTitle()));
        assertEquals(4, ActivityHUB.hubList.size());
    }

    @Test
    public void hubRetriesAndRefreshesLoadTheirOwnPages() {
        ActivityHUB.section = "hub";
        ActivityHUB.link = "http://www.benchmark.rs/aktuelno";
        ActivityHUB hub = Robolectric.buildActivity(ActivityHUB.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.hub_recyclerView);
        waitFor("page 1", () -> ActivityHUB.hubList.size() >= 6);
        String first = ActivityHUB.hubList.get(0).title;
        // With the network cut, scrolling to the last row asks for the next page, which fails and
        // shows the bar.
        networks();
        waitFor("a next page's failure", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return snackbar(hub) != null;
        });
        // The count before the retry; the retried page must add at least six more.
        int loaded = ActivityHUB.hubList.size();
        retry(hub);
        waitFor("the failed page retried", () -> ActivityHUB.hubList.size() >= loaded + 6);

        // The second cut makes the menu refresh fail; its retry must load page 1 again, checked by
        // the first title reappearing.
        networks();
        hub.onOptionsItemSelected(((Toolbar) hub.findViewById(R.id.hub_AppBar)).getMenu().findItem(R.id.action_refresh));
        waitFor("the refresh's failure", () -> snackbar(hub) != null);
        retry(hub);
        waitFor("page 1 again", () -> ActivityHUB.hubList.size() >= 6 && ActivityHUB.hubList.get(0).title.equals(first));
    }

    /** Taps the failure bar's retry once the network is back, and lets the bar go. */
    static void retry(ActivityHUB hub) {
        networks(ConnectivityManager.TYPE_WIFI);
        hub.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Idling the looper five seconds lets the bar's timed dismissal run, so a later wait on
        // snackbar(hub) sees a new bar rather than this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void tagHubLoadsNextPageOnScroll() {
        // Unlike the tablet variant, the phone test runs ListsTest.main(0) before the shared
        // checks.
        ListsTest.main(0);
        tagHubPages();
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tagHubLoadsNextPageOnScrollOnALandscapeTablet() {
        tagHubPages();
    }

    /** An /aktuelno hub, opened as its openers do with page 1, loads pages 2 and 3 as it is scrolled. */
    static void tagHubPages() {
        ActivityHUB.section = "hub";
        ActivityHUB.link = "http://www.benchmark.rs/aktuelno";
        ActivityHUB hub = Robolectric.buildActivity(ActivityHUB.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.hub_recyclerView);
        waitFor("page 1", () -> ActivityHUB.hubList.size() >= 6);
        assertEquals("AKTUELNO ", hub.getSupportActionBar().getTitle());
        // Each poll scrolls to the last row so the next page is asked for; at 18 items three pages
        // are in.
        waitFor("pages 2 and 3 on scroll", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ActivityHUB.hubList.size() >= 18;
        });
        // With six items per page, as the sizes waited on imply, index 6 is the first item of page
        // 2 and index 12 the first of page 3.
        assertEquals("Xiaomi sprema telefon sa kamerom od 108 MP", ActivityHUB.hubList.get(6).title);
        assertEquals("Android 11 donosi nove opcije privatnosti", ActivityHUB.hubList.get(12).title);
    }
}
