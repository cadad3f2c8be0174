/*
 * Robolectric tests of ActivityStart, the entry screen. With the storage permission and a network
 * it loads the news into tab0Fragment.newsList and starts ActivityMain; a refused permission or no
 * network shows a bar instead. As the handler of browsable links it finishes at once and starts
 * the screen the URL maps to, which open() reports.
 */
package com.solsatra.benchmark;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    static ActivityStart start(boolean permitted) {
        ActivityController<ActivityStart> start = Robolectric.buildActivity(ActivityStart.class);
        // The permission is granted before setup, which runs onCreate; without it the screen
        // requests it, as the refusal test shows.
        if (permitted) shadowOf(start.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start.setup().get();
    }

    @Test
    public void startLoadsTheNewsAndOpensMain() {
        start(true);
        Intent[] opened = new Intent[1];
        // next() is read inside the wait, keeping the first intent it yields.
        waitFor("ActivityMain", () -> (opened[0] = next()) != null);
        assertEquals(ActivityMain.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("Samsung predstavio Galaxy S20 seriju", tab0Fragment.newsList.get(0).title);
        assertEquals("Cooler Master najavio kućište MasterBox", tab0Fragment.newsList.get(1).title);
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // Article and news URLs open the link screen; aktuelno and tag paths go to the hub with
        // section "hub", any other site path to the hub with section "other", and an https link
        // goes to ActivityMain.
        String article = "http://www.benchmark.rs/artikal/101-test", news = "http://www.benchmark.rs/vesti/1-samsung";
        assertEquals(ActivityNewsArticlesTests.class, open(news));
        assertEquals(news, LinkContent.link);
        assertEquals(ActivityNewsArticlesTests.class, open(article));
        assertEquals(article, LinkContent.link);
        for (String hub : new String[]{"http://www.benchmark.rs/aktuelno/samsung", "http://www.benchmark.rs/tag/android"}) {
            assertEquals(ActivityHUB.class, open(hub));
            assertEquals("hub", ActivityHUB.section);
            assertEquals(hub, ActivityHUB.link);
        }
        assertEquals(ActivityHUB.class, open("http://www.benchmark.rs/samsung"));
        assertEquals("other", ActivityHUB.section);
        assertEquals("http://www.benchmark.rs/samsung", ActivityHUB.link);
        assertEquals(ActivityMain.class, open("https://www.benchmark.rs/vesti/1-samsung"));
    }

    Class<?> open(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Only http URLs are checked to resolve to ActivityStart through the package manager; the
        // https case skips that check and is built directly.
        if (url.startsWith("http:"))
            assertEquals(ActivityStart.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // ActivityStart must finish after handing the link on.
        assertTrue(Robolectric.buildActivity(ActivityStart.class, link).setup().get().isFinishing());
        try {
            // The started intent's class name becomes a Class for the caller's comparison; an
            // unknown name turns into an unchecked exception.
            return Class.forName(next().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void refusedPermissionShowsTheBar() {
        ActivityStart start = start(false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight to onRequestPermissionsResult with request code 111 and one
        // denied result.
        start.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor("the refusal bar", () -> snackbar(start) != null);
        assertTrue(snackbar(start).startsWith("Aplikacija ne može da nastavi"));
    }

    @Test
    public void noNetworkShowsTheBarWhoseRetryOpensMain() {
        // With networks() called with no types before start, the bar appears and nothing starts
        // until wifi is back and the bar's retry is tapped.
        networks();
        ActivityStart start = start(true);
        waitFor("the no-network bar", () -> snackbar(start) != null);
        assertEquals("Nema internet konekcije!", snackbar(start));
        assertNull(next());
        networks(ConnectivityManager.TYPE_WIFI);
        start.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent[] opened = new Intent[1];
        waitFor("ActivityMain", () -> (opened[0] = next()) != null);
        assertEquals(ActivityMain.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("Samsung predstavio Galaxy S20 seriju", tab0Fragment.newsList.get(0).title);
    }
}
