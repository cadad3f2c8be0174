/*
 * Opens each screen in turn in night mode and checks that its app bar, or the start screen's root
 * view, is painted colorPrimary_Night. assertNight builds a screen without an intent, so every
 * static input that screen reads is assigned just before it is built. ActivityMain's static
 * nightMode flag and the nightMode preference are both set, because both are used as the
 * night-mode input here.
 */
package com.solsatra.benchmark;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class NightModeTest extends AppTest {

    static void assertNight(Class<? extends Activity> screen, int toolbar) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        int night = a.getResources().getColor(R.color.colorPrimary_Night);
        // The screen's simple name is the assertion message, so a failure names the screen that
        // kept its day colour.
        assertEquals(screen.getSimpleName(), night, ((ColorDrawable) a.findViewById(toolbar).getBackground()).getColor());
    }

    @Test
    public void everyScreenOpensInNightColours() {
        prefs().edit().putBoolean("nightMode", true).commit();
        ActivityMain.nightMode = true;
        assertNight(ActivityStart.class, R.id.startActivity_rootView);
        assertNight(ActivityLogin.class, R.id.login_AppBar);
        ActivityHUB.link = "http://www.benchmark.rs/acer";
        ActivityHUB.section = "other";
        assertNight(ActivityHUB.class, R.id.hub_AppBar);
        ActivityTV.link = "http://www.benchmark.rs/tv/35-galaxy-s20-za-pet-minuta";
        assertNight(ActivityTV.class, R.id.yt_AppBar);
        ActivityTop10.title = "Telefoni";
        ActivityTop10.category = "telefoni";
        assertNight(ActivityTop10.class, R.id.top10_toolbar);
        LinkContent.link = "http://www.benchmark.rs/artikal/19-kako-odabrati-napajanje-za-racunar";
        LinkContent.section = "news";
        assertNight(ActivityNewsArticlesTests.class, R.id.appBar);
        // One news item is added to the shared list, and the content section is set to news,
        // before ActivityContent is built.
        tab0Fragment.newsList.add(new DataNews("http://www.benchmark.rs/vesti/1-samsung-predstavio-galaxy-s20-seriju", "Samsung", "", "Mobile", "", "5"));
        tabContent.section = "news";
        assertNight(ActivityContent.class, R.id.content_AppBar);
        ActivityImage.imageLink = "http://img.benchmark.rs/slike/1.png";
        assertNight(ActivityImage.class, R.id.image_AppBar);
        ActivitySearch.userKeyword = "samsung";
        assertNight(ActivitySearch.class, R.id.search_AppBar);
        ActivityComments.link = "http://www.benchmark.rs/vesti/1-samsung-predstavio-galaxy-s20-seriju";
        assertNight(ActivityComments.class, R.id.comments_AppBar);
    }
}
