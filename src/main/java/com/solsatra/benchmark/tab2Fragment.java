/*
 * Shows a scrolling list of tests in a RecyclerView backed by the static testsList, and loads
 * pages into it through RefreshTestsContent, a ParserTests task. The first display with an empty
 * list starts a load for currentPage. Pull-to-refresh resets paging to page 1. The endless-scroll
 * listeners installed by setLayoutManager_Stag_or_Linear raise currentPage and fetch the next
 * page. The host activity must implement both callback interfaces: it is told which item to show
 * on landscape tablets and when to hide or show the FAB during loads.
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

public class tab2Fragment extends Fragment {
    /*CALLBACK INTERFACE*/

    OnTestsSelectedListener mListener;
    /**
     * Receives testsHideFAB(true) when a load starts, and testsHideFAB(false) when it finishes or
     * is cancelled.
     */
    OnTestsFABHideShowListener mFABHideShowListener;

    /**
     * Used only on landscape tablets, where the host shows the clicked item itself instead of a
     * new activity being started.
     */
    public interface OnTestsSelectedListener {
        void onTestSelected (int position);
    }

    public interface OnTestsFABHideShowListener {
        void testsHideFAB(boolean hide);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Both casts share one try block, so a host missing either interface fails attachment
            // with a ClassCastException that names the activity.
            mListener = (OnTestsSelectedListener) activity;
            mFABHideShowListener = (OnTestsFABHideShowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticlesSelectedListener");
        }
    }

    /**
     * Static, so it outlives this fragment's views. It starts at 1, is reset to 1 by refresh and
     * is set by the endless listeners. onPostExecute compares it with 1 to choose between
     * appending and replacing.
     */
    static int currentPage = 1;
    FloatingActionButton fab;
    /**
     * Static, so loaded tests survive view re-creation; onViewCreated loads only when this is
     * empty. The long-click share reads title and link from it by adapter position.
     */
    static ArrayList<DataTests> testsList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    AdapterTests testAdapter;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    RecyclerView testsRecyclerView;
    SlideInBottomAnimationAdapter slideIn;
    RelativeLayout rootLayout;
    RecyclerView.ItemDecoration horizontalDecoration;
    RecyclerView.ItemDecoration verticalDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab2, container, false);
        testsRecyclerView = (RecyclerView) view.findViewById(R.id.tests_RecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_tab2);
        rootLayout = (RelativeLayout) view.findViewById(R.id.tab2RootLayout);
        // Looked up in the activity's layout rather than in the fragment's view, so the activity's
        // content must already contain fabBtn.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fabBtn);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Two vertical columns. Both managers are created once per view and reused by each later
        // setLayoutManager call.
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

        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        testAdapter = new AdapterTests(testsList, getActivity());

        // Wraps the real adapter so rows slide in from the bottom over 600 ms with deceleration;
        // setFirstOnly(true) limits the animation to the first time each position appears.
        slideIn = new SlideInBottomAnimationAdapter(testAdapter);
        slideIn.setDuration(600);
        slideIn.setFirstOnly(true);
        slideIn.setInterpolator(new DecelerateInterpolator());

        // Resource booleans, so the values follow whatever resource qualifiers the current
        // configuration selects.
        final boolean port = getResources().getBoolean(R.bool.port);
        final boolean tablet = getResources().getBoolean(R.bool.tablet);

        testsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only phones in portrait hide the FAB, and only while scrolling down; any other
                // scroll, including dy of 0 or less, shows it again.
                if (dy > 0 && !tablet && port) fab.hide();
                else fab.show();
            }
        });

        // The layout manager and its endless listener are installed before the adapter is
        // attached.
        setLayoutManager();
        testsRecyclerView.setAdapter(slideIn);
        slideIn.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final boolean port = getResources().getBoolean(R.bool.port);
        final boolean tablet = getResources().getBoolean(R.bool.tablet);
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Set in onResume, so every resume replaces the listeners and port/tablet reflect the
        // current configuration.
        testAdapter.setOnItemClickListener(new AdapterTests.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int pos) {
                // Both branches write tabContent.section and FragmentNewsContent.lastClickedPage
                // before handing off, since the receiver reads these statics instead of extras.
                // Landscape tablets call the host; every other case starts ActivityContent and
                // also sets morePages to false.
                if (!port && tablet) {
                    tabContent.section = "tests";
                    FragmentNewsContent.lastClickedPage = pos;
                    mListener.onTestSelected(pos);
                } else {
                    tabContent.section = "tests";
                    tabContent.morePages = false;
                    Intent intent = new Intent(getActivity(),ActivityContent.class);
                    FragmentNewsContent.lastClickedPage = pos;
                    startActivity(intent);
                }
            }
        });

        testAdapter.setOnLongClickListener(new AdapterTests.OnLongClickListener() {

            @Override
            public void onLongClick(View itemView, int position) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is title, link and a fixed line, joined by newlines; position
                // must be a valid index into testsList.
                sendIntent.putExtra(Intent.EXTRA_TEXT, testsList.get(position).title + "\n" + testsList.get(position).link + "\n" + "Poslato preko Benchmark Android aplikacije");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                // A 75 ms vibration follows the share intent as feedback.
                vibe.vibrate(75);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static night-mode flag picks the list background each time the view is created.
        if (ActivityMain.nightMode) testsRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        else testsRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the list and sets both endless-listener page counters and
                // currentPage to 1. The loaded page then replaces the list, and the listener
                // reinstalled by setLayoutManager counts again from the first page.
                testsList.clear();
                EndlessRecyclerViewOnScrollListener.current_page = 1;
                EndlessRecyclerViewOnScrollListenerStag.current_page = 1;
                currentPage = 1;
                RefreshTestsContent testsContent = new RefreshTestsContent(getActivity(), ActivityMain.category, Integer.toString(currentPage));
                if (testsContent.getStatus().equals(AsyncTask.Status.RUNNING)) testsContent.cancel(true);
                setLayoutManager();
                testsContent.execute();
            }
        });

        // An empty list means nothing is cached, so this starts loading currentPage. Posting
        // setRefreshing defers it until the view has been laid out, which lets the spinner appear.
        if (testsList.size() < 1) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            RefreshTestsContent testsContent = new RefreshTestsContent(getActivity(), ActivityMain.category, Integer.toString(currentPage));
            if (testsContent.getStatus().equals(AsyncTask.Status.RUNNING)) testsContent.cancel(true);
            testsContent.execute();
        } else {
            testsRecyclerView.setAdapter(slideIn);
        }
        slideIn.notifyDataSetChanged();
    }

    /**
     * Inner class, so each task reaches this fragment's views, adapters and listeners directly.
     */
    public class RefreshTestsContent extends ParserTests {

        public RefreshTestsContent (Context context,String category,String page) {
            super(context,category,page);
        }

        /**
         * The FAB is shown again, and an indefinite Snackbar offers a retry that starts a fresh
         * task for the same currentPage. The null checks and catch keep a cancellation after the
         * views are gone from crashing.
         */
        @Override
        protected void onCancelled() {
            mFABHideShowListener.testsHideFAB(false);
            try {
                if (swipeRefreshLayout != null && rootLayout != null) {
                    Snackbar.make(rootLayout, "Greška! Proverite internet konekciju.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Pokušaj ponovo", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new RefreshTestsContent(getActivity(), ActivityMain.category, Integer.toString(currentPage)).execute();
                                }
                            })
                            .show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before loading. The FAB is hidden, and the spinner is posted
            // for the same layout reason as in onViewCreated.
            mFABHideShowListener.testsHideFAB(true);
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment is no longer added, all view work is skipped, including stopping the
            // spinner and restoring the FAB.
            if (isAdded()) {
                // For page 2 or later, only the inner adapter is notified, so new rows appear
                // below without moving the scroll position. For page 1, the wrapper is reattached
                // and the list is scrolled to the top.
                if (currentPage > 1) {
                    testAdapter.notifyDataSetChanged();
                } else {
                    testsRecyclerView.setAdapter(slideIn);
                    slideIn.notifyDataSetChanged();
                    testsRecyclerView.scrollToPosition(0);
                }
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                mFABHideShowListener.testsHideFAB(false);
            }
        }
    }

    /**
     * Chooses staggered or linear from device type, orientation and ActivityMain.layout. "list" is
     * always linear and "card2" always staggered; "card" is staggered except on phones in
     * portrait. For example, phone, portrait, "card" gives linear. A layout string matching no
     * case leaves the manager unchanged.
     */
    public void setLayoutManager() {
        boolean port = getResources().getBoolean(R.bool.port);
        boolean tablet = getResources().getBoolean(R.bool.tablet);
         if (tablet) {
            if (port) {
                switch (ActivityMain.layout) {
                    case "list" : setLayoutManager_Stag_or_Linear(false); break;
                    case "card" : setLayoutManager_Stag_or_Linear(true); break;
                    case "card2" : setLayoutManager_Stag_or_Linear(true); break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list" : setLayoutManager_Stag_or_Linear(false); break;
                    case "card" : setLayoutManager_Stag_or_Linear(true); break;
                    case "card2" : setLayoutManager_Stag_or_Linear(true); break;
                }
            }
        } else if (port) {
            switch (ActivityMain.layout) {
                case "list" : setLayoutManager_Stag_or_Linear(false); break;
                case "card" : setLayoutManager_Stag_or_Linear(false); break;
                case "card2" : setLayoutManager_Stag_or_Linear(true); break;
            }
        } else {
            switch (ActivityMain.layout) {
                case "list" : setLayoutManager_Stag_or_Linear(false); break;
                case "card" : setLayoutManager_Stag_or_Linear(true); break;
                case "card2" : setLayoutManager_Stag_or_Linear(true); break;
            }
        }
    }

    public void setLayoutManager_Stag_or_Linear(boolean boolStag) {
        // Seeds the linear listener's static page counter with the loaded page, so paging
        // continues after a layout switch instead of restarting.
        EndlessRecyclerViewOnScrollListener.current_page = currentPage;
        if (boolStag) {
            testsRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            // setOnScrollListener replaces the endless listener from an earlier call, while the
            // FAB listener added with addOnScrollListener stays.
            testsRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListenerStag(staggeredGridLayoutManager) {
                @Override
                public void onLoadMore(int pg) {
                    // pg is the next page to fetch. Storing it makes onPostExecute see a value
                    // above 1 and append instead of replacing.
                    currentPage = pg;
                    new RefreshTestsContent(getActivity(), ActivityMain.category, Integer.toString(currentPage)).execute();
                }
            });
        } else {
            testsRecyclerView.setLayoutManager(linearLayoutManager);
            testsRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int pg) {
                    currentPage = pg;
                    new RefreshTestsContent(getActivity(), ActivityMain.category, Integer.toString(currentPage)).execute();
                }
            });
        }
        // Rebinds the visible rows under the newly set layout manager.
        slideIn.notifyDataSetChanged();
    }
}
