/*
 * Shows a paged list of articles in a RecyclerView, switching between a linear list and a
 * two-column staggered grid by device type, orientation and the chosen layout. Pages are fetched
 * by RefreshArticlesContent, an AsyncTask subclass. It is started on first display, on
 * pull-to-refresh, on retry after cancellation and when an endless-scroll listener asks for more.
 * The article list and page number are static, so every instance shares them and they outlive the
 * fragment's views; a nonempty list is shown again without fetching. The host activity must
 * implement both listener interfaces, which receive clicks on tablets in landscape and FAB
 * show/hide signals around each load.
 */
package com.solsatra.benchmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class tab1Fragment extends Fragment {
    RecyclerView articlesRecyclerView;
    RecyclerView.ItemDecoration horizontalDecoration;
    RecyclerView.ItemDecoration verticalDecoration;
    AdapterArticles articlesAdapter;
    LinearLayoutManager linearLayoutManager;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout rootLayout;
    FloatingActionButton fab;

    SlideInBottomAnimationAdapter slideIn;

    /**
     * Static, so the page reached survives view recreation; set by the endless-scroll callbacks,
     * reset to 1 on pull-to-refresh, and read by onPostExecute to choose between appending and a
     * fresh display.
     */
    static int currentPage = 1;
    /**
     * Static list handed to the adapter by reference; onViewCreated fetches only when it is empty,
     * and pull-to-refresh clears it before reloading page 1.
     */
    static ArrayList<DataNews> articlesList = new ArrayList<>();

    OnArticlesSelectedListener mListener;
    OnArticlesFABHideShowListener mFABHideShowListener;

    /**
     * Implemented by the host activity; called with the clicked position when the device is a
     * tablet in landscape.
     */
    public interface OnArticlesSelectedListener {
        public void onArticleSelected(int position);
    }

    /**
     * Implemented by the host activity; receives true when a load starts and false when it ends or
     * is cancelled.
     */
    public interface OnArticlesFABHideShowListener {
        public void articlesHideFAB(boolean loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab1, container, false);

        articlesRecyclerView = (RecyclerView) v.findViewById(R.id.articles_RecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout_tab1);
        rootLayout = (RelativeLayout) v.findViewById(R.id.tab1RootLayout);
        // The FAB belongs to the activity's layout, so it is looked up there rather than in the
        // inflated view.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabBtn);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Both managers are built once and reused; setLayoutManager swaps the RecyclerView between
        // them.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        horizontalDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .sizeResId(R.dimen.recyclerDivider8dp)
                .color(getResources().getColor(R.color.colorTransparent))
                .build();
        verticalDecoration = new VerticalDividerItemDecoration.Builder(getActivity())
                .sizeResId(R.dimen.recyclerDivider4dp)
                .color(getResources().getColor(R.color.colorTransparent))
                .build();

        final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        articlesAdapter = new AdapterArticles(articlesList, getActivity());
        // The animation adapter wraps the article adapter and is what the RecyclerView shows; with
        // first-only set, each item slides in once over 600 ms and not again when scrolled back
        // into view.
        slideIn = new SlideInBottomAnimationAdapter(articlesAdapter);
        slideIn.setDuration(600);
        slideIn.setFirstOnly(true);
        slideIn.setInterpolator(new DecelerateInterpolator());

        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);


        articlesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down; only phones in portrait hide the FAB, e.g.
                // dy = 12 hides it there, while dy = -5, a dx-only scroll or any tablet shows it.
                if(dy > 0 && !deviceTablet && orientationPort){
                    fab.hide();
                }
                else {
                    fab.show();
                }
            }
        });

        // The layout manager is set before the adapter is attached, and setLayoutManager also
        // installs the endless-scroll listener.
        setLayoutManager();
        articlesRecyclerView.setAdapter(slideIn);
        slideIn.notifyDataSetChanged();
        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts share one try, so an activity missing either interface fails attachment with
        // a ClassCastException.
        try {
            mListener = (OnArticlesSelectedListener) activity;
            mFABHideShowListener = (OnArticlesFABHideShowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticlesSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are read here because the click listener captures them; the two-pane path
        // applies only when the tablet flag is set and the portrait flag is not.
        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);
        final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);


        articlesAdapter.setOnItemClickListener(new AdapterArticles.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Tablet in landscape: the activity shows the article through the listener.
                // Otherwise a separate ActivityContent is started. Both paths store the section
                // and clicked position in static fields before navigating.
                if (!orientationPort && deviceTablet) {
                    tabContent.section = "articles";
                    FragmentNewsContent.lastClickedPage = position;
                    mListener.onArticleSelected(position);
                } else {
                    tabContent.section = "articles";
                    tabContent.morePages = false;
                    Intent intent = new Intent(getActivity(), ActivityContent.class);
                    FragmentNewsContent.lastClickedPage = position;
                    startActivity(intent);
                }
            }
        });
        articlesAdapter.setOnLongClickListener(new AdapterArticles.OnLongClickListener() {
            @Override
            public void onLongClick(View itemView, int position) {
                // Long press shares the article's title and link as plain text, followed by a
                // fixed closing line, then vibrates for 75 ms; position indexes the static list
                // directly.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, articlesList.get(position).title + "\n"
                        + articlesList.get(position).link + "\n"
                        + "Poslato preko Benchmark Android aplikacije");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                vibrator.vibrate(75);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Background colour follows the static night-mode flag at the moment the view is created.
        if (ActivityMain.nightMode) {
            articlesRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        } else {
            articlesRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and resetting the page counter here and in both endless-scroll
                // listener classes makes paging restart from page 1.
                articlesList.clear();
                currentPage = 1;
                EndlessRecyclerViewOnScrollListener.current_page = 1;
                EndlessRecyclerViewOnScrollListenerStag.current_page = 1;

                RefreshArticlesContent refreshData = new RefreshArticlesContent(getActivity(), ActivityMain.category, "clanci", Integer.toString(currentPage));
                if (refreshData.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    refreshData.cancel(true);
                }
                // Reinstalling the layout manager also creates a new endless-scroll listener, so
                // the task runs with a listener that has not yet seen any scrolling.
                setLayoutManager();
                refreshData.execute();
            }
        });

        // An empty shared list means nothing has been loaded yet, so the current page is fetched;
        // otherwise the cached articles are reattached without starting a task.
        if (articlesList.size() < 1) {
            RefreshArticlesContent refreshData = new RefreshArticlesContent(getActivity(), ActivityMain.category, "clanci", Integer.toString(currentPage));
            if (refreshData.getStatus().equals(AsyncTask.Status.RUNNING)) {
                refreshData.cancel(true);
            }
            refreshData.execute();
        } else {
            articlesRecyclerView.setAdapter(slideIn);
        }
        slideIn.notifyDataSetChanged();
    }

    /**
     * Each instance runs once, since an AsyncTask allows a single execute; its callbacks run on
     * the main thread and touch this fragment's views and listeners.
     */
    public class RefreshArticlesContent extends ParserNewsArticles {

        public RefreshArticlesContent(Context context, String category, String section, String pageNumber) {
            super(context, category, section, pageNumber);
        }

        @Override
        protected void onCancelled() {
            // Cancellation reports the load as finished, then offers an indefinite Snackbar whose
            // action starts a new task for the same page; the null check and catch cover views
            // that are already gone.
            mFABHideShowListener.articlesHideFAB(false);
            try {
                if (swipeRefreshLayout != null && rootLayout != null) {
                    Snackbar.make(rootLayout, "Greška! Proverite internet konekciju.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Pokušaj ponovo", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new RefreshArticlesContent(getActivity(), ActivityMain.category, "clanci", Integer.toString(currentPage)).execute();
                                }
                            }).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFABHideShowListener.articlesHideFAB(true);
            // Posting defers setRefreshing to the view's message queue, so the spinner also
            // appears when the task starts before the first layout.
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
            // The task can finish after the fragment is detached; this guard skips all view and
            // listener work in that case.
            if (isAdded()) {
                // Page 2 and up only notify the inner adapter, keeping the scroll position; page 1
                // reattaches the animated adapter and jumps back to the top.
                if (currentPage > 1) {
                    articlesAdapter.notifyDataSetChanged();
                } else {
                    articlesRecyclerView.setAdapter(slideIn);
                    slideIn.notifyDataSetChanged();
                    articlesRecyclerView.scrollToPosition(0);
                }
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                mFABHideShowListener.articlesHideFAB(false);
            }
        }
    }

    /**
     * Chooses a staggered grid (true) or a linear list (false). Tablets in portrait always get the
     * grid; elsewhere "list" is linear, "card2" is a grid, and "card" is a grid except on phones
     * in portrait. A layout value other than these three leaves the manager unchanged.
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
                } // end switch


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
                } // end switch

            }
        } else {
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
                } // end switch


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
                } // end switch

            }
        }
    }

    /**
     * setOnScrollListener replaces the previous endless-scroll listener but not the FAB listener
     * from onCreateView, which RecyclerView keeps in its separate list of added listeners.
     */
    public void setLayoutManager_Stag_or_Linear(boolean stag) {
        EndlessRecyclerViewOnScrollListener.current_page = currentPage;
        if (stag) {
            articlesRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            articlesRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListenerStag(staggeredGridLayoutManager) {
                @Override
                public void onLoadMore(int stagNumber) {
                    currentPage = stagNumber;
                    new RefreshArticlesContent(getActivity(), ActivityMain.category, "clanci", Integer.toString(currentPage)).execute();
                }
            });
        } else {
            articlesRecyclerView.setLayoutManager(linearLayoutManager);
            articlesRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int linearNumber) {
                    currentPage = linearNumber;
                    new RefreshArticlesContent(getActivity(), ActivityMain.category, "clanci", Integer.toString(currentPage)).execute();
                }
            });
        }
        slideIn.notifyDataSetChanged();
    }

}
