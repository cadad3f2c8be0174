/*
 * Runs the portal parsers directly. Each parser is executed as an AsyncTask, run waits until it is
 * FINISHED, and the results land in static lists on the fragments and on ActivityHUB. item checks
 * that the link, title, image, tag and comment count at one index come from the same portal item.
 * The second half serves hand-written HTML through serving. parse moves the task's work onto a new
 * thread and catches anything thrown there, checking that tags come from the item itself and that
 * a page failing partway cancels the task and adds nothing.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.os.AsyncTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.*;

public class ParsersTest extends AppTest {

    /**
     * SITE prefixes item links and IMG prefixes image links in every expected value.
     */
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
        // The image name is the link's last path segment plus .png. For example,
        // vesti/6-domaca-it-firma-otvara-centar-u-nisu gives IMG +
        // 6-domaca-it-firma-otvara-centar-u-nisu.png.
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
        // Pages are appended in call order, not page order: page 3's first item lands at index 6,
        // straight after page 1's six.
        run(new ParserNewsArticles(context, "", "vesti", "3") {}.execute());
        item(news, 6, "vesti/13-android-11-donosi-nove-opcije-privatnosti", "Android 11 donosi nove opcije privatnosti", "Mobile", "4");
        run(new ParserNewsArticles(context, "", "vesti", "4") {}.execute());
        assertEquals(12, news.size());

        // The clanci section fills tab1Fragment.articlesList, and the news list keeps its 12.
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
        // commentCount holds the rating here, "9.2", and the date is cut to its first ten
        // characters.
        assertEquals("9.2", first.commentCount);
        assertEquals("Telefon odlično leži u ruci i ima sjajan ekran.", first.desc);
        // Each test's block links to the test twice but yields one entry, so the sixth entry is
        // test 33.
        assertEquals(SITE + "artikal/33-test-xiaomi-redmi-note-9", tests.get(5).link);
        run(new ParserTests(context, "", "2") {}.execute());
        assertEquals(7, tests.size());
        assertEquals(SITE + "artikal/34-test-acer-nitro-vg270-monitor", tests.get(6).link);
        run(new ParserTests(context, "hardver", "1") {}.execute());
        // Loading another category appends to the same list: 7 plus 3 from the hardware page gives
        // 10.
        assertEquals(10, tests.size());
        assertEquals("Test: Acer Predator Helios 300", tests.get(7).title);
    }

    @Test
    public void tvPairsByIndexAndPages() {
        List<DataTV> tv = tab3Fragment.tvList;
        // Page 2 alone gives one video. Page 1 then adds six after it, so page 1's first video
        // sits at index 1 and the total is 7.
        run(new ParserTV(context, "2") {}.execute());
        assertEquals(1, tv.size());
        assertEquals(SITE + "tv/41-redmi-note-9-prvi-utisci", tv.get(0).link);
        assertEquals("Redmi Note 9 prvi utisci", tv.get(0).title);
        assertEquals(IMG + "41-redmi-note-9-prvi-utisci.png", tv.get(0).imageLink);
        assertEquals("29.02.2020.", tv.get(0).date);
        run(new ParserTV(context, "1") {}.execute());
        assertEquals(7, tv.size());
        assertEquals("Galaxy S20 za pet minuta", tv.get(1).title);
        // Page 3 adds nothing and leaves 7.
        run(new ParserTV(context, "3") {}.execute());
        assertEquals(7, tv.size());
    }

    @Test
    public void hubPagesAppendThePageAndPairByIndex() {
        // The page number is appended to the hub link, and the first item of page 2 must pair its
        // fields by index.
        run(new ParserHUB(context, SITE + "aktuelno", "2", "hub") {}.execute());
        item(ActivityHUB.hubList, 0, "vesti/7-xiaomi-sprema-telefon-sa-kamerom-od-108-mp", "Xiaomi sprema telefon sa kamerom od 108 MP", "Mobile", "3");
        run(new ParserHUB(context, SITE + "acer", "1", "other") {}.execute());
        assertEquals(10, ActivityHUB.hubList.size());
        item(ActivityHUB.hubList, 9, "artikal/34-test-acer-nitro-vg270-monitor", "Test: Acer Nitro VG270 monitor", "Hardver", "2");
    }

    /**
     * Minimal pages built from one item each, with placeholder link, image and text. ASIDE holds a
     * category label outside any list item.
     */
    static final String ASIDE = "<aside><span class='category news-category Softver'>Vesti - Softver</span></aside>",
            HUB = "<div class='article-list-item trending-list'><div class=trending-list-image-holder><img src=i></div><div class=trending-list-content><h2><a href=l>T</a></h2><span class='category Hardver'>Hardver</span><span class='num-comment orangeBck'>2</span></div></div>",
            TEST = "<section class='bench_news_part test-cell'><div class=test-image><a href=l></a><img src=i></div><h2>T</h2><a href=l>T</a><span class='category Hardver'>Hardver</span><span class=date>07.03.2020</span><span class=productRate>9</span><div class=test-desc>D</div></section>",
            NEWS = "<div class=bech_content_wrap><div class=news-list-item><img src=i data-src=i><h2>T</h2><a href=l>T</a><span class=news-ct>Vesti - Hardver</span><div class=news-comment-num>1</div></div></div>",
            TV = "<li><img data-src=i><h2>T</h2><a href=l>T</a><span class=objavljeno>Objavljeno 29.02.2020. u 10:00</span></li>",
            TOP = "<div class='article-list-item h-border-top top10-item'><a href=l><img src=i></a><h2>T</h2><div class=product-rate>9</div></div>";

    /**
     * Each supplier starts one parser on page 1 of its list.
     */
    final Supplier<AsyncTask<?, ?, ?>> hub = () -> new ParserHUB(context, SITE + "aktuelno", "1", "hub") {}.execute(),
            tests = () -> new ParserTests(context, "", "1") {}.execute(), tv = () -> new ParserTV(context, "1") {}.execute(),
            news = () -> new ParserNewsArticles(context, "", "vesti", "1") {}.execute();

    /** Runs the parser start executes with every page answered by html; asserts nothing escapes its thread. */
    static AsyncTask<?, ?, ?> parse(String html, Supplier<AsyncTask<?, ?, ?>> start) throws Exception {
        // The default handler is saved and restored in finally, so later tests keep the normal
        // handler and the normal AsyncTask executor.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // One-element arrays let the lambdas below write results the method then reads.
        Throwable[] escaped = {null};
        Thread[] worker = {null};
        AsyncTask<?, ?, ?>[] task = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> escaped[0] = e);
        // Every task runs on a new thread recorded in worker. Joining it after the task finishes
        // lets any exception thrown at the thread's end reach escaped before the check.
        ShadowPausedAsyncTask.overrideExecutor(r -> (worker[0] = new Thread(r)).start());
        try {
            serving(html, () -> run(task[0] = start.get()));
            worker[0].join();
            assertNull(escaped[0]);
            return task[0];
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void categoryLabelsOutsideTheListStayOutOfTheTags() throws Exception {
        parse(ASIDE + "<div class=details-wrap>" + HUB + "</div>", hub);
        // The label in ASIDE must not become the tag. Each item takes its own category, Hardver,
        // in all three layouts.
        assertEquals("Hardver", ActivityHUB.hubList.get(0).tag);
        parse(ASIDE + TEST, tests);
        assertEquals("Hardver", tab2Fragment.testsList.get(0).tag);
        parse(ASIDE + NEWS, news);
        assertEquals("Hardver", tab0Fragment.newsList.get(0).tag);
    }

    /** An item lacks an element or has a short date: the task is cancelled and its list gains nothing. */
    static void fails(String html, Supplier<AsyncTask<?, ?, ?>> start, List<?> list) throws Exception {
        // The task must end cancelled, and the list must stay empty.
        assertTrue(parse(html, start).isCancelled());
        assertEquals(0, list.size());
    }

    @Test
    public void aPageThatFailsPartwayIsCancelledAndAddsNothing() throws Exception {
        // In each case the first item is complete and only a later one is broken, so an empty list
        // proves the good item is dropped too. Short dates are a separate failure: 7.3.2020 for
        // tests, and a date without its surrounding words for TV.
        fails("<div class=details-wrap>" + HUB + HUB.replace("<span class='num-comment orangeBck'>2</span>", "") + "</div>", hub, ActivityHUB.hubList);
        fails(TEST + TEST.replace("<span class=productRate>9</span>", ""), tests, tab2Fragment.testsList);
        fails(TEST.replace("07.03.2020", "7.3.2020"), tests, tab2Fragment.testsList);
        fails(NEWS.replace("<img", "<a href=x></a><img"), news, tab0Fragment.newsList);
        String list = "<div class='youtube-videos active'><ul>" + TV;
        fails(list + TV.replace("<img data-src=i>", ""), tv, tab3Fragment.tvList);
        fails(list.replace("Objavljeno 29.02.2020. u 10:00", "29.02.2020."), tv, tab3Fragment.tvList);
        // This list is cleared here so the size check counts only this parse's additions.
        top10Fragment.top10List_1.clear();
        fails(TOP + TOP.replace("<div class=product-rate>9</div>", ""), () -> new ParserTop10(context, SITE + "top10", 0) {}.execute(), top10Fragment.top10List_1);
    }
}
