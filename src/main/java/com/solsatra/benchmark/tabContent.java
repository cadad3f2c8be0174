/*
 * Shows one page of a news item, article or test inside a pager, fetching its HTML and rendering
 * it in a WebView under a native header. getInstance stores the pager index in the arguments.
 * onViewCreated reads the index back, sizes and colours the header, configures the WebView and
 * calls parseContent. parseContent picks the data source from the static section and morePages
 * flags, fills the header, and starts a ParserContent task. That task downloads the page with
 * Jsoup and wraps its content block in a styled HTML template; showContent then loads the result
 * and routes later taps on links through shouldOverrideUrlLoading. The static fields fontSize,
 * section and morePages are shared by every instance.
 */
package com.solsatra.benchmark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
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
import android.widget.RelativeLayout;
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
 * Also serves as the WebView's touch listener, so that a touch can be told apart from a load the
 * code starts itself (see onTouch and changedUrl).
 */
public class tabContent extends Fragment implements View.OnTouchListener {

    /**
     * Assigned in onAttach and used by swipe-to-refresh to ask the host to reload the content for
     * this fragment's position.
     */
    OnRefreshTabContentListener mListener;
    /**
     * Called when a tapped link matches an item in the current section's list, so the host's pager
     * moves to that item's index instead of opening a new screen.
     */
    tabContent_ChangeViewPagerPositionListener  mListener_changePosition;
    setAppBarExpanded expandedAppBar_listener;
    /**
     * The index is kept in the argument Bundle under "position" because the framework restores
     * arguments when it recreates the fragment. A plain field would be lost. onViewCreated reads
     * it back, so fragments must be built through this method.
     */
    public static tabContent getInstance(int pos) {
        tabContent tabContentFragment = new tabContent();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    static boolean appBarOffsetOk;
    /**
     * Index into the section list in single-page mode, or into FragmentNewsContent.listOfPages
     * when morePages is set. It stays 0 until onViewCreated reads the arguments.
     */
    int position = 0;
    /**
     * Static, so the last value loaded from preferences applies to every instance. It is the base
     * for the header text sizes and for every WebView font size setting.
     */
    static int fontSize = 18;
    /**
     * Shared by all instances and compared against "news", "articles" and "tests". It chooses
     * which list parseContent reads and which list a tapped link is searched in. Any other value
     * fills nothing.
     */
    static String section = "news";
    /**
     * When true, the pager shows the pages of one multi-page article or test. The page links come
     * from FragmentNewsContent.listOfPages, and the header comes from the item at
     * FragmentNewsContent.lastClickedPage.
     */
    static boolean morePages  = false;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Complete HTML document built by ParserContent on the background thread and read by
     * showContent once the task has finished.
     */
    String parsedContent ="";
    NestedScrollView scrollView;
    WebView mWebView;
    ImageView mainImage;
    /**
     * Set from the list item in single-page mode. doInBackground overwrites it with a matching
     * thumbnail's src when the page has one. Both the Glide load in showContent and the
     * full-screen image viewer read it, so it must be set before either runs.
     */
    String mainImageLink ="";
    TextView mainTag,mainTitle,mainCommentCount,mainPageCount,divider;
    RelativeLayout rootView;

    /**
     * Only logs the position when the page becomes visible to the user; it triggers no loading.
     */
    @Override
    public void setUserVisibleHint(boolean visible)
    {
        if (visible)
        {
            Log.e("visible position:", Integer.toString(position));
        }

    }

    /**
     * Implemented by the host activity to reload the content shown at the given pager position.
     */
    public interface OnRefreshTabContentListener {
        void onRefreshTabContent(int position);
    }
    /**
     * Implemented by the host activity to move its pager to the given index.
     */
    public interface  tabContent_ChangeViewPagerPositionListener{
        void ChangeViewPagerPosition(int position);
    }
    public interface setAppBarExpanded{
        void setExpanded();
    }

    //The host activity must implement our interfaces
    @Override
    public void onAttach(Activity activity) {
        // All three interfaces are cast from the same activity. A host missing any one of them
        // fails here with a ClassCastException instead of failing later at the first callback.
        super.onAttach(activity);

        try {
            mListener = (OnRefreshTabContentListener) activity;
            mListener_changePosition = (tabContent_ChangeViewPagerPositionListener) activity;
            expandedAppBar_listener =  (setAppBarExpanded) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRefreshTabContentListener or ChangeViewPagerPosition");
        }
    }

    BroadcastReceiver mMessageReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View view = inflater.inflate(R.layout.tab_content, container, false);

        //Font size
        SharedPreferences sharedPref = getActivity().getSharedPreferences("benchmarkPreferences", Context.MODE_PRIVATE);
        // Defaults to 18 when the user has never saved a size.
        fontSize = sharedPref.getInt("fontSize", 18);


        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout_tabContent);

        return view;
    }


    /**
     * Armed by onTouch on ACTION_DOWN over the WebView and cleared in onPageFinished.
     * shouldOverrideUrlLoading only reroutes a navigation while this is true, so loads started by
     * the code are left to the WebView.
     */
    Boolean changedUrl = false;
    /**
     * URL of the last page that finished loading. A request for the same URL is not intercepted
     * even after a touch.
     */
    String currentUrl = null;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is usable here because onCreateView has already returned the inflated layout.
        scrollView = (NestedScrollView)getView().findViewById(R.id.content_ScrollView);
        mainImage = (ImageView)getView().findViewById(R.id.content_mainImage);
        mainTag = (TextView)getView().findViewById(R.id.content_mainTag);
        mainTitle = (TextView)getView().findViewById(R.id.content_mainTitle);
        mainCommentCount = (TextView)getView().findViewById(R.id.content_mainCommentCount);
        mainPageCount = (TextView)getView().findViewById(R.id.content_mainPageCount);
        rootView = (RelativeLayout)getView().findViewById(R.id.content_rootView);
        mWebView = (WebView)getView().findViewById(R.id.content_webView);
        divider = (TextView)getView().findViewById(R.id.content_landDivider);

        // The tag and comment count stay hidden until parseContent fills them and plays their
        // slide-in animations.
        mainTag.setVisibility(View.INVISIBLE);
        mainCommentCount.setVisibility(View.INVISIBLE);


        Bundle bundle = getArguments();
        // Requires arguments set by getInstance. A fragment created any other way gets null from
        // getArguments and fails on this line.
        position = bundle.getInt("position");

        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(getActivity(), ActivityImage.class);


                // The link is handed over through a static field rather than an intent extra, so
                // it must be assigned before startActivity.
                ActivityImage.imageLink = mainImageLink;


                getActivity().startActivity(imageIntent);
            }
        });


       mWebView.setOnTouchListener(this);

        // Header sizes are offsets from fontSize. With the default 18 this gives the tag 14sp, the
        // page count 16sp, the comment count 14sp and the title 22sp.
        mainTag.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize-4);

        mainPageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize-2);
        mainCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize-4);
        mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize+4);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passing false keeps the parent allowed to intercept touches, so swipe-to-refresh
                // and the pager still see gestures. Returning false leaves the scroll view to
                // handle the event normally.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        //SwipeRefresh
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Only forwards the position to the host. The spinner is stopped later, in
                // onPageFinished or in ParserContent.onCancelled.
                mListener.onRefreshTabContent(position);
            }
        });

        //Divider is hidden on tablets in portrait
        boolean portrait = getResources().getBoolean(R.bool.port);
        // Both flags are boolean resources, so their values follow the resource qualifiers of the
        // current configuration. The divider is null-checked because not every layout variant
        // contains it.
        boolean tablet = getResources().getBoolean(R.bool.tablet);

        if(divider!=null){
            if(tablet && portrait)
                divider.setVisibility(View.GONE);
            else
                divider.setVisibility(View.VISIBLE);
        }

        //Night/day colors, background depends on tablet
        if(ActivityMain.nightMode){
            mainPageCount.setTextColor(getResources().getColor(R.color.colorText_Night));
            mainTitle.setTextColor(getResources().getColor(R.color.colorText_Night));

            mainImage.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));

            if(divider!=null)
                divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Night));

            if(!tablet){
                rootView.setBackgroundColor(getResources().getColor((R.color.colorBackground_Night)));
            }else{
                rootView.setBackgroundColor(getResources().getColor((R.color.colorCard_Night)));
            }
        }else{
            mainPageCount.setTextColor(getResources().getColor(R.color.colorText));
            mainTitle.setTextColor(getResources().getColor(R.color.colorText));
            // In day mode the root is white on every device; only night mode separates phones from
            // tablets.
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
            mainImage.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            if(divider!=null) {
                divider.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        // Settings are applied before parseContent so that the first loadData already uses the
        // font sizes and cache mode.
        setupWebView();
        parseContent();
    }

    @Override
    public void onPause() {

        super.onPause();
        // The WebView is paused together with the fragment so that its page stops running while
        // the fragment is not in the foreground.
        mWebView.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resumes the WebView paused in onPause.
        mWebView.onResume();
    }

    /**
     * Moves the scroll view by 100 pixels per call: down when Down is true, up otherwise.
     */
    public void scrollUpDown(boolean Down){
        if(Down){
            scrollView.scrollBy(0,100);
        }else{
            scrollView.scrollBy(0,-100);
        }
    }

    /**
     * Fills the header and starts a fetch for this fragment's page. There are two modes. In
     * multi-page mode, position is a page index into FragmentNewsContent.listOfPages, and the
     * header always describes the item at lastClickedPage. In single-page mode, news and tests
     * index their lists by position, while articles use lastClickedPage. An empty source list
     * restarts the main activity instead of fetching.
     */
    public void parseContent(){
        if(morePages) {
            if (section.equals("articles")) {
                // The static lists can be empty, for example when the process was recreated
                // without the lists being reloaded. Indexing them would then fail, so
                // refreshFragments rebuilds everything from the main activity instead.
                if (tab1Fragment.articlesList.size() > 0) {
                    // Only the first page of a multi-page item shows the hero image; later pages
                    // hide it to give the text more room.
                    if (position > 0) {
                        mainImage.setVisibility(View.GONE);
                        mainTitle.setVisibility(View.VISIBLE);
                        mainTag.setVisibility(View.VISIBLE);
                        mainCommentCount.setVisibility(View.VISIBLE);
                        mainPageCount.setVisibility(View.VISIBLE);
                    } else {
                        mainImage.setVisibility(View.VISIBLE);
                        mainTitle.setVisibility(View.VISIBLE);
                        mainTag.setVisibility(View.VISIBLE);
                        mainCommentCount.setVisibility(View.VISIBLE);
                        mainPageCount.setVisibility(View.VISIBLE);
                    }
                    // The header uses lastClickedPage and not position, because in this mode
                    // position counts pages of one item.
                    mainTitle.setText(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).title);
                    mainTag.setText(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).tag);
                    mainCommentCount.setText(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).getCommentCount());
                    // Builds the page label as a 1-based page number over the total pages. For
                    // example, position 2 in a 5-page list shows "Strana 3/5".
                    mainPageCount.setText("Strana " + Integer.toString(position + 1) + "/" + FragmentNewsContent.listOfPages.size());
                    // The fetched link is the page at this position, not the item's own link.
                    new ParserContent(FragmentNewsContent.listOfPages.get(position).link).execute();
                } else
                    refreshFragments();
            } else if (section.equals("tests")) {
                if (tab2Fragment.testsList.size() > 0) {
                    if (position > 0) {
                        mainImage.setVisibility(View.GONE);
                        mainTitle.setVisibility(View.VISIBLE);
                        mainTag.setVisibility(View.VISIBLE);
                        mainCommentCount.setVisibility(View.VISIBLE);
                        mainPageCount.setVisibility(View.VISIBLE);
                    } else {
                        mainImage.setVisibility(View.VISIBLE);
                        mainTitle.setVisibility(View.VISIBLE);
                        mainTag.setVisibility(View.VISIBLE);
                        mainCommentCount.setVisibility(View.VISIBLE);
                        mainPageCount.setVisibility(View.VISIBLE);
                    }
                    mainTitle.setText(tab2Fragment.testsList.get(FragmentNewsContent.lastClickedPage).title);
                    mainTag.setText(tab2Fragment.testsList.get(FragmentNewsContent.lastClickedPage).tag);
                    mainCommentCount.setText(tab2Fragment.testsList.get(FragmentNewsContent.lastClickedPage).getCommentCount());
                    mainPageCount.setText("Strana " + Integer.toString(position + 1) + "/" + FragmentNewsContent.listOfPages.size());
                    new ParserContent(FragmentNewsContent.listOfPages.get(position).link).execute();
                } else
                    refreshFragments();
            }
        }else if(!morePages) {
            // In single-page mode this fragment's position is also the index of the news item in
            // tab0Fragment.newsList.
            if (section.equals("news")) {
                if (tab0Fragment.newsList.size() > 0) {
                    mainTitle.setText(tab0Fragment.newsList.get(position).title);
                    mainTag.setText(tab0Fragment.newsList.get(position).tag);
                    mainCommentCount.setText(tab0Fragment.newsList.get(position).getCommentCount());
                    // The expression is evaluated left to right, so position + 1 is added as
                    // integers before the string joins. For example, position 0 of 20 items shows
                    // "1/20" and not "01/20".
                    mainPageCount.setText(position + 1 + "/" + tab0Fragment.newsList.size());
                    mainImageLink = tab0Fragment.newsList.get(position).imageLink;
                    new ParserContent(tab0Fragment.newsList.get(position).link).execute();
                } else
                    refreshFragments();
            } else if (section.equals("articles")) {
                if (tab1Fragment.articlesList.size() > 0) {
                    mainTitle.setText(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).title);
                    mainTag.setText(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).tag);
                    mainCommentCount.setText(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).getCommentCount());
                    // A single-page article always shows a total of 1, whatever the position.
                    mainPageCount.setText("Strana " + Integer.toString(position + 1) + "/1");
                    // Only the single-page branches take the image link from the list. In
                    // multi-page mode mainImageLink keeps its previous value unless the fetched
                    // page supplies a thumbnail.
                    mainImageLink = tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).imageLink;
                    new ParserContent(tab1Fragment.articlesList.get(FragmentNewsContent.lastClickedPage).link).execute();
                } else
                    refreshFragments();
            } else if (section.equals("tests")) {
                if (tab2Fragment.testsList.size() > 0) {
                    mainTitle.setText(tab2Fragment.testsList.get(position).title);
                    mainTag.setText(tab2Fragment.testsList.get(position).tag);
                    mainCommentCount.setText(tab2Fragment.testsList.get(position).getCommentCount());
                    mainPageCount.setText(position + 1 + "/" + tab2Fragment.testsList.size());
                    mainImageLink = tab2Fragment.testsList.get(position).imageLink;
                    new ParserContent(tab2Fragment.testsList.get(position).link).execute();
                } else
                    refreshFragments();
            }
        }

        // These run after every branch, including the ones that called refreshFragments, so the
        // tag and count are always shown and animated.
        mainCommentCount.setVisibility(View.VISIBLE);
        mainTag.setVisibility(View.VISIBLE);

        // The title fades in over 500 ms while the count and tag slide in from opposite sides over
        // 250 ms.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(mainTitle);
        YoYo.with(Techniques.SlideInRight).duration(250).playOn(mainCommentCount);
        YoYo.with(Techniques.SlideInLeft).duration(250).playOn(mainTag);
    }

    /**
     * Finishes the host activity and starts ActivityMain with FLAG_ACTIVITY_CLEAR_TOP. If
     * ActivityMain is already in the task, the activities above it are removed, which discards the
     * current pager.
     */
    public void refreshFragments() {

        Intent i = new Intent(getActivity(), ActivityMain.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
        getActivity().startActivity(i);


    }


    /**
     * JavaScript, DOM storage, the database and the app cache are on, while every kind of file
     * access is off. LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired,
     * and only goes to the network when nothing is cached. All four font size settings are pinned
     * to fontSize, so page text does not render smaller than the size the user chose.
     */
    public void setupWebView(){
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDefaultFontSize(fontSize);
        mWebView.getSettings().setMinimumLogicalFontSize(fontSize);
        mWebView.getSettings().setDefaultFixedFontSize(fontSize);
        mWebView.getSettings().setMinimumFontSize(fontSize);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    /**
     * Fetches and shows the given URL in this fragment without changing the header texts.
     */
    public void parseContentFromUrl(String url){
        new ParserContent(url).execute();
    }

    /**
     * Runs from onPostExecute on the UI thread. It installs both WebView clients, loads the header
     * image, and then loads the HTML built by ParserContent. Any exception from these steps is
     * caught and printed.
     */
    public void showContent(){
        try {
           mWebView.setWebChromeClient(new WebChromeClient() {
               @Override
               public View getVideoLoadingProgressView() {
                   // Supplies an empty, full-size FrameLayout as the video loading view. If
                   // building it throws, the exception is logged to Crashlytics and null is
                   // returned.
                   FrameLayout frameLayout = null;
                   try {
                       frameLayout = new FrameLayout(getContext());
                       frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                   } catch (Exception e) {
                       Crashlytics.logException(e);
                       frameLayout = null;
                   }
                   return frameLayout;
               }
           });

            final boolean port = getResources().getBoolean(R.bool.port);
            final boolean tablet = getResources().getBoolean(R.bool.tablet);

            mWebView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The page is hidden in onPageStarted and revealed here with a fade, so a
                    // half-rendered page is not shown.
                    mWebView.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(500).playOn(mWebView);
                    // Clears the touch flag so that the next interception needs a new touch. It
                    // also records the finished URL so that a request for the same page is not
                    // rerouted.
                    changedUrl = false;
                    currentUrl = mWebView.getUrl();

                    if(swipeRefreshLayout!=null) {
                        // Posted to the layout's message queue so the spinner is stopped on the UI
                        // thread after the current layout pass.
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
                    mWebView.setVisibility(View.INVISIBLE);


                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true means the tap was handled here and the WebView does not
                    // navigate. Returning false lets the WebView load the URL itself. Nothing is
                    // intercepted unless a touch armed changedUrl and the URL differs from the
                    // page already shown.
                    boolean ret = false;

                    if (changedUrl) {
                        if (!url.equals(currentUrl)) {
                            // For a news or article address, the current section's list is
                            // searched for an exact link match. A match moves the pager to that
                            // index; otherwise the link opens in a separate screen. The tests
                            // section is not searched, so its links always open separately.
                            if (url.contains("http://www.benchmark.rs/vesti") || (url.contains("http://www.benchmark.rs/artikal"))) {
                                boolean listHasUrl = false;

                                // Searching through list
                                if(section.equals("news")){
                                    for(int i=0;i<tab0Fragment.newsList.size();i++){
                                        if(url.equals(tab0Fragment.newsList.get(i).getLink())){
                                               mListener_changePosition.ChangeViewPagerPosition(i);
                                               listHasUrl = true;
                                               break;
                                        }
                                    }
                                }else if(section.equals("articles")){
                                    for(int i=0;i<tab1Fragment.articlesList.size();i++){
                                        if(url.equals(tab1Fragment.articlesList.get(i).getLink())){
                                            mListener_changePosition.ChangeViewPagerPosition(i);
                                            listHasUrl = true;
                                            break;
                                        }

                                    }
                                }

                                //If not found in lists open it separately
                                if(!listHasUrl) {
                                    Intent intent = new Intent(getActivity(), ActivityNewsArticlesTests.class);


                                // The target screen reads these static fields when it starts, so
                                // they must be set before startActivity. The section is always set
                                // to "news", whatever the current section is.
                                LinkContent.section = "news";
                                LinkContent.link = url;
                                ActivityNewsArticlesTests.checkMultiPage = true;
                                LinkContent.clickedOnLink = true;


                                getActivity().startActivity(intent);

                                }
                                // The tap counts as handled whether the pager moved or a new
                                // screen opened.
                                ret = true;
                            } else if ((url.contains("http://www.benchmark.rs/aktuelno")) || (url.contains("http://www.benchmark.rs/tag/"))) {

                                // Hub and tag addresses open ActivityHUB in "hub" mode. Its paging
                                // state is reset first: page 1 and an empty list. Otherwise items
                                // from an earlier hub visit would mix with the new one.
                                Intent intent = new Intent(getActivity(), ActivityHUB.class);


                                    ActivityHUB.currentPage = 1;
                                    ActivityHUB.section = "hub";
                                    ActivityHUB.link = url;
                                    ActivityHUB.hubList.clear();


                                startActivity(intent);

                                ret = true;
                            }else if ((url.contains("http://www.benchmark.rs/assets")) || (url.contains("http://img.benchmark.rs/"))) {

                                // Addresses under the site's assets or image host open in the
                                // full-screen image viewer instead of inside the WebView.
                                Intent imageIntent = new Intent(getActivity(), ActivityImage.class);
                                ActivityImage.imageLink = url;


                                getActivity().startActivity(imageIntent);
                                ret = true;
                            }
                            else if (url.contains("http://www.benchmark.rs/")) {
                                // Generic mode of HUB section
                                Intent intent = new Intent(getActivity(), ActivityHUB.class);
                                ActivityHUB.currentPage = 1;
                                ActivityHUB.section = "other";
                                ActivityHUB.hubList.clear();
                                ActivityHUB.link = url;

                                startActivity(intent);
                                ret = true;
                            } else if (url.contains("http://www.benchmark.rs/top10")) {
                                if (!tablet && !port)
                                    getActivity().finish();
                                ActivityMain.drawerLayout.openDrawer(Gravity.LEFT);
                                ret = true;
                            } else {


                                // Any address outside the site is passed to whatever external app
                                // handles ACTION_VIEW for it.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                                ret = true;
                            }
                        }
                    }
                    return ret;
                }
            });

            // The activity is null-checked because the task can finish after the fragment has been
            // detached. If the image fails to load, the wide placeholder is shown instead.
            if (mainImage != null && getActivity() != null) {
                Glide.with(getActivity())
                        .load(mainImageLink)
                        .centerCrop()
                        .crossFade(1000)
                        .error(getResources().getDrawable(R.drawable.placeholder_wide))
                        .into(mainImage);
            }

                // The document is passed as base64 because loadData treats plain data as
                // URL-encoded, so a raw '#' or '%' in the page could cut off or corrupt the
                // content. getBytes with a named charset declares UnsupportedEncodingException,
                // which the surrounding catch covers.
                mWebView.loadData(Base64.encodeToString(parsedContent.getBytes("UTF-8"), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
            } catch (Exception e) {
                e.printStackTrace();
            }


    }


    // This class parse Article/News
    public class ParserContent extends AsyncTask<Void,Integer,String> {
        String link;
        /**
         * Stays empty unless the download succeeds; onPostExecute replaces the header title only
         * when this is not empty.
         */
        String title ="";
        Document doc;
        Elements elements;
        Elements htmlElements;
        String htmlMobile = "";
        String htmlMobileNight = "";

        public ParserContent(String url){
            link = url;
        }

        /**
         * Starts the refresh spinner and builds both HTML templates on the UI thread before the
         * background work begins. doInBackground later picks one of them according to night mode.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(swipeRefreshLayout!=null) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });

            }

             // Day template: a head with the site's mobile stylesheets, then an opened body and an
             // inline style block that forces dark text on white and keeps images and iframes
             // within the screen width. doInBackground appends the extracted content and the
             // closing body and html tags.
             htmlMobile = "<html lang=\"en\" id=\"modernizrcom\" class=\"no-js\"><head>\n" +
                     "        <meta charset=\"utf-8\">\n" +
                     "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>\n" +
                     "        <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                     "        <meta name=\"theme-color\" content=\"#000\">\n" +
                     "        <meta http-equiv=\"content-language\" content=\"rs\" />\n" +
                     "        <meta name=\"keywords\" content=\"\" />\n" +
                     "        <link type=\"text/css\" href=\"http://www.benchmark.rs/assets/css/_mobile/responsive.css\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                     "<link type=\"text/css\" href=\"http://www.benchmark.rs/assets/css/_mobile/main.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                     "<link type=\"text/css\" href=\"http://www.benchmark.rs/assets/css/_mobile/skin.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +

                     "        <script>var app_url = \"http://www.benchmark.rs/\";\n" +
                     "    var unregisterId = 63553</script></head><body>"+
                     "<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }" +

                     ""+
            /* Focus blue border */
                     ":focus { outline: 0; border:none; color: rgba(0, 0, 0, 0); } "+
            /*Images scalable*/
                     " img {" +
                     "display: inline; margin-left:auto; margin-right:auto; " +
                     "max-width: 100%;" +
                     " height:auto; } "+
            /* Background color*/
                     " body { background-color: #fff } "+
            /*Iframe scalable*/
                     " iframe { max-width: 100%; height:auto; margin-left:auto; margin-right:auto; } "+
            /*p style*/
                     " p { color : #212121; } "+
            /*bar summary*/
                     " .bar_summary { color: #212121 } " +
                     " .legend { color: #212121 } " +
             /*title summary*/
                     " .title_test{ color: #212121; } " +
            /*bar1 color*/
                     " .bar color1 invisible { color: #212121 } " +
            /* Table style */
                     " td { color: #212121; font-size: 50%; } "+
            /* Span color */
                     " span { color: #212121;} "+
            /* Li color */
                     " li { color : #727272 } "+
            /* Title style */
                     " h3 { color : #ff6600; } "+
            /* Content images scalable */
                     " .article-content img { display: inline; margin-left:auto; margin-right:auto; max-width: 100%; height:auto; } "+
            /* Segment style */
                     " .segment { color: #212121 ; width: 100%; background-color: #ffffff } "+
            /* Embed segment style */
                     " .embed-segment { color:#212121;  width: 100% ; background-color: #ffffff} " +
            /* Title style */
                     " .article-page-title { color : #ff6600; } " +
                     "</style>";


             // Night template: the same head and layout rules, but with light text on a dark
             // background. Images are set to display as blocks here instead of inline.
             htmlMobileNight = "<html lang=\"en\" id=\"modernizrcom\" class=\"no-js\"><head>\n" +
                     "        <meta charset=\"utf-8\">\n" +
                     "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/>\n" +
                     "        <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                     "        <meta name=\"theme-color\" content=\"#000\">\n" +
                     "        <meta http-equiv=\"content-language\" content=\"rs\" />\n" +
                     "        <meta name=\"keywords\" content=\"\" />\n" +
                     "        <link type=\"text/css\" href=\"http://www.benchmark.rs/assets/css/_mobile/responsive.css\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                     "<link type=\"text/css\" href=\"http://www.benchmark.rs/assets/css/_mobile/main.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +
                     "<link type=\"text/css\" href=\"http://www.benchmark.rs/assets/css/_mobile/skin.css?v=1.6.4\" rel=\"stylesheet\" media=\"screen\" charset=\"utf-8\"/>\n" +

                     "        <script>var app_url = \"http://www.benchmark.rs/\";\n" +
                     "    var unregisterId = 63553</script></head><body>"+
                     "<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }" +

                     ""+
            /* Focus blue border */
                     ":focus { outline: 0; border:none; color: rgba(0, 0, 0, 0); }"+
            /*Images scalable*/
                     " img {" +
                     "display: block; margin-left:auto; margin-right:auto; " +
                     "max-width: 100%;" +
                     " height:auto; } "+
            /* Description color*/
                     " .article-description { color:#fafafa } " +
             /* Background color*/
                     " body { background-color: #1b1b1d } "+
            /*Iframe scalable*/
                     " iframe { max-width: 100%; height:auto;  margin-left:auto; margin-right:auto; } "+
            /*p style*/
                     " p { color: #ffffff;  } "+
             /*bar summary*/
                     " .bar_summary { color: #ffffff } " +
                     " .legend { color: #ffffff } " +
             /*title summary*/
                     " .title_test{ color: #ffffff; } " +
            /*bar1 color*/
                     " .bar color1 invisible { color: #ffffff } " +
            /* Table style */
                     " td { color: #ffffff; font-size: 50% } "+
            /* Span color */
                     " span { color: #ffffff; } "+
            /* Li color */
                     " li { color : #bebebe } "+
            /* Title style */
                     " h3 { color: #bebebe;  } "+
            /* Segment style */
                     " .segment { color: #ffffff ; width: 100%; background-color: #1b1b1d; } "+
            /* Embed segment style */
                     " .embed-segment { color:#ffffff;  width: 100% ; background-color: #1b1b1d;} " +
            /* Title style */
                     " .article-page-title { color: #bebebe; } " +
                     "</style>";




        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Blocking download and parse on the background thread, sent with a mobile browser
                // user agent. Network or HTTP errors throw and take the catch path below.
                doc = Jsoup.connect(link).userAgent("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30").get();
                title = doc.title();
                //Make html for mobile

                elements = doc.select("div.detail-content");

                // Wraps the selected content blocks in the template matching the current night
                // mode. If nothing matches the selector, the body is left empty.
                if(ActivityMain.nightMode)
                    parsedContent = htmlMobileNight+elements.toString()+"</body></html>";
                else
                    parsedContent = htmlMobile+elements.toString()+"</body></html>";

               // Looks for content thumbnails. The loop keeps the src of the last match, and with
               // no match mainImageLink stays as it was.
               htmlElements = doc.select("div.bech_content_wrap img.news-content-thumb");

                    for(Element e: htmlElements)
                        mainImageLink = e.attr("src");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cancelling here means the "ok" result is discarded and onCancelled runs on
                    // the UI thread instead of onPostExecute, so showContent is not called after a
                    // failed fetch.
                    cancel(true);
                }
                return "ok";
            }

        /**
         * Stops the spinner and shows a snackbar that stays until dismissed, with a retry action.
         * Retry calls parseContent, which recomputes the URL from the lists rather than reusing
         * this task's link. Exceptions here, for example once the views are gone, are caught and
         * printed.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);

                        }
                    });
                }
                final Snackbar snackbar = Snackbar.make(rootView, "Greška! Učitavanje nije uspelo.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Pokušaj ponovo", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                parseContent();

                            }
                        });
                snackbar.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            }


        /**
         * Runs on the UI thread after a successful fetch. It renders the HTML first, then swaps
         * the list title for the downloaded document's title when there is one.
         */
        @Override
        protected void onPostExecute(String s) {

             super.onPostExecute(s);
            showContent();

            if(!title.equals("")){
                mainTitle.setText(title);
            }

        }
    }
    /**
     * Any ACTION_DOWN on the WebView arms changedUrl, so the next navigation is treated as a link
     * the user tapped. Returning false lets the WebView still receive and handle the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (view.getId() == R.id.content_webView && motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            changedUrl = true;
        return false;
    }
}
