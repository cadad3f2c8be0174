/*
 * Loads the comments for the static link with a Volley GET, rebuilds commentsList from the JSON
 * and lets AdapterComments show it. Like and dislike clicks send a vote for the clicked row and
 * copy the counts in the answer into that DataComments. A quote click puts the comment's plain
 * text, wrapped in quote markup, into the reply box. The send button checks for text and a stored
 * login, posts the reply, and on success empties the box and loads the list again. commentsList is
 * indexed by adapter positions, and queue must be built in onCreate before any request runs.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Lists, votes on and posts the comments of the static link, which must be set before this
 * activity starts.
 */
public class ActivityComments extends AppCompatActivity {

    /**
     * Read and URL-encoded each time commentsRequest or commentRequest builds its URL, so the
     * value at request time is the one used.
     */
    static String link = "";

    /**
     * Shared with commentsAdapter, which indexes it by layout position; each successful load
     * clears and refills it in place rather than replacing the list object.
     */
    ArrayList<DataComments> commentsList = new ArrayList<>();
    AdapterComments commentsAdapter;
    RecyclerView commentsRecyclerView;
    Toolbar mToolbar;
    CoordinatorLayout rootLayout;
    EditText replyEditText;
    AppCompatButton sendButton;
    /**
     * Built in onCreate before the first load; every request method adds to it, so none may run
     * before onCreate.
     */
    RequestQueue queue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        mToolbar = (Toolbar) findViewById(R.id.comments_AppBar);
        commentsRecyclerView = (RecyclerView) findViewById(R.id.comments_recyclerView);
        rootLayout = (CoordinatorLayout) findViewById(R.id.comments_rootLayout);
        replyEditText = (EditText) findViewById(R.id.comments_replyEditText);
        sendButton = (AppCompatButton) findViewById(R.id.comments_sendButton);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Komentari");

        // nightMode is read only here, so a change made while this activity lives does not restyle
        // it.
        if (ActivityMain.nightMode) {
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_Night));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText_Night));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
            replyEditText.setBackgroundColor(getResources().getColor(R.color.colorCard_Night));
            replyEditText.setTextColor(getResources().getColor(R.color.colorText_Night));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_arrow_back));
            mToolbar.setTitleTextColor(getResources().getColor(R.color.colorText));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            replyEditText.setBackgroundColor(getResources().getColor(R.color.colorCard));
            replyEditText.setTextColor(getResources().getColor(R.color.colorText));
        }
        replyEditText.setHintTextColor(getResources().getColor(R.color.colorAccent));
        sendButton.setSupportBackgroundTintList(getResources().getColorStateList(R.color.button_primary));

        // Must come before the listeners can fire and before commentsRequest at the end of
        // onCreate, which both add requests to this queue.
        queue = Volley.newRequestQueue(this);

        commentsAdapter = new AdapterComments(commentsList, this);
        commentsAdapter.setOnLikeClickListener(new AdapterComments.OnLikeClickListener() {
            @Override
            public void onLikeClick(View view, int commentsLayoutPosition) {
                // The adapter's layout position is used directly as the index into commentsList.
                voteRequest(commentsLayoutPosition, "like");
            }
        });
        commentsAdapter.setOnDislikeClickListener(new AdapterComments.OnDislikeClickListener() {
            @Override
            public void onDislikeClick(View view, int commentsLayoutPosition) {
                voteRequest(commentsLayoutPosition, "dislike");
            }
        });
        commentsAdapter.setOnQuoteClickListener(new AdapterComments.OnQuoteClickListener() {
            @Override
            public void onQuoteClick(View view, int commentsLayoutPosition) {
                DataComments comment = commentsList.get(commentsLayoutPosition);
                // Jsoup turns the stored HTML into plain text, so the text "<p>Hi <b>all</b></p>"
                // by a user named name becomes "[QUOTE=name]Hi all[/QUOTE]" plus a newline. Any
                // draft already in the box is replaced.
                replyEditText.setText("[QUOTE=" + comment.getName() + "]" + Jsoup.parse(comment.getText()).text() + "[/QUOTE]\n");
                // Puts the cursor after the trailing newline, so typing continues below the quote.
                replyEditText.setSelection(replyEditText.getText().length());
                replyEditText.requestFocus();
            }
        });

        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentsRecyclerView.setAdapter(commentsAdapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, and the trimmed text is
                // what gets sent.
                String text = replyEditText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(ActivityComments.this, "Unesite tekst komentara.", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences sp = getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
                // A missing or false isLogin opens the login screen and drops this send; the typed
                // text stays in the box for another try.
                if (!sp.getBoolean("isLogin", false)) {
                    startActivity(new Intent(ActivityComments.this, ActivityLogin.class));
                    return;
                }
                commentRequest(sp, text);
            }
        });

        commentsRequest();
    }

    // Every request's failure is told the same way
    final Response.ErrorListener showError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Logs the failure and shows a generic toast; the list and any vote counts are left as
            // they were.
            error.printStackTrace();
            Toast.makeText(ActivityComments.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Percent-encodes s as UTF-8 for a query value; for example "a b&c" becomes "a+b%26c". UTF-8
     * is always supported by Java, so the raw fallback is not reached in practice.
     */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public void commentsRequest() {
        // Encoding keeps any ? or & inside the link from splitting the query.
        String url = "http://www.portal.example/api/comments?link=" + encode(link);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The array is read before the list is cleared, so an answer without
                            // "comments" throws here and leaves the old list on screen.
                            JSONArray comments = response.getJSONArray("comments");
                            commentsList.clear();
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject c = comments.getJSONObject(i);
                                // Each field is read with getString, so a missing key throws
                                // JSONException and lands in the catch below. The "avatar" value
                                // becomes imageLink.
                                commentsList.add(new DataComments(c.getString("id"), c.getString("name"),
                                        c.getString("avatar"), c.getString("date"), c.getString("text"),
                                        c.getString("like"), c.getString("dislike")));
                            }
                            // The whole list was replaced, so every row is rebound.
                            commentsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Toast.makeText(ActivityComments.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, showError);
        // Without caching, each load reaches the server, so new comments and changed counts show
        // up instead of a stored earlier answer.
        jsonRequest.setShouldCache(false);
        queue.add(jsonRequest);
    }

    /**
     * Sends one vote; the comment's shown counts become the ones the answer holds.
     */
    public void voteRequest(final int position, String type) {
        final DataComments comment = commentsList.get(position);
        // Set before the request is sent and not reset when it fails; a reload builds fresh
        // DataComments objects with voted false.
        comment.voted = true;
        // type is "like" or "dislike", as passed by the two vote listeners.
        String url = "http://www.portal.example/api/vote?id=" + encode(comment.id) + "&type=" + type;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server's counts replace the local ones instead of being
                            // incremented here. The row is found again by indexOf, because a
                            // reload in between can move or replace entries, so the captured
                            // position may be stale.
                            comment.setLike(response.getString("like"));
                            comment.setDislike(response.getString("dislike"));
                            // with a payload the same row is rebound, keeping its votes disabled
                            commentsAdapter.notifyItemChanged(commentsList.indexOf(comment), "vote");
                        } catch (JSONException e) {
                            Toast.makeText(ActivityComments.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, showError);
        jsonRequest.setShouldCache(false);
        queue.add(jsonRequest);
    }

    /**
     * Posts the reply as the user ActivityLogin.saveUserPass stored; username and password are
     * sent in the Base64 form they were stored in.
     */
    public void commentRequest(SharedPreferences sp, String text) {
        // userID, username and password come as stored in preferences, each defaulting to "" when
        // absent; the reply text is encoded like the link.
        String url = "http://www.portal.example/api/comment?link=" + encode(link)
                + "&userid=" + sp.getString("userID", "")
                + "&username=" + sp.getString("username", "")
                + "&password=" + sp.getString("password", "")
                + "&text=" + encode(text);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server's message is shown whether or not the post succeeded.
                            Toast.makeText(ActivityComments.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            // Only a true status clears the box and reloads, so the new comment
                            // appears with server-assigned data; on false the draft stays for
                            // editing.
                            if (response.getBoolean("status")) {
                                replyEditText.setText("");
                                commentsRequest();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ActivityComments.this, "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, showError);
        jsonRequest.setShouldCache(false);
        queue.add(jsonRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes instead of navigating to a parent, returning to whichever screen started this
        // one; true marks the navigation as handled.
        finish();
        return true;
    }
}
