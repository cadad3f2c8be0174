/*
 * Shows a paged news list in a RecyclerView and loads each page with RefreshContent, a background
 * parser task. The list, the page counter and the RecyclerView are static, so every instance of
 * this fragment shares them. onAttach first casts the host activity to the three callback
 * interfaces, onCreateView then builds the views, onViewCreated starts the first load when the
 * list is empty, and onResume installs the click handlers. setLayoutManager picks a linear or a
 * two-column staggered layout; it also installs an endless-scroll listener that requests the next
 * page, while RefreshContent drives the pull-to-refresh spinner, the FAB and the retry Snackbar.
 */
package com.solsatra.benchmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class tab0Fragment extends Fragment {

    /**
     * Static so smoothChangeListPosition can reach it without an instance; each onCreateView
     * overwrites it with the newly inflated view.
     */
    static RecyclerView newsRecyclerView;
    /**
     * Backing list handed to AdapterNews; pull-to-refresh clears it, and the static field keeps
     * items across fragment recreation, so onViewCreated can rebind instead of reloading.
     */
    static ArrayList<DataNews> newsList = new ArrayList<>();
    /**
     * Last page number requested; 1 after a refresh, then set from each endless-scroll onLoadMore
     * callback.
     */
    static int currentPage = 1;
    FloatingActionButton fab;
    AdapterNews newsAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout rootLayout;
    SlideInBottomAnimationAdapter slideIn;
    LinearLayoutManager linearLayoutManager;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    RecyclerView.ItemDecoration verticalDecoration, horizontalDecoration;
    RefreshContent refreshContentInit;

    OnNewsRefreshListener mRefreshListener;
    OnNewsFABHideShowListener mFABHideShowListener;
    OnNewsSelectedListener mListener;

    /**
     * Connection state cached in onResume for the click handler; true only when a connected mobile
     * network is found before any connected Wi-Fi.
     */
    boolean mobileNet = false;

    public tab0Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab0, container, false);
        newsRecyclerView = (RecyclerView) view.findViewById(R.id.news_RecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_tab0);
        rootLayout = (RelativeLayout) view.findViewById(R.id.tab0RootLayout);

        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabBtn);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        horizontalDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .sizeResId(R.dimen.recyclerDivider8dp)
                .color(getResources().getColor(R.color.colorTransparent)).build();

        verticalDecoration = new VerticalDividerItemDecoration.Builder(getActivity())
                .sizeResId(R.dimen.recyclerDivider4dp)
                .color(getResources().getColor(R.color.colorTransparent)).build();
        // The adapter is wrapped for slide-in animation; setFirstOnly(true) animates each item
        // only the first time it appears, over 600 ms.
        newsAdapter = new AdapterNews(newsList, getActivity());
        slideIn = new SlideInBottomAnimationAdapter(newsAdapter);
        slideIn.setDuration(600);
        slideIn.setFirstOnly(true);
        slideIn.setInterpolator(new DecelerateInterpolator());

        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only phones in portrait hide the FAB, and only while scrolling down; any other
                // scroll event, including dy == 0, shows it again.
                if (dy > 0 && !deviceTablet && orientationPort) {
                    // Scroll Down
                    fab.hide();
                } else {
                    // Scroll Up
                    fab.show();
                }
            }
        });

        // Chooses the layout manager and endless-scroll listener before the adapter is attached.
        setLayoutManager();
        newsRecyclerView.setAdapter(slideIn);
        slideIn.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement all three interfaces; if any cast fails, attaching throws a
            // ClassCastException.
            mListener = (tab0Fragment.OnNewsSelectedListener) activity;
            mRefreshListener = (tab0Fragment.OnNewsRefreshListener) activity;
            mFABHideShowListener = (tab0Fragment.OnNewsFABHideShowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsSelectedListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ActivityMain.nightMode) {
            newsRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        } else {
            newsRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets both endless-scroll counters and currentPage to 1 so later load-more
                // calls count again from the first page.
                newsList.clear();
                EndlessRecyclerViewOnScrollListener.current_page = 1;
                EndlessRecyclerViewOnScrollListenerStag.current_page = 1;
                currentPage = 1;
                RefreshContent refreshContent = new RefreshContent(getActivity(), ActivityMain.category, "vesti", Integer.toString(currentPage));
                if (refreshContent.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    refreshContent.cancel(true);
                }
                // Reapplying the layout manager installs a fresh endless-scroll listener whose
                // internal state starts over after the clear.
                setLayoutManager();
                refreshContent.execute();
            }
        });

        // Loads page currentPage only when no items are held; otherwise the shared list is rebound
        // so that no refetch happens.
        if (newsList.size() < 1) {
            RefreshContent refreshContent = new RefreshContent(getActivity(), ActivityMain.category, "vesti", Integer.toString(currentPage));
            if (refreshContent.getStatus().equals(AsyncTask.Status.RUNNING)) {
                refreshContent.cancel(true);
            }
            refreshContent.execute();
        } else {
            newsRecyclerView.setAdapter(slideIn);
        }
        slideIn.notifyDataSetChanged();
    }

    public static void smoothChangeListPosition(int position) {
        // Skipped when ActivityMain.wifiMultiPageOnly is set.
        if (!ActivityMain.wifiMultiPageOnly) {
            newsRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached for the item-click handler below, so the decision uses the connection state at
        // resume time.
        mobileNet = isMobileNet();
        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);
        final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Recycler view
        newsAdapter.setOnItemClickListener(new AdapterNews.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tablet in landscape: the host shows the article through onNewsSelected, unless
                // multi-page viewing is limited to Wi-Fi and the device is on mobile data.
                if (!orientationPort && deviceTablet) {
                    if (ActivityMain.wifiMultiPageOnly && mobileNet) {
                        // Passes the link, section and position through LinkContent's static
                        // fields, not Intent extras, and turns off multi-page mode.
                        Intent multiPageIntent = new Intent(getActivity(), ActivityNewsArticlesTests.class);
                        LinkContent.link = newsList.get(position).getLink();
                        LinkContent.section = "news";
                        LinkContent.clickedPosition = position;
                        ActivityNewsArticlesTests.checkMultiPage = false;
                        startActivity(multiPageIntent);
                    } else {
                        tabContent.section = "news";
                        ActivityNewsArticlesTests.checkMultiPage = true;
                        FragmentNewsContent.lastClickedPage = position;
                        mListener.onNewsSelected(position);
                    }
                } else if (ActivityMain.wifiMultiPageOnly && mobileNet) {
                    Intent multiPageIntent = new Intent(getActivity(), ActivityNewsArticlesTests.class);
                    LinkContent.link = newsList.get(position).getLink();
                    LinkContent.section = "news";
                    LinkContent.clickedPosition = position;
                    ActivityNewsArticlesTests.checkMultiPage = false;
                    startActivity(multiPageIntent);
                } else {
                    // Phones and portrait tablets open ActivityContent full-screen with multi-page
                    // mode on and the clicked position recorded.
                    tabContent.section = "news";
                    tabContent.morePages = false;
                    Intent intent = new Intent(getActivity(), ActivityContent.class);
                    ActivityNewsArticlesTests.checkMultiPage = true;
                    FragmentNewsContent.lastClickedPage = position;
                    startActivity(intent);
                }
            }
        });
        newsAdapter.setOnLongClickListener(new AdapterNews.OnLongClickListener() {
            @Override
            public void onLongClick(View itemView, int position) {
                // Shares title, link and a fixed footer line as plain text, then vibrates for 75
                // ms as feedback.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        newsList.get(position).title + "\n" +
                                newsList.get(position).link +
                                "\n\nPoslato preko Benchmark Android aplikacije");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                vibrator.vibrate(75);
            }
        });

        // Scroll list to last clicked item
        if (!ActivityMain.wifiMultiPageOnly && !isMobileNet()) {
            newsRecyclerView.scrollToPosition(FragmentNewsContent.currentPage);
        }
    }

    public boolean isMobileNet() {
        // Stays false when the loop exits on a connected Wi-Fi or finds nothing connected.
        boolean mobileNet = false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // Order of the returned array decides ties: with both connected, a MOBILE entry before the
        // WIFI entry gives true, while WIFI first gives false.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
                break;
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) {
                mobileNet = true;
                break;
            }
        }
        return mobileNet;
    }

    /**
     * Staggered grid is used for every layout on portrait tablets, for card and card2 in landscape
     * on any device, and for card2 on portrait phones; "list" is linear elsewhere. An unknown
     * ActivityMain.layout value leaves the current manager unchanged.
     */
    public void setLayoutManager() {
        boolean orientationPort = getResources().getBoolean(R.bool.port);
        boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        if (deviceTablet) {
            if (orientationPort) {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    case "card":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    default:
                        break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(false);
                        break;
                    case "card":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    default:
                        break;
                }
            }
        } else if (!deviceTablet) {
            if (orientationPort) {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(false);
                        break;
                    case "card":
                        setLayoutManager_Stag_or_Linear(false);
                        break;
                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    default:
                        break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list":
                        setLayoutManager_Stag_or_Linear(false);
                        break;
                    case "card":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    case "card2":
                        setLayoutManager_Stag_or_Linear(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setLayoutManager_Stag_or_Linear(boolean check) {
        // Only the linear listener's static counter is synced to currentPage here, on both
        // branches.
        EndlessRecyclerViewOnScrollListener.current_page = currentPage;
        if (check) {
            newsRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            // setOnScrollListener replaces any listener set earlier through it; the FAB listener
            // added with addOnScrollListener in onCreateView keeps running.
            newsRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListenerStag(staggeredGridLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    // Records the page the listener asks for, so retries, refreshes and
                    // onPostExecute see it, then fetches that page.
                    currentPage = current_page;
                    new RefreshContent(getActivity(), ActivityMain.category, "vesti", Integer.toString(currentPage)).execute();
                }
            });
        } else {
            newsRecyclerView.setLayoutManager(linearLayoutManager);
            newsRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    currentPage = current_page;
                    new RefreshContent(getActivity(), ActivityMain.category, "vesti", Integer.toString(currentPage)).execute();
                }
            });
        }
        slideIn.notifyDataSetChanged();
    }

    /**
     * Background load of one page of news; the constructor's category, section and page strings
     * are passed unchanged to ParserNewsArticles.
     */
    public class RefreshContent extends ParserNewsArticles {

        public RefreshContent(Context context, String category, String section, String page) {
            super(context, category, section, page);
        }

        @Override
        protected void onCancelled() {
            // Shows the FAB again and offers an indefinite Snackbar whose action reruns the load
            // for the same currentPage.
            mFABHideShowListener.newsHideFAB(false);
            try {
                // Both views can be null if the task ends before onCreateView; any exception
                // thrown while showing the Snackbar is only printed.
                if (swipeRefreshLayout != null && rootLayout != null) {
                    Snackbar.make(rootLayout, "Greška! Proverite internet konekciju.", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RefreshContent refreshVesti = new RefreshContent(getActivity(), ActivityMain.category, "vesti", Integer.toString(currentPage));
                                    refreshVesti.execute();
                                }
                            }).show();
                    swipeRefreshLayout.setRefreshing(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the FAB while loading; the spinner is posted to the view's queue and turned on
            // in a later run, not inside this call.
            mFABHideShowListener.newsHideFAB(true);
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // getResources and view access need the fragment to be attached; a result that arrives
            // after it is detached is dropped silently.
            if (tab0Fragment.this.isAdded()) {
                boolean orientationPort = getResources().getBoolean(R.bool.port);
                boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

                // Later pages only notify the adapter, and landscape tablets also tell the host
                // through onNewsRefreshed; the first page rebinds the animated adapter and jumps
                // to the top.
                if (currentPage > 1) {
                    if (!orientationPort && deviceTablet) {
                        mRefreshListener.onNewsRefreshed();
                    }
                    newsAdapter.notifyDataSetChanged();
                } else {
                    newsRecyclerView.setAdapter(slideIn);
                    slideIn.notifyDataSetChanged();
                    newsRecyclerView.scrollToPosition(0);
                }
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                mFABHideShowListener.newsHideFAB(false);
            }
        }
    }

    /**
     * Host callback for showing an article, given its list position.
     */
    public interface OnNewsSelectedListener {
        void onNewsSelected(int messageViewPosition);
    }

    /**
     * Host callback fired when a later page finishes loading on a landscape tablet.
     */
    public interface OnNewsRefreshListener {
        void onNewsRefreshed();
    }

    /**
     * Host callback to hide (true) or show (false) the FAB around loading.
     */
    public interface OnNewsFABHideShowListener {
        void newsHideFAB(boolean check);
    }
}
