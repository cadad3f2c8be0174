/*
 * Plays a YouTube video scraped from the web page whose address is in the static link, under a
 * title and two HTML description blocks taken from the same page. onCreate themes the views from
 * ActivityMain.nightMode, requests portrait and starts a ParserYT task. The task fetches the page
 * with Jsoup off the UI thread and writes title, desc and desc2 into this activity's fields and
 * the video id into its own field. On success onPostExecute passes them to setupVideo, which
 * starts the player; on any failure the task cancels itself and shows a retry snackbar. Fullscreen
 * and configuration changes both go through changeLayout, which picks portrait or landscape layout
 * from getRotation.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivityTV extends YouTubeBaseActivity implements YouTubePlayer.OnFullscreenListener {

    /**
     * SCREEN_ORIENTATION_SENSOR_PORTRAIT, which follows the sensor between the two portrait
     * directions, exists from API 9 (Gingerbread), so older devices fall back to fixed portrait.
     */
    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Static, so every instance shares it. onCreate, the refresh icon and the retry action all
     * start a parse with its value at that moment.
     */
    static String link = "";
    /**
     * These three are written by ParserYT.doInBackground on a worker thread and read in
     * onPostExecute on the UI thread. desc and desc2 hold raw HTML that setupVideo renders with
     * Html.fromHtml.
     */
    String title = "";
    String desc = "";
    String desc2 = "";

    Toolbar mToolbar;
    AppBarLayout appBarLayout;
    YouTubePlayerView youTubePlayerView;
    RelativeLayout rootLayout;
    CardView cardView;
    TextView tv_title, tv_desc, tv_desc2;
    ImageView iconBack, iconRefresh, appBarImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        mToolbar = (Toolbar) findViewById(R.id.yt_AppBar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        cardView = (CardView) findViewById(R.id.yt_cardView);
        tv_title = (TextView) findViewById(R.id.yt_title);
        tv_desc = (TextView) findViewById(R.id.yt_desc);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        tv_desc2 = (TextView) findViewById(R.id.yt_desc2);
        iconBack = (ImageView) findViewById(R.id.yt_backIcon);
        iconRefresh = (ImageView) findViewById(R.id.yt_refreshIcon);
        appBarImage = (ImageView) findViewById(R.id.yt_AppBar_image);

        // Night and day branches set the same views, so a view added to one branch needs its
        // counterpart in the other.
        if (ActivityMain.nightMode) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));
            iconBack.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_back_white));
            // View.setBackground exists only from API 16; below that the older
            // setBackgroundDrawable does the same job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iconBack.setBackground(getResources().getDrawable(R.drawable.item_selector_night));
            } else {
                iconBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_selector_night));
            }
            iconRefresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh_white));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorCard_Night));
            tv_title.setTextColor(getResources().getColor(R.color.colorText_Night));
            tv_desc.setTextColor(getResources().getColor(R.color.colorTextLight_Night));
            tv_desc2.setTextColor(getResources().getColor(R.color.colorTextLight_Night));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar_white));
        } else {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            iconBack.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_back));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iconBack.setBackground(getResources().getDrawable(R.drawable.item_selector));
            } else {
                iconBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_selector));
            }
            iconRefresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_refresh));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorCard));
            tv_title.setTextColor(getResources().getColor(R.color.colorText));
            tv_desc.setTextColor(getResources().getColor(R.color.colorTextLight));
            tv_desc2.setTextColor(getResources().getColor(R.color.colorTextLight));
            appBarImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_appbar));
        }

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tap starts a new task on the current static link. Tasks already running are not
        // stopped, and each one that finishes calls setupVideo.
        iconRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ParserYT(link).execute();
            }
        });

        setRequestedOrientation(PORTRAIT_ORIENTATION);
        // The parse runs after the orientation request, so the first changeLayout call comes from
        // the player or a configuration change, not from here.
        new ParserYT(link).execute();
    }

    /**
     * Decides whether each description view is shown, starts the asynchronous player setup with
     * the id, and sets the texts. The texts are set straight after initialize returns, before the
     * player callback fires.
     */
    public void setupVideo(final String video_id, String title, String desc, String desc2) {
        try {
            // desc is the markup of the matched summary items, so an item with no content produces
            // exactly this string and the view is hidden. When nothing matched at all, Jsoup
            // returns "", which does not equal this string, so the view stays visible with empty
            // text.
            if (desc.equals("<li class=\"tv-summary-all\"></li>")) {
                tv_desc.setVisibility(View.GONE);
            } else {
                tv_desc.setVisibility(View.VISIBLE);
            }
            // desc2 is "" when no paragraph matched, and that hides the second description.
            if (desc2.equals("")) {
                tv_desc2.setVisibility(View.GONE);
            } else {
                tv_desc2.setVisibility(View.VISIBLE);
            }
            youTubePlayerView.initialize(getResources().getString(R.string.API_KEY), new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                    // With the custom-layout flag the player does not resize itself for
                    // fullscreen; it calls onFullscreen, and changeLayout does the resizing.
                    youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                    youTubePlayer.setOnFullscreenListener(ActivityTV.this);
                    // This flag makes the player enter fullscreen whenever the device is in
                    // landscape, which again ends in onFullscreen.
                    youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    // loadVideo takes a bare video id, which is why ParserYT strips the embed URL
                    // down to the part before any '?'.
                    youTubePlayer.loadVideo(video_id);
                    youTubePlayer.play();
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                    Snackbar.make(rootLayout, "GREŠKA! Pokušajte ponovo...", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            });

            tv_title.setText(title);
            tv_desc.setText(Html.fromHtml(desc));
            tv_desc2.setText(Html.fromHtml(desc2));
        } catch (Exception e) {
            Snackbar.make(rootLayout, "GREŠKA! Pokušajte ponovo...", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ParserYT(link).execute();
                }
            }).show();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        // The fullscreen flag itself is ignored; the layout follows the actual display rotation.
        changeLayout();
    }

    /**
     * In portrait, this shows the system UI, app bar and card, and the player wraps its content.
     * In landscape, it hides all of them and the player fills the screen. The bars are hidden with
     * window flags below API 16 and with system UI flags from it on.
     */
    public void changeLayout() {
        // The player's existing LayoutParams object is changed in place in both branches.
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) youTubePlayerView.getLayoutParams();
        if (getRotation(ActivityTV.this).equals("portrait")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(0, 0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int hideOptions = 0;
                // A visibility value of 0 clears every system UI flag, so the status and
                // navigation bars come back.
                decorView.setSystemUiVisibility(hideOptions);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int hideOptions = 0;
                decorView.setSystemUiVisibility(hideOptions);
            }
            playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            playerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            cardView.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int hideOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(hideOptions);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                // From KitKat the immersive flag keeps the bars hidden until the user swipes in
                // from an edge. The layout flags let content draw behind the bars, so the player
                // does not jump when they appear.
                int hideOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(hideOptions);
            }
            cardView.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            playerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            playerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout();
    }

    /**
     * Rotation is measured from the display's natural orientation. ROTATION_90 or ROTATION_270
     * gives "landscape"; ROTATION_0, ROTATION_180 or any other value gives "portrait". For
     * example, a phone turned a quarter turn reports ROTATION_90, so changeLayout takes its
     * landscape branch.
     */
    public String getRotation(Context context) {
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return "landscape";
            case Surface.ROTATION_270:
                return "landscape";
            default:
                return "portrait";
        }
    }

    /**
     * The String result is always null. Results travel through the outer activity's fields and
     * this task's youtube_link, and onPostExecute reads them on the UI thread.
     */
    public class ParserYT extends AsyncTask<Void, Integer, String> {

        Document doc;
        Elements htmlElements;
        /**
         * Hides the outer static link. Retries started from onCancelled reuse this copy, not the
         * current static value.
         */
        String link = "";
        String youtube_link = "";

        public ParserYT(String link) {
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // get() blocks until the page arrives. Network or HTTP errors throw and go to the
                // catch, which cancels the task.
                doc = Jsoup.connect(link).userAgent("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30").get();
                htmlElements = doc.select("div.bech_content_wrap iframe.youtube-frame");
                // When several iframes match, the loop keeps the src of the last one. When none
                // match, youtube_link stays "", and substring(30) below throws.
                for (Element element : htmlElements) {
                    youtube_link = element.attr("src");
                }
                // select returns a new list each time, so clearing the old one only drops the
                // earlier matches before the variable is reassigned.
                htmlElements.clear();
                htmlElements = doc.select("div.bech_content_wrap h1.headtitle");
                // Like the iframe loop, keeps the text of the last matching heading; with no match
                // the previous title stays.
                for (Element element : htmlElements) {
                    title = element.text();
                }
                htmlElements.clear();
                // toString gives the outer HTML of all matched elements joined by newlines, so
                // desc keeps the li tags that setupVideo compares against.
                desc = doc.select("div.bech_content_wrap li.tv-summary-all").toString();
                htmlElements.clear();
                desc2 = doc.select("div.bech_content_wrap div.tv-content p").toString();

                // Drops a fixed 30-character prefix. For example, a src of 30 prefix characters
                // plus "abc123?rel=0" becomes "abc123?rel=0". A src shorter than 30 characters
                // throws here; like a failed fetch, that cancels the parse and shows a retry bar.
                youtube_link = youtube_link.substring(30);
                // Cuts at the first '?'. For example, "abc123?rel=0" becomes "abc123" when i is 6;
                // the new length is 6, so the loop ends right after.
                for (int i = 0; i < youtube_link.length(); i++) {
                    if(youtube_link.charAt(i) == '?') {
                        youtube_link = youtube_link.substring(0, i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After cancel, AsyncTask runs onCancelled instead of onPostExecute, so setupVideo
                // is not called with partial data.
                cancel(true);
            }

            // The null is never read; onPostExecute uses the fields.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs on the UI thread. The snackbar stays until the user acts, and its action starts
            // a new task on this task's link.
            Snackbar.make(rootLayout, "GREŠKA! Učitavanje nije uspelo.", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ParserYT(link).execute();
                }
            }).show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Hands over whatever the fields hold at this point, including any values left from an
            // earlier parse.
            setupVideo(youtube_link, title, desc, desc2);
        }
    }
}
