/*
 * Shows a paged feed of TV items in a RecyclerView, loading each page through a ParserTV subclass
 * and appending results to a static list that outlives the fragment's views. onCreateView builds
 * the views, the animated adapter wrapper and both layout managers; onViewCreated then either
 * starts a first fetch or reuses the kept list, and wires pull-to-refresh. setLayoutManager picks
 * linear or staggered layout from device type, orientation and ActivityMain.layout, and installs
 * an endless-scroll listener that requests the next page. Each fetch reports start and end to the
 * host activity so it can hide or show its floating button, and a cancelled fetch offers a retry.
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

public class tab3Fragment extends Fragment {

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnTVSelectedListener {
        /**
         * Declared for the host activity; onAttach stores the activity as this type.
         */
        void onTVSelected(int position);
    }
    public interface OnTVFABHideShowListener {
        /**
         * Called with true when a fetch starts and false when it ends or is cancelled.
         */
        void tvHideFAB(boolean startHide);
    }

    /**
     * Both listeners are the host activity itself, set in onAttach before any view or task code
     * runs.
     */
    OnTVSelectedListener mListener;
    OnTVFABHideShowListener mFABHideShowListener;

    RecyclerView tvRecyclerView;
    /**
     * Static, so loaded items survive view and fragment recreation; onViewCreated skips the first
     * fetch when it is non-empty, and every fetch's results reach the screen through this list.
     */
    static ArrayList<DataTV> tvList = new ArrayList<>();
    AdapterTV tvAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    RelativeLayout rootLayout;
    FloatingActionButton fab;
    SlideInBottomAnimationAdapter slideIn;


    RecyclerView.ItemDecoration verticalDecoration;
    RecyclerView.ItemDecoration horizontalDecoration;

    /**
     * Page number of the last requested fetch, shared with the endless-scroll listeners; page 1
     * means a fresh load, higher pages mean an append.
     */
    static int currentPage = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup here must finish before onViewCreated, which uses tvRecyclerView and
        // swipeRefreshLayout.
        View view = inflater.inflate(R.layout.fragment_tab3, container, false);
        tvRecyclerView = view.findViewById(R.id.tv_RecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout_tab3);
        rootLayout = view.findViewById(R.id.tab3RootLayout);
        // The button lives in the activity layout, not in this fragment's view.
        fab = getActivity().findViewById(R.id.fabBtn);


        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Both managers are created once and reused, so switching layouts keeps one instance of
        // each rather than building new ones.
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

        tvAdapter = new AdapterTV(tvList, getActivity());
        // The recycler shows this animating wrapper; setFirstOnly(true) animates each item only
        // the first time it appears, so scrolling back does not replay the slide-in.
        slideIn = new SlideInBottomAnimationAdapter(tvAdapter);
        slideIn.setDuration(600);
        slideIn.setFirstOnly(true);
        slideIn.setInterpolator(new DecelerateInterpolator());

        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        tvRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a phone in portrait hides the button, and only while scrolling down; for
                // example dy = 12 on a portrait phone hides it, while any upward scroll, dy = 0, a
                // tablet or landscape shows it again.
                if (dy > 0 && deviceTablet==false && orientationPort==true) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        });

        setLayoutManager();
        tvRecyclerView.setAdapter(slideIn);
        slideIn.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Both casts share one try block, so a failure of either cast raises the rethrown
            // exception.
            mListener = (OnTVSelectedListener) activity;
            mFABHideShowListener = (OnTVFABHideShowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTVSelectedListener");
        }
    }


    boolean mobileNet = false;

    public boolean isMobileNet() {
        // Walks every network entry and returns at the first connected one that is WIFI (false) or
        // MOBILE (true), in the order the array lists them; if no such entry is connected it
        // returns false.
        ConnectivityManager cm=(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean flag = false;
        for (NetworkInfo ni:netInfo){
            if (ni.getTypeName().equalsIgnoreCase("WIFI")){
                if (ni.isConnected()){
                    flag=false;
                    break;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")){
                if (ni.isConnected()){
                    flag=true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();

        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        // Re-read on every resume, since the active network may have changed while the fragment
        // was paused.
        mobileNet = isMobileNet();
        final Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Listeners are set on each resume and replace those from the previous one.
        tvAdapter.setOnItemClickListener(new AdapterTV.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (orientationPort==false && deviceTablet == true) {
                    Intent intent = new Intent(getActivity(), ActivityTV.class);
                    // The chosen item's link is handed over through a static field on ActivityTV,
                    // which must be set before startActivity.
                    ActivityTV.link = tvList.get(position).getLink();
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getActivity(), ActivityTV.class);
                    ActivityTV.link = tvList.get(position).getLink();
                    startActivity(intent);
                }
            }
        });

        tvAdapter.setOnLongClickListener(new AdapterTV.OnLongClickListener() {
            @Override
            public void onLongClick(View itemView, int position) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares title, link and a fixed trailing line as plain text, then gives a 75 ms
                // vibration as feedback for the long press.
                shareIntent.putExtra(Intent.EXTRA_TEXT, tvList.get(position).title + "\n" + tvList.get(position).link + "\n" + "Poslato preko Benchmark Android aplikacije");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                vibrator.vibrate(75);
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Background follows the app-wide night flag each time the view is created.
        if (ActivityMain.nightMode==true){
            tvRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        }
        else {
            tvRecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging: the list is emptied and the page counters in both
                // endless-scroll listener classes and this fragment go back to 1, so the next
                // scroll-triggered load asks for page 2.
                tvList.clear();
                EndlessRecyclerViewOnScrollListener.current_page = 1;
                EndlessRecyclerViewOnScrollListenerStag.current_page = 1;
                currentPage = 1;
                RefreshTVContent refreshTVContent = new RefreshTVContent(getActivity(), Integer.toString(currentPage));
                if (refreshTVContent.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    refreshTVContent.cancel(true);
                }
                // Re-applying the layout manager installs a new scroll listener synced to page 1
                // before the fetch runs.
                setLayoutManager();
                refreshTVContent.execute();
            }
        });

        if (tvList.size() < 1) {
            // Posted so the spinner starts only after the layout has been attached and measured.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            RefreshTVContent refreshTVContent = new RefreshTVContent(getActivity(), Integer.toString(currentPage));
            if (refreshTVContent.getStatus().equals(AsyncTask.Status.RUNNING)) {
                refreshTVContent.cancel(true);
            }
            refreshTVContent.execute();
        } else {
            // Data already held from an earlier view is shown again without a network fetch.
            tvRecyclerView.setAdapter(slideIn);
        }

        slideIn.notifyDataSetChanged();
    }

    /**
     * Runs on the fragment's views and listeners, so it is an inner class rather than a static
     * one.
     */
    public class RefreshTVContent extends ParserTV {
        public RefreshTVContent(Context context, String page) {
            super(context, page);
        }

        @Override
        protected void onCancelled() {
            // The button is brought back even though the fetch failed, matching what onPostExecute
            // does on success.
            mFABHideShowListener.tvHideFAB(false);
            try {
                // The views may be gone if the fragment was torn down before the task ended.
                if (swipeRefreshLayout != null && rootLayout != null) {
                    Snackbar.make(rootLayout, "Greška! Proverite internet konekciju.", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry re-requests the same page that was being loaded, using a new
                            // task because one task object can run only once.
                            RefreshTVContent refreshTVContent = new RefreshTVContent(getActivity(), Integer.toString(currentPage));
                            refreshTVContent.execute();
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
            mFABHideShowListener.tvHideFAB(true);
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
            // The task can outlive the fragment; without this check, touching views or resources
            // after detach would fail.
            if (isAdded()) {
                // A later page only appended to tvList, so notifying the inner adapter keeps the
                // scroll position; page 1 re-sets the adapter and jumps to the top so the new list
                // starts in view.
                if (currentPage > 1) {
                    tvAdapter.notifyDataSetChanged();
                } else {
                    tvRecyclerView.setAdapter(slideIn);
                    slideIn.notifyDataSetChanged();
                    tvRecyclerView.scrollToPosition(0);
                }
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                mFABHideShowListener.tvHideFAB(false);
            }
        }
    }

    /**
     * Tablets in either orientation and phones in landscape share one rule: "list" is linear,
     * "card" and "card2" are staggered. Portrait phones differ only in that "card" is linear, so
     * "card" on a portrait phone gives one column. A layout string outside these three sets
     * nothing.
     */
    public void setLayoutManager() {
        final boolean orientationPort = getResources().getBoolean(R.bool.port);
        final boolean deviceTablet = getResources().getBoolean(R.bool.tablet);

        if (deviceTablet == true) {
            if (orientationPort == true) {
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
                }
            }
        } else if (orientationPort == true) {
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
            }
        }
    }

    public void setLayoutManager_Stag_or_Linear(boolean stag) {
        // Carries the current page into the linear listener's shared counter so a newly installed
        // listener continues from the pages already loaded.
        EndlessRecyclerViewOnScrollListener.current_page = currentPage;
        if (stag == true) {
            tvRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            // Replaces the previous paging listener, leaving only one listener that can request
            // more pages.
            tvRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListenerStag(staggeredGridLayoutManager) {
                @Override
                public void onLoadMore(int current_p) {
                    // Stores the page the listener asked for, so onPostExecute sees a value above
                    // 1 and appends instead of resetting.
                    currentPage = current_p;
                    RefreshTVContent refreshTVContent = new RefreshTVContent(getActivity(), Integer.toString(currentPage));
                    refreshTVContent.execute();
                }
            });
        } else {
            tvRecyclerView.setLayoutManager(linearLayoutManager);
            tvRecyclerView.setOnScrollListener(new EndlessRecyclerViewOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int current_p) {
                    currentPage = current_p;
                    RefreshTVContent refreshTVContent = new RefreshTVContent(getActivity(), Integer.toString(currentPage));
                    refreshTVContent.execute();
                }
            });
        }
        // Refreshes the animated wrapper so items are redrawn under the new layout manager.
        slideIn.notifyDataSetChanged();
    }
}
