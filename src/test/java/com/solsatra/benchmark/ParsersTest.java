package com.solsatra.benchmark;

import android.content.Context;
import android.os.AsyncTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

public class ParsersTest extends AppTest {

    static final String SITE = "http://www.benchmark.rs/", IMG = "http://img.benchmark.rs/slike/";
    final Context context = RuntimeEnvironment.getApplication();

    static void run(AsyncTask<?, ?, ?> executed) {
        waitFor("the parser", () -> executed.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The item at i holds the title, link, image, tag and comment count of one and the same portal item. */
    static void item(List<DataNews> list, int i, String link, String title, String tag, String comments) {
        DataNews item = list.get(i);
        assertEquals(SITE + link, item.link);
        assertEquals(title, item.title);
        assertEquals(IMG + link.replaceFirst(".*/", "") + ".png", item.imageLink);
        assertEquals(tag, item.tag);
        assertEquals(comments, item.commentCount);
    }

    @Test
    public void newsAndArticlesPairByIndexPageAndCutTags() {
        List<DataNews> news = tab0Fragment.newsList;
        run(new ParserNewsArticles(context, "", "vesti", "1") {}.execute());
        assertEquals(6, news.size());
        assertEquals("Samsung predstavio Galaxy S20 seriju", news.get(0).title);
        item(news, 5, "vesti/6-domaca-it-firma-otvara-centar-u-nisu", "Domaća IT firma otvara centar u Nišu", "Biznis IT", "0");
        run(new ParserNewsArticles(context, "", "vesti", "3") {}.execute());
        item(news, 6, "vesti/13-android-11-donosi-nove-opcije-privatnosti", "Android 11 donosi nove opcije privatnosti", "Mobile", "4");
        run(new ParserNewsArticles(context, "", "vesti", "4") {}.execute());
        assertEquals(12, news.size());

        run(new ParserNewsArticles(context, "hardver", "clanci", "1") {}.execute());
        assertEquals(2, tab1Fragment.articlesList.size());
        item(tab1Fragment.articlesList, 1, "artikal/25-vodeno-ili-vazdusno-hladjenje", "Vodeno ili vazdušno hlađenje?", "Hardver", "7");
        assertEquals(12, news.size());
    }

    @Test
    public void testsKeepOneLinkPerTestAndCutDates() {
        List<DataTests> tests = tab2Fragment.testsList;
        run(new ParserTests(context, "", "1") {}.execute());
        assertEquals(6, tests.size());
        DataTests first = tests.get(0);
        assertEquals(SITE + "artikal/28-test-samsung-galaxy-s20", first.link);
        assertEquals("Test: Samsung Galaxy S20+", first.title);
        assertEquals(IMG + "28-test-samsung-galaxy-s20.png", first.imageLink);
        assertEquals("Mobile", first.tag);
        assertEquals("07.03.2020", first.date);
        assertEquals("9.2", first.commentCount);
        assertEquals("Telefon odlično leži u ruci i ima sjajan ekran.", first.desc);
        assertEquals(SITE + "artikal/33-test-xiaomi-redmi-note-9", tests.get(5).link);
        run(new ParserTests(context, "", "2") {}.execute());
        assertEquals(7, tests.size());
        assertEquals(SITE + "artikal/34-test-acer-nitro-vg270-monitor", tests.get(6).link);
        run(new ParserTests(context, "hardver", "1") {}.execute());
        assertEquals(10, tests.size());
        assertEquals("Test: Acer Predator Helios 300", tests.get(7).title);
    }

    @Test
    public void tvPairsByIndexAndPages() {
        List<DataTV> tv = tab3Fragment.tvList;
        run(new ParserTV(context, "2") {}.execute());
        assertEquals(1, tv.size());
        assertEquals(SITE + "tv/41-redmi-note-9-prvi-utisci", tv.get(0).link);
        assertEquals("Redmi Note 9 prvi utisci", tv.get(0).title);
        assertEquals(IMG + "41-redmi-note-9-prvi-utisci.png", tv.get(0).imageLink);
        assertEquals("29.02.2020.", tv.get(0).date);
        run(new ParserTV(context, "1") {}.execute());
        assertEquals(7, tv.size());
        assertEquals("Galaxy S20 za pet minuta", tv.get(1).title);
        run(new ParserTV(context, "3") {}.execute());
        assertEquals(7, tv.size());
    }

    @Test
    public void hubPagesAppendThePageAndPairByIndex() {
        run(new ParserHUB(context, SITE + "aktuelno", "2", "hub") {}.execute());
        item(ActivityHUB.hubList, 0, "vesti/7-xiaomi-sprema-telefon-sa-kamerom-od-108-mp", "Xiaomi sprema telefon sa kamerom od 108 MP", "Mobile", "3");
        run(new ParserHUB(context, SITE + "acer", "1", "other") {}.execute());
        assertEquals(10, ActivityHUB.hubList.size());
        item(ActivityHUB.hubList, 9, "artikal/34-test-acer-nitro-vg270-monitor", "Test: Acer Nitro VG270 monitor", "Hardver", "2");
    }
}
