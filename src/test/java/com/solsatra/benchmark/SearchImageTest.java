/*
 * Robolectric tests of search and the image viewer. A query submitted from the main toolbar starts
 * ActivitySearch through an intent, and its rows open the link screen on click and share on long
 * click. search() instead sets ActivitySearch.userKeyword before building, for the empty-result
 * and failed-load cases. The image test sets ActivityImage.imageLink, waits for Glide to load it
 * and closes the screen with the toolbar's up button.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchImageTest extends AppTest {

    /**
     * The keyword is a static, so it must be written before buildActivity runs setup.
     */
    static ActivitySearch search(String words) {
        ActivitySearch.userKeyword = words;
        return Robolectric.buildActivity(ActivitySearch.class).setup().get();
    }

    @Test
    public void toolbarSearchListsResultsThatOpenAndShare() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.appBar);
        waitFor("the toolbar menu", () -> toolbar.getMenu().findItem(R.id.action_search) != null);
        while (next() != null) ;
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("samsung galaxy", true);
        // The drain loop before the query clears intents started during main's setup, so this
        // next() is the one the submitted query started.
        Intent intent = next();
        assertEquals(ActivitySearch.class.getName(), intent.getComponent().getClassName());

        // Built from that intent, the screen takes its title from the query.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        assertEquals("samsung galaxy", search.getSupportActionBar().getTitle());
        RecyclerView list = search.findViewById(R.id.search_recyclerView);
        waitFor("the results", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Samsung predstavio Galaxy S20 seriju", ((TextView) itemAt(list, 0).findViewById(R.id.newsLayout_title)).getText().toString());
        assertEquals("20.03.2020. 14:30", ((TextView) itemAt(list, 0).findViewById(R.id.newsLayout_date)).getText().toString());
        assertEquals("5", ((TextView) itemAt(list, 0).findViewById(R.id.newsLayout_commentCount)).getText().toString());
        itemAt(list, 0).performClick();
        assertEquals(ActivityNewsArticlesTests.class.getName(), next().getComponent().getClassName());
        assertEquals("http://www.benchmark.rs/vesti/1-samsung-predstavio-galaxy-s20-seriju", LinkContent.link);
        // A long click shares the row: ACTION_SEND whose text starts with the title, a newline and
        // the link.
        itemAt(list, 1).performLongClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Test: Samsung Galaxy S20+\nhttp://www.benchmark.rs/artikal/28-test-samsung-galaxy-s20"));
    }

    @Test
    public void searchSaysNoResultsAndRetriesAFailedLoad() throws Exception {
        View none = search("nepostojeca rec").findViewById(R.id.search_noResults);
        waitFor("the no-results text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("Nema rezultata pretrage.", ((TextView) none).getText().toString());

        ActivitySearch[] search = new ActivitySearch[1];
        // The search is started and its failure bar awaited inside unreachable; the retry tap
        // comes after the block, and five results must then load. The one-element array carries
        // the activity out of the lambda.
        unreachable(() -> {
            search[0] = search("acer");
            waitFor("the error Snackbar", () -> snackbar(search[0]) != null);
        });
        assertEquals("Greška! Proverite internet konekciju.", snackbar(search[0]));
        search[0].findViewById(android.support.design.R.id.snackbar_action).performClick();
        RecyclerView list = search[0].findViewById(R.id.search_recyclerView);
        waitFor("the retried results", () -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void imageViewerShowsTheImageAndClosesWithUp() {
        ActivityImage.imageLink = "http://img.benchmark.rs/slike/8-acer-predstavio-nove-predator-monitore.png";
        ActivityImage image = Robolectric.buildActivity(ActivityImage.class).setup().get();
        ImageView view = image.findViewById(R.id.image_imageView);
        waitFor("the loaded image", () -> view.getDrawable() instanceof GlideBitmapDrawable);
        Toolbar bar = image.findViewById(R.id.image_AppBar);
        // The up button is an ImageButton child of the toolbar; clicking each such child must
        // finish the screen.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(image.isFinishing());
    }
}
