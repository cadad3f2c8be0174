/*
 * Shows one article page: it fetches a page with Jsoup on a background task, cuts out the part for
 * the current section, wraps it in a fixed HTML head with day or night CSS, and loads the result
 * into a WebView under a header with title, tag, comment count and image. getInstance stores the
 * page index, and onViewCreated binds the views, calls setupViews, then starts ParserContent,
 * whose onPostExecute fills the header and calls showContent. Section, link, title, font size and
 * several flags are static, so every instance and the screens that set them share one copy.
 * Touches on the WebView arm changedUrl, which lets shouldOverrideUrlLoading send tapped links to
 * other screens or the browser.
 */
package com.solsatra.benchmark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements OnTouchListener only to watch the WebView for touches; see onTouch at the end.
 */
public class LinkContent extends Fragment implements View.OnTouchListener{

    /**
     * Index of this fragment's page. When morePages is set it indexes
     * ActivityNewsArticlesTests.listOfPages, and it is shown one-based in the page counter.
     */
    int position = 0;
    WebView contentWebView;
    ImageView mainImage;
    NestedScrollView scrollView;
    TextView mainTitle,mainTag,mainCommentCount,mainPageCount;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so shared by all instances. onCreateView overwrites fontSize from preferences, so
     * the 18 here only holds until the first view is created. clickedPosition picks the list entry
     * whose image showContent may use.
     */
    static int fontSize=18,clickedPosition=0;
    /**
     * Static inputs set by other screens before this fragment loads. section chooses selectors and
     * layout ("news", "hub", "tv", "top10"), link is the URL fetched when morePages is false, and
     * ParserContent writes title from the fetched page.
     */
    static String section = "news",title="",link="";
    /**
     * parsedContent holds the full HTML handed to the WebView. mainImageLink holds the header
     * image URL found by the parser, which is opened full screen on tap.
     */
    String parsedContent="",mainImageLink="";
    /**
     * Set on a touch-down in the WebView and cleared when a page finishes.
     * shouldOverrideUrlLoading only intercepts navigation while it is true.
     */
    Boolean  changedUrl = false;
    /**
     * morePages switches to multi-page mode, where the URL comes from listOfPages. clickedOnLink
     * marks that the current article was reached by tapping a link, and showContent resets it
     * after loading.
     */
    static boolean morePages = false,clickedOnLink=false;
    /**
     * URL of the last page the WebView finished, so a navigation to that same URL is not
     * intercepted.
     */
    String currentUrl=null;
    /**
     * True from onPreExecute until the task finishes or is cancelled. onViewCreated skips starting
     * a second fetch while it is set.
     */
    boolean isRefreshing = false;


    /**
     * Stores the page index in the arguments bundle rather than in a field, so it survives
     * fragment recreation; onViewCreated reads it back. For example, getInstance(2) is shown as
     * page 3.
     */
    public static LinkContent getInstance(int position){
        LinkContent content = new LinkContent();
        Bundle args = new Bundle();
        args.putInt("position", position);
        content.setArguments(args);
        return content;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null parent, the inflated root takes no layout params from the container; the
        // fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.link_content,null);
        // Reads the saved font size (16 if none) into the shared static before setupViews and
        // showContent use it.
        fontSize = getActivity().getSharedPreferences("benchmarkPreferences", getActivity().MODE_PRIVATE).getInt("fontSize",16);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the fragment. contentWebView is set in onViewCreated,
        // which runs before the fragment resumes.
        contentWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        contentWebView.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is valid here because onCreateView has already returned the view.
        scrollView = (NestedScrollView)getView().findViewById(R.id.content_ScrollView);
        mainImage = (ImageView)getView().findViewById(R.id.content_mainImage);
        mainTag = (TextView)getView().findViewById(R.id.content_mainTag);
        mainTitle = (TextView)getView().findViewById(R.id.content_mainTitle);
        mainCommentCount = (TextView)getView().findViewById(R.id.content_mainCommentCount);
        contentWebView = (WebView)getView().findViewById(R.id.content_webView);
        swipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeRefreshLayout_tabContent);
        mainPageCount = (TextView)getView().findViewById(R.id.content_mainPageCount);

        // Hidden until a parse finishes; onPostExecute decides whether they show.
        mainTag.setVisibility(View.INVISIBLE);
        mainCommentCount.setVisibility(View.INVISIBLE);

        position = getArguments().getInt("position");
        setupViews();

        // Picks the URL: in multi-page mode the link of this fragment's page, otherwise the shared
        // static link. The isRefreshing guard avoids a duplicate fetch when the view is rebuilt
        // while this instance's task still runs.
        if (morePages){
            if (!isRefreshing){
                new ParserContent(ActivityNewsArticlesTests.listOfPages.get(position).getLink()).execute();
            }
        }else {
            if (!isRefreshing){
                new ParserContent(link).execute();
            }
        }
    }

    /**
     * Wires listeners, the page counter, per-section visibility, text sizes and day/night colours.
     * It uses the bound view fields, so it must run after the findViewById calls.
     */
    public void setupViews(){
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ActivityImage.class);
                // The image screen reads its URL from a static field, so the field is set before
                // the activity starts.
                ActivityImage.imageLink = mainImageLink;
                startActivity(intent);
            }
        });
        // Routes WebView touches to onTouch, which arms link interception.
        contentWebView.setOnTouchListener(this);
        if (morePages){
            // The counter is one-based over all pages, so position 1 with 3 pages gives "2/3".
            // Only the first page shows the header image.
            mainPageCount.setText(Integer.toString(position+1) + "/" + Integer.toString(ActivityNewsArticlesTests.listOfPages.size()));
            if (position>0){
                mainImage.setVisibility(View.GONE);
            }else {
                mainImage.setVisibility(View.VISIBLE);
            }
        }else {
            // Outside multi-page mode, the total is one more than the list size, so an empty list
            // at position 0 gives "1/1".
            mainPageCount.setText(Integer.toString(position+1) + "/" + Integer.toString(ActivityNewsArticlesTests.listOfPages.size()+1));
            // tv shows tag and comment count but no image or counter. top10 hides all four. Other
            // sections show the image and counter.
            if (section.equals("tv")){
                mainImage.setVisibility(View.GONE);
                mainPageCount.setVisibility(View.GONE);
                mainTag.setVisibility(View.VISIBLE);
                mainCommentCount.setVisibility(View.VISIBLE);
            }else if (section.equals("top10")){
                mainImage.setVisibility(View.GONE);
                mainPageCount.setVisibility(View.GONE);
                mainTag.setVisibility(View.GONE);
                mainCommentCount.setVisibility(View.GONE);
            }else {
                mainImage.setVisibility(View.VISIBLE);
                mainPageCount.setVisibility(View.VISIBLE);
            }
        }

        // Sizes follow the preference: with 16, tag and comment count are 12sp, the title is 20sp
        // and the counter is 14sp.
        mainTag.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize -4);
        mainCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize-4);
        mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize+4);
        mainPageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize-2);


        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-fetches the same URL choice as onViewCreated, but without the
                // isRefreshing guard.
                new ParserContent(morePages ? ActivityNewsArticlesTests.listOfPages.get(position).getLink() : link).execute();
            }
        });

        if (ActivityMain.nightMode){
            mainTitle.setTextColor(getResources().getColor(R.color.colorText_Night));
            mainImage.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
            mainPageCount.setTextColor(getResources().getColor(R.color.colorText_Night));
        }else {
            mainTitle.setTextColor(getResources().getColor(R.color.colorText));
            mainImage.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mainPageCount.setTextColor(getResources().getColor(R.color.colorText));
        }
    }

    /**
     * Configures the WebView, sets its clients, loads the header image and then loads
     * parsedContent. It runs from onPostExecute on the UI thread after parsing, and any exception
     * is only printed.
     */
    public void showContent(){
        try {
            contentWebView.setFocusable(true);
            contentWebView.setFocusableInTouchMode(true);
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setBuiltInZoomControls(false);
            contentWebView.getSettings().setLoadWithOverviewMode(true);
            contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            contentWebView.getSettings().setAllowFileAccess(false);
            // All four font settings take the same preference value, so the page text matches the
            // header's base size.
            contentWebView.getSettings().setDefaultFontSize(fontSize);
            contentWebView.getSettings().setMinimumLogicalFontSize(fontSize);
            contentWebView.getSettings().setDefaultFixedFontSize(fontSize);
            contentWebView.getSettings().setMinimumFontSize(fontSize);
            contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Resources are served from the cache when present, even if stale, and fetched from
            // the network only otherwise.
            contentWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            contentWebView.getSettings().setDomStorageEnabled(true);
            contentWebView.getSettings().setDatabaseEnabled(true);
            contentWebView.getSettings().setAppCacheEnabled(true);
            contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Supplies an empty full-size frame as the video loading view. If building it throws,
            // the exception is logged and null is returned.
            contentWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public View getVideoLoadingProgressView() {
                    try {
                        FrameLayout frameLayout = new FrameLayout(LinkContent.this.getContext());
                        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        return frameLayout;
                    }catch (Exception e){
                        Crashlytics.logException(e);
                        return null;
                    }

                }
            });

            contentWebView.setWebViewClient(new WebViewClient(){


                // Once loading ends, shows the WebView with a fade, disarms interception,
                // remembers the URL and stops the refresh spinner. The post puts the spinner
                // change on the view's message queue.
                @Override
                public void onPageFinished(WebView view, String url) {
                    contentWebView.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(500).playOn(contentWebView);

                    changedUrl=false;
                    currentUrl=contentWebView.getUrl();
                    if (swipeRefreshLayout!=null){
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Hidden while loading so a partly rendered page is not seen; onPageFinished
                    // shows it again.
                    contentWebView.setVisibility(View.INVISIBLE);
                }

                // Links the user tapped are routed to app screens or the browser instead of loading in place
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only navigation that follows a touch and goes to a new URL is intercepted.
                    // Loads the code starts itself, such as loadData, return false and load
                    // normally.
                    if (changedUrl && !url.equals(currentUrl)){

                        // Branches test with contains, in order, so the first match wins. For
                        // instance, a tag URL goes to the hub branch even though it also matches
                        // the general site branch below.
                        if (url.contains("http://www.benchmark.rs/vesti") || url.contains("http://www.benchmark.rs/artikal")){

                            for (int i=0;i<ActivityNewsArticlesTests.listOfPages.size();i++){
                                if (url.equals(ActivityNewsArticlesTests.listOfPages.get(i).getLink())){
                                }

                            }
                                // Finishes the hosting activity and starts it again with its own
                                // intent, after pointing the static link at the tapped URL and
                                // setting the flags, so the new instance fetches that article. The
                                // statics belong to the class, so they outlive the finished
                                // activity.
                                Intent intent = getActivity().getIntent();
                                getActivity().finish();
                                link = url;
                                ActivityNewsArticlesTests.checkMultiPage = true;
                                clickedOnLink = true;
                                section = "news";
                                startActivity(intent);

                        }else if (url.contains("http://www.benchmark.rs/aktuelno") || url.contains("http://www.benchmark.rs/tag/")){
                            // Opens the hub list for the tapped URL starting at page 1. Its static
                            // list is cleared first so old entries are not shown with the new
                            // link.
                            Intent intent = new Intent(getActivity(),ActivityHUB.class);
                            ActivityHUB.currentPage = 1;
                            ActivityHUB.section = "hub";
                            ActivityHUB.link = url;
                            ActivityHUB.hubList.clear();
                            startActivity(intent);
                        }else if (url.contains("http://www.benchmark.rs/assets") || url.contains("http://img.benchmark.rs/")){
                            // Image URLs open in the full-screen image screen, which reads the
                            // static imageLink.
                            Intent intent = new Intent(getActivity(),ActivityImage.class);
                            ActivityImage.imageLink = url;
                            startActivity(intent);
                        }else if (url.contains("http://www.benchmark.rs/")) {
                            // Any other page on the site opens in the hub screen with section
                            // "other".
                            Intent intent = new Intent(getActivity(), ActivityHUB.class);
                            ActivityHUB.currentPage = 1;
                            ActivityHUB.section = "other";
                            ActivityHUB.link = url;
                            ActivityHUB.hubList.clear();
                            startActivity(intent);
                        }else if (url.contains("http://www.benchmark.rs/top10")){
                            getActivity().finish();
                            ActivityMain.drawerLayout.openDrawer(Gravity.LEFT);
                        }else {
                            // Links off the site go to whatever app handles ACTION_VIEW for the
                            // URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        // Returning true stops the WebView from loading the URL itself.
                        return true;
                    }
                    return false;
                }
            });
            // When ActivityMain.wifiMultiPageOnly is set and no link was tapped, the "news"
            // section reuses the image of the clicked list entry. Every other case loads the image
            // URL the parser found.
            if (ActivityMain.wifiMultiPageOnly && !clickedOnLink){
                if (section.equals("news")){
                    Glide.with(getActivity())
                            .load(tab0Fragment.newsList.get(clickedPosition).getImageLink())
                            .centerCrop()
                            .crossFade(1000)
                            .error(getResources().getDrawable(R.drawable.placeholder_wide))
                            .into(mainImage);
                }else {
                    Glide.with(getActivity())
                            .load(mainImageLink)
                            .centerCrop()
                            .crossFade(1000)
                            .error(getResources().getDrawable(R.drawable.placeholder_wide))
                            .into(mainImage);
                }

            }else {
                Glide.with(getActivity())
                        .load(mainImageLink)
                        .centerCrop()
                        .crossFade(1000)
                        .error(getResources().getDrawable(R.drawable.placeholder_wide))
                        .into(mainImage);
            }

            // The HTML is encoded as UTF-8 bytes, then Base64, and passed with the "base64"
            // encoding. Characters such as Č or # therefore reach the WebView intact without URL
            // escaping.
            contentWebView.loadData(Base64.encodeToString(parsedContent.getBytes("UTF-8"), Base64.NO_PADDING),"text/html; charset=UTF-8", "base64");
            // Cleared after each load, so the next article opened from the list can use the list
            // image again.
            clickedOnLink=false;

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Fetches and parses one page. onPreExecute (on the UI thread) starts the spinner and builds
     * the HTML templates, and doInBackground downloads the page and writes the results into
     * fields. After that, onPostExecute fills the views, or after a failure onCancelled offers a
     * retry.
     */
    public class ParserContent extends AsyncTask<Void,Integer,String>{

        Elements elements,elements2;
        /**
         * link is this task's own URL and hides the fragment's static link. tag and commentsCount
         * start empty, so a page without them shows blank text.
         */
        String link,tag="",commentsCount="",htmlMobile="",htmlMobileNight="",social="";
        Document doc;
        Elements htmlElements;
        public ParserContent(String link) {
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so onViewCreated sees it at
            // once.
            isRefreshing = true;
            if (swipeRefreshLayout!=null){
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
            // Markup that doInBackground removes from top10 content by exact string match; any
            // difference in whitespace leaves it in place.
            social="<center>\n" +
                    "                <div class=\"social\">\n" +
                    "                    <div class=\"pluginButtonContainer fb\" data-url=\"https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fwww.techportal.example%2Fgalaxy_tab_s_t800_10.5_16gb_beli-6119\" ></div>\n" +
                    "                    <div class=\"pluginButtonContainer tw\" data-url=\"https://twitter.com/intent/tweet?url=http%3A%2F%2Fwww.techportal.example%2Fgalaxy_tab_s_t800_10.5_16gb_beli-6119\"></div>\n" +
                    "                    <div class=\"pluginButtonContainer gg\" data-url=\"https://plus.google.com/share?url=http%3A%2F%2Fwww.techportal.example%2Fgalaxy_tab_s_t800_10.5_16gb_beli-6119\"></div>\n" +
                    "                </div>\n" +
                    "              </center>     ";

            // Day template: a fixed head with the site's mobile stylesheets, then an opened body
            // and inline CSS that caps image and iframe width at 100% and sets text colours. The
            // extracted markup and the closing tags are appended after it.
            htmlMobile = "<html lang=\"en\" id=\"modernizrcom\" class=\"no-js\"><head>\n" +
                    "        <meta charset=\"utf-8\">\n" +
                    "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>\n" +
                    "        <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                    "        <meta name=\"theme-color\" content=\"#000\">\n" +
                    "        <meta http-equiv=\"content-language\" content=\"rs\" />\n" +
                    "        <meta name=\"keywords\" content=\"\" />\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/owlcarousel/owl.carousel.css?v=1.5.1\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/owlcarousel/owl.theme.css?v=1.5.1\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>        <link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/responsive.css\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/tv/tv.css?v=1.5.1\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/main.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/skin.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "        <script>var app_url = \"http://www.techportal.example/\";\n" +
                    "    var unregisterId = 63553</script></head><body>" +
                    "<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }:focus { outline: 0; border:none; color: rgba(0, 0, 0, 0); }  img {display: inline; margin-left:auto; margin-right:auto; max-width: 100%; height:auto; }  body { background-color:"+
                    " #fff"+
                    " }  iframe { max-width: 100%; height:auto;  margin-left:auto; margin-right:auto; }  p { color : "+
                    "#212121"+
                    "; padding: 0px;}  .bar_summary { color: "+
                    "#212121"+
                    " }  .legend { color: "
                    +"#212121"+
                    " }  .title_test{ color: "+
                    "#212121"+
                    " }  .bar color1 invisible { color: "+
                    "#212121"+
                    " }  td { color: "+
                    "#212121"+
                    " } span { color: "+
                    "#212121"+
                    " }  li { color : "+
                    "#727272"+
                    " }  .article-content { line-height:normal;} .segment { max-width: 100%; margin: 0px; padding: 0px; line-height:1; }.test-result { margin:0px; font-size:50%;}  h3 { color : "+
                    "#ff6600"+
                    " }  .article-content img { display: inline; margin-left:auto; margin-right:auto; max-width: 100%; height:auto; } </style>";

            // Night template: the same head as the day one, with a dark background, light text
            // colours and different heading colours.
            htmlMobileNight =   "<html lang=\"en\" id=\"modernizrcom\" class=\"no-js\"><head>\n" +
                    "        <meta charset=\"utf-8\">\n" +
                    "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>\n" +
                    "        <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                    "        <meta name=\"theme-color\" content=\"#000\">\n" +
                    "        <meta http-equiv=\"content-language\" content=\"rs\" />\n" +
                    "        <meta name=\"keywords\" content=\"\" />\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/owlcarousel/owl.carousel.css?v=1.5.1\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/owlcarousel/owl.theme.css?v=1.5.1\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>        <link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/responsive.css\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/tv/tv.css?v=1.5.1\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/main.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "<link type=\"text/css\" href=\"http://www.techportal.example/assets/css/_mobile/skin.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                    "        <script>var app_url = \"http://www.techportal.example/\";\n" +
                    "    var unregisterId = 63553</script></head><body>"+
                    "<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }:focus { outline: 0; border:none; color: rgba(0, 0, 0, 0); } img {display: block; margin-left:auto; margin-right:auto; max-width: 100%; height:auto; }  .article-description { color:"+
                    "#fafafa"+
                    " }  body { background-color:"+
                    " #1b1b1d"+
                    " }  iframe { max-width: 100%; height:auto;  margin-left:auto; margin-right:auto; }  p { color : "+
                    "#ffffff"+
                    "; padding: 0px; }  .bar_summary { color: "+
                    "#ffffff"+
                    " }  .legend { color: "
                    +"#ffffff"+
                    " }  .title_test{ color: "+
                    "#ffffff"+
                    " }  .bar color1 invisible { color: "+
                    "#ffffff"+
                    " }  td { color: "+
                    "#ffffff"+
                    " }  span { color: "+
                    "#ffffff"+
                    " } .segment { margin: 0px; padding: 0px; line-height:1; }.test-result { margin:0px }  li { color : "+
                    "#bebebe"+
                    " }  h3 { color : "+
                    "#bebebe"+
                    " }  .tv-date { color: "+
                    "#fafafa"+
                    " } h3.article-page-title { color : "+
                    "#ff5722"+
                    " } </style>";

        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                String elementStrong = "";
                String detailContent = "";
                // Blocking fetch with a mobile user agent and a 10-second timeout. A timeout or
                // HTTP error throws and leads to cancel.
                doc = Jsoup.connect(link)
                        .userAgent("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                        .timeout(10000)
                        .get();

                // The title depends on section. For tv, the first 14 characters of the document
                // title are dropped, which throws on a shorter title and so cancels the task. Any
                // other section leaves the shared title as it was.
                if (section.equals("news") || section.equals("hub")){
                    title = doc.title();
                }else if(section.equals("tv")){
                    title = doc.title().substring(14);
                }else if(section.equals("top10")){
                    title = doc.select("div.detail-page h1").text();
                }

                // news and hub take the detail block as is. tv takes the centred block, the
                // summary's strong markup and the content paragraphs. top10 takes the whole detail
                // page and edits its markup as a string.
                if (section.equals("news") || section.equals("hub")){
                    elements = doc.select("div.detail-content");
                }else if(section.equals("tv")){
                    elements = doc.select("div.bech_content_wrap center");
                    elements2 = doc.select("div.bech_content_wrap div.tv-content p");
                    elementStrong = doc.select("div.bech_content_wrap div.tv-summary strong").toString();
                }else if (section.equals("top10")){
                    Elements header = doc.select("div.detail-page h1");
                    doc.select("div.article-content");
                    elements = doc.select("div.detail-page");

                    // Removes the heading markup, whose text already went into title above. Then
                    // it strips one placeholder src and renames every data-src to src, so that URL
                    // becomes the image source.
                    detailContent = elements.toString().replace(header.toString(),"");
                    detailContent = detailContent.replace("src=\"http://www.techportal.example/assets/img/dbg.png\"","");
                    detailContent = detailContent.replace("data-src","src");
                    detailContent = detailContent.replace(social,"");
                }

                // The chosen template is put in front and the body and html tags are closed. If
                // section matches none of these, parsedContent keeps its earlier value.
                if (section.equals("news") || section.equals("hub")){
                    if (ActivityMain.nightMode){
                        parsedContent = htmlMobileNight+elements.toString()+"</body></html>";
                    }else {
                        parsedContent = htmlMobile+elements.toString()+"</body></html>";
                    }
                }else if (section.equals("tv")){
                    if (ActivityMain.nightMode){
                        parsedContent = htmlMobileNight +elements.toString()+"\n<div class=\"tv-cell\">"+elementStrong+"<p>"+elements2.toString()+"</p></div></body></html>";
                    }else {
                        parsedContent = htmlMobile + elements.toString()+"\n<div class=\"tv-cell\">"+elementStrong+"<p>"+elements2.toString()+"</p></div></body></html>";
                    }
                }else if (section.equals("top10")){
                    if (ActivityMain.nightMode){
                        parsedContent = htmlMobileNight+detailContent+"</body></html>";
                    }else {
                        parsedContent = htmlMobile+detailContent+"</body></html>";
                    }
                }

                // Each match overwrites mainImageLink, so only the last thumbnail is kept; with no
                // match, the earlier value stays.
                htmlElements = doc.select("div.bech_content_wrap img.news-content-thumb");
                    for (Element element: htmlElements){
                        mainImageLink = element.attr("src");
                    }

                // One selector covers several category blocks; as above, the last matching link
                // text wins.
                htmlElements = doc.select("div.news-header div.news-category.Mobile a , div.news-category.Hardver a , div.news-category.Softver a , div.news-category.Multimedija a , div.news-category.BiznisIT a , div.news-category.Games a , div.news-category.InfoPage a ");
                for (Element e:htmlElements){
                    tag = e.text();
                }

                // Strips a fixed number of leading characters, chosen by which word the tag
                // contains. A tag shorter than that throws and cancels the task.
                if (tag.contains("Vesti")){
                    tag= tag.substring(8,tag.length());
                }else if (tag.contains("Test")){
                    tag = tag.substring(7,tag.length());
                }else if (tag.contains("Članak")){
                    tag = tag.substring(9,tag.length());
                }

                // The text of the last matching comment badge is used as the count.
                htmlElements = doc.select("div.news-comment.orangeBck");
                for (Element e:htmlElements){
                    commentsCount = e.text();
                }

            }catch (Exception e){
                e.printStackTrace();
                // Cancelling makes the task call onCancelled instead of onPostExecute; the
                // returned "ok" is not read.
                cancel(true);
            }
        return "ok";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                // Clears the flag and the spinner so a new fetch can start.
                isRefreshing = false;
                if (swipeRefreshLayout!=null){
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
                // Indefinite Snackbar whose retry action starts a new task for this task's URL,
                // first lowering position by one when it is above zero. If swipeRefreshLayout is
                // null, make throws and the exception is logged.
                Snackbar.make(swipeRefreshLayout,"Greška! Učitavanje nije uspelo.",Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position>0){
                            position--;
                        }
                        new ParserContent(link).execute();
                    }
                }).show();
            }catch (Exception e){
                Crashlytics.logException(e);
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // title is the shared static written in doInBackground.
                mainTitle.setText(title);
                mainCommentCount.setText(commentsCount);
                mainTag.setText(tag);

                // Only news and hub show tag and comment count, with entry animations; every other
                // section hides them.
                if (!(section.equals("news")) && !(section.equals("hub"))){
                    mainTag.setVisibility(View.GONE);
                    mainCommentCount.setVisibility(View.GONE);
                }else {
                    mainTag.setVisibility(View.VISIBLE);
                    mainCommentCount.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.FadeIn).duration(500).playOn(mainTitle);
                    YoYo.with(Techniques.SlideInRight).duration(250).playOn(mainCommentCount);
                    YoYo.with(Techniques.SlideInLeft).duration(250).playOn(mainTag);
                }

                // showContent catches its own exceptions, so isRefreshing is cleared unless a call
                // above throws.
                showContent();
                isRefreshing = false;
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * Arms link interception on each touch-down on the WebView. Returning false leaves the event
     * to the WebView, so scrolling and taps still work.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId()==R.id.content_webView){
            if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                changedUrl=true;
            }
        }
        return false;
    }
}
