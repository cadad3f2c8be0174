/*
 * Robolectric tests of the comments screen and its adapter, from loading and voting to quoting,
 * sending, date display and night colours. The open helper sets the static link that
 * ActivityComments reads, builds the activity and waits until the adapter holds more than one row.
 * The tests then read row views through text and itemAt. Static fields such as
 * ActivityComments.link and ActivityMain.nightMode must be set before the activity is built,
 * because they are the activity's only inputs here. Sending reads the login state from shared
 * preferences, so the send test writes those values between clicks.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommentsTest extends AppTest {

    /**
     * Base of every comment-page link the tests open; each test appends an article path to it.
     */
    static final String SITE = "http://www.benchmark.rs/";

    /**
     * The wait requires at least two rows because the tests read positions 0 and 1. The link has
     * to be assigned before buildActivity, since the activity is started without an intent.
     */
    static RecyclerView open(String link) {
        ActivityComments.link = link;
        ActivityComments a = Robolectric.buildActivity(ActivityComments.class).setup().get();
        RecyclerView list = a.findViewById(R.id.comments_recyclerView);
        waitFor("the comments", () -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /**
     * Finds the row at the given adapter position through itemAt, then reads the text of the
     * TextView with the given id inside it.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) itemAt(list, row).findViewById(id)).getText().toString();
    }

    /**
     * One vote on a comment must lock all four vote controls of that row, so neither a second like
     * nor a dislike can follow.
     */
    static void assertVotedOnce(View row) {
        for (int id : new int[]{R.id.comments_likeText, R.id.comments_likeImage, R.id.comments_dislikeText, R.id.comments_dislikeImage})
            assertFalse(row.findViewById(id).isClickable());
    }

    @Test
    public void listsVotesAndQuotesTheComments() {
        RecyclerView list = open(SITE + "vesti/1-samsung-predstavio-galaxy-s20-seriju");
        assertEquals("Pera", text(list, 0, R.id.commentsLayout_name));
        // The expected body ends with a space and U+FFFC, the object replacement character, so the
        // rendered text carries an embedded object after the words.
        assertEquals("Odlična vest! \uFFFC", text(list, 0, R.id.commentsLayout_text));
        // The date is shown as day.month.year, then "u", then hours:minutes.
        assertEquals("20.03.2020 u 15:10", text(list, 0, R.id.commentsLayout_date));
        assertEquals("Mika", text(list, 1, R.id.commentsLayout_name));

        // The count is read before the click and the test waits for exactly one more. The number
        // changes only when the answer arrives, not on the click itself.
        int likes = Integer.parseInt(text(list, 0, R.id.comments_likeText));
        itemAt(list, 0).findViewById(R.id.comments_likeText).performClick();
        waitFor("the like answer", () -> text(list, 0, R.id.comments_likeText).equals("" + (likes + 1)));
        assertVotedOnce(itemAt(list, 0));
        // the voted row's holder, recycled for another comment, takes that comment's vote state
        RecyclerView.ViewHolder holder = list.getChildViewHolder(itemAt(list, 0));
        // Rebinding the holder to comment 1, which has no vote, must make the like control
        // clickable again.
        list.getAdapter().bindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.comments_likeText).isClickable());
        // Binding it back to comment 0 must restore the lock, so the vote state follows the
        // comment, not the view.
        list.getAdapter().bindViewHolder(holder, 0);
        assertVotedOnce(holder.itemView);

        int dislikes = Integer.parseInt(text(list, 1, R.id.comments_dislikeText));
        // The vote is cast through the image rather than the text, which checks that either
        // control of a kind counts as a vote.
        itemAt(list, 1).findViewById(R.id.comments_dislikeImage).performClick();
        waitFor("the dislike answer", () -> text(list, 1, R.id.comments_dislikeText).equals("" + (dislikes + 1)));
        assertVotedOnce(itemAt(list, 1));

        itemAt(list, 0).findViewById(R.id.commentsLayout_quote).performClick();
        EditText reply = list.getRootView().findViewById(R.id.comments_replyEditText);
        // The quote holds the name and the words but neither the trailing space nor the U+FFFC
        // seen at the top, so the quoted text differs from the displayed text. A newline follows
        // the closing tag.
        assertEquals("[QUOTE=Pera]Odlična vest![/QUOTE]\n", reply.getText().toString());
    }

    @Test
    public void sendPostsForTheUserOnly() {
        RecyclerView list = open(SITE + "vesti/8-acer-predstavio-nove-predator-monitore");
        View root = list.getRootView();
        EditText reply = root.findViewById(R.id.comments_replyEditText);
        // With an empty reply, send is refused with a toast and nothing is posted.
        root.findViewById(R.id.comments_sendButton).performClick();
        assertEquals("Unesite tekst komentara.", ShadowToast.getTextOfLatestToast());

        reply.setText("Odličan monitor");
        root.findViewById(R.id.comments_sendButton).performClick();
        // With text but no login, send starts ActivityLogin instead of posting.
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());

        // The login state goes straight into shared preferences, with user name and password
        // Base64-encoded without line breaks. commit, rather than apply, makes the values present
        // before the next click.
        prefs().edit()
                .putBoolean("isLogin", true).putString("userID", "1")
                .putString("username", Base64.encodeToString("pera".getBytes(), Base64.NO_WRAP))
                .putString("password", Base64.encodeToString("pera123".getBytes(), Base64.NO_WRAP)).commit();
        // nanoTime makes the text unique per run, so the row that is found is this send's comment
        // and not one left by an earlier run.
        String words = "Komentar " + System.nanoTime();
        reply.setText(words);
        int before = list.getAdapter().getItemCount();
        root.findViewById(R.id.comments_sendButton).performClick();
        // Sending reloads the list. Its count grows from before to before + 1, and the new comment
        // is expected at position before - 1, the second-to-last row.
        waitFor("the reloaded comments", () -> list.getAdapter().getItemCount() == before + 1);
        // Scrolling first lays that row out so itemAt can reach it.
        list.scrollToPosition(before - 1);
        assertEquals("pera", text(list, before - 1, R.id.commentsLayout_name));
        assertEquals(words, text(list, before - 1, R.id.commentsLayout_text));
        // A successful send empties the reply field.
        assertEquals("", reply.getText().toString());
    }

    @Test
    public void datesAreReorderedOrShownAsGiven() {
        // The first date is read month first, so 12.31.2019 - 23:05 becomes 31.12.2019 u 23:05.
        // The second cannot be read month first because there is no month 13, and the third is not
        // a date, so both are shown as given.
        ArrayList<DataComments> comments = new ArrayList<>(Arrays.asList(
                new DataComments("1", "Pera", "", "12.31.2019 - 23:05", "a", "0", "0"),
                new DataComments("2", "Mika", "", "13.01.2020 - 10:00", "b", "0", "0"),
                new DataComments("3", "Laza", "", "juče", "c", "0", "0")));
        Context context = RuntimeEnvironment.getApplication();
        // A bare RecyclerView with a LinearLayoutManager tests AdapterComments on its own, without
        // the activity or any load.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new AdapterComments(comments, context));
        assertEquals("31.12.2019 u 23:05", text(list, 0, R.id.commentsLayout_date));
        assertEquals("13.01.2020 - 10:00", text(list, 1, R.id.commentsLayout_date));
        assertEquals("juče", text(list, 2, R.id.commentsLayout_date));
    }

    @Test
    public void nightModeColoursTheComments() {
        ActivityMain.nightMode = true;
        RecyclerView list = open(SITE + "vesti/8-acer-predstavio-nove-predator-monitore");
        int night = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorCard_Night);
        // In night mode both the comment card and the reply field take the colorCard_Night colour.
        assertEquals(night, ((CardView) itemAt(list, 0).findViewById(R.id.commentsLayout_cardView)).getCardBackgroundColor().getDefaultColor());
        assertEquals(night, ((ColorDrawable) list.getRootView().findViewById(R.id.comments_replyEditText).getBackground()).getColor());
    }
}
