/*
 * Loads a benchmark.rs top-10 page into a swipe-to-refresh RecyclerView and opens a tapped row's
 * link in ActivityNewsArticlesTests. getInstance stores a page index in the arguments, and
 * onViewCreated reads it back. It binds AdapterTop10 to one of two static lists and wraps it in a
 * slide-in animator. It then picks a layout manager and starts a ParserContent load for the
 * "high-end-1" page (index 0) or the "economic-2" page (any other index). ParserContent clears the
 * target list before loading, reattaches the adapter and stops the spinner afterwards, and shows a
 * retry Snackbar on cancellation.
 */
package com.solsatra.benchmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.adapters.SlideInBottomAnimationAdapter;

public class top10Fragment extends Fragment {
    /**
     * Static, so it is shared by every instance and overwritten by whichever fragment last ran
     * onViewCreated.
     */
    static int position = 0;
    /**
     * Nothing in this class assigns it. Row taps, pull-to-refresh and the retry action all branch
     * on it rather than on position.
     */
    static int currentPosition = 0;
    static String section = "news";
    static String title = "";
    static String link = "";

    RelativeLayout rootLayout;
    RecyclerView top10RecyclerView;
    AdapterTop10 top10Adapter;
    /**
     * Static lists outlive the fragment and are shared by all instances. Index 0 uses top10List_1
     * and every other index uses top10List_2.
     */
    static ArrayList<DataTests> top10List_1 = new ArrayList<>();
    static ArrayList<DataTests> top10List_2 = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    SlideInBottomAnimationAdapter slideIn;

    /**
     * The index written here is read unconditionally in onViewCreated. A fragment built without
     * this factory has no arguments there.
     */
    public static top10Fragment getInstance(int position) {
        top10Fragment top10Fragment = new top10Fragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        top10Fragment.setArguments(args);
        return top10Fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root view's layout_* attributes get no parent to
        // apply them against.
        return inflater.inflate(R.layout.top10_fragment, null);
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        position = getArguments().getInt("position");
        rootLayout = view.findViewById(R.id.top10fragment_root);
        top10RecyclerView = view.findViewById(R.id.top10_RecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout_top10);
        if (ActivityMain.nightMode) {
            top10RecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground_Night));
        } else {
            top10RecyclerView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        }
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // Two vertical columns, used for tablets and landscape phones by setLayoutManager.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        if (position == 0) {
            top10Adapter = new AdapterTop10(top10List_1, getActivity());
        } else {
            top10Adapter = new AdapterTop10(top10List_2, getActivity());
        }
        // The clicked index is looked up in the list chosen by currentPosition. An index beyond
        // that list's size throws and lands in the catch, which shows a toast instead of opening
        // the article.
        top10Adapter.setOnItemClickListener(new AdapterTop10.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    Intent intent = new Intent(getActivity(), ActivityNewsArticlesTests.class);
                    if (currentPosition == 0) {
                        // The link and section travel to the next screen through static fields of
                        // LinkContent, not through the Intent.
                        LinkContent.link = top10List_1.get(position).getLink();
                    } else {
                        LinkContent.link = top10List_2.get(position).getLink();
                    }
                    LinkContent.section = "top10";
                    ActivityNewsArticlesTests.checkMultiPage = false;
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "GREŠKA! Pokušajte ponovo...", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        // A pull reloads the page chosen by currentPosition: "high-end-1" with tab 0, or
        // "economic-2" with tab 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (currentPosition == 0) {
                    new ParserContent(getActivity(), "http://www.benchmark.rs/top10/" + ActivityTop10.category + "/high-end-1", 0).execute();
                } else {
                    new ParserContent(getActivity(), "http://www.benchmark.rs/top10/" + ActivityTop10.category + "/economic-2", 1).execute();
                }
            }
        });
        // Must be built before setLayoutManager runs, because that method calls
        // slideIn.notifyDataSetChanged() at its end.
        slideIn = new SlideInBottomAnimationAdapter(top10Adapter);
        slideIn.setDuration(600);
        // With firstOnly set, each row plays the 600 ms slide-in only when first shown, not when
        // scrolled back into view.
        slideIn.setFirstOnly(true);
        slideIn.setInterpolator(new DecelerateInterpolator());

        setLayoutManager();
        // The RecyclerView holds the animation wrapper, so refreshes can be sent through either
        // slideIn or top10Adapter.
        top10RecyclerView.setAdapter(slideIn);
        slideIn.notifyDataSetChanged();

        // The initial load follows this fragment's own position, unlike the refresh and retry
        // paths.
        if (position == 0) {
            new ParserContent(getActivity(), "http://www.benchmark.rs/top10/" + ActivityTop10.category + "/high-end-1", 0).execute();
        } else {
            new ParserContent(getActivity(), "http://www.benchmark.rs/top10/" + ActivityTop10.category + "/economic-2", 1).execute();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // Tablets and phones in landscape use the two-column grid, phones in portrait use the list
    public void setLayoutManager() {
        // Both booleans come from resource qualifiers, so they reflect the current configuration
        // each time the view is created.
        boolean orientationPort = getResources().getBoolean(R.bool.port);
        boolean tablet = getResources().getBoolean(R.bool.tablet);
        // Result by case: a tablet in either orientation gets the grid, a phone in portrait gets
        // the list, and a phone in landscape gets the grid. ActivityMain.layout only gates this. A
        // value other than "list", "card" or "card2" leaves the manager unset.
        if (tablet == true) {
            if (orientationPort == true) {
                switch (ActivityMain.layout) {
                    case "list":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                    case "card":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                    case "card2":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                    case "card":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                    case "card2":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                }
            }
        } else if (tablet == false) {
            if (orientationPort == true) {
                switch (ActivityMain.layout) {
                    case "list":
                        top10RecyclerView.setLayoutManager(linearLayoutManager);
                        break;
                    case "card":
                        top10RecyclerView.setLayoutManager(linearLayoutManager);
                        break;
                    case "card2":
                        top10RecyclerView.setLayoutManager(linearLayoutManager);
                        break;
                }
            } else {
                switch (ActivityMain.layout) {
                    case "list":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                    case "card":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                    case "card2":
                        top10RecyclerView.setLayoutManager(staggeredGridLayoutManager);
                        break;
                }
            }
        }
        slideIn.notifyDataSetChanged();
    }

    /**
     * Inner class, so callbacks reach this fragment's views and the static lists. The tab value
     * from the constructor selects which list is cleared.
     */
    public class ParserContent extends ParserTop10 {
        public ParserContent(Context context, String currentUrl, int position) {
            super(context, currentUrl, position);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            try {
                // Indefinite duration keeps the bar up until the user taps retry. The retry builds
                // a fresh ParserContent, since each task instance is executed only once here.
                Snackbar.make(rootLayout, "GREŠKA! Pokušajte ponovo...", Snackbar.LENGTH_INDEFINITE).setAction("Pokušaj ponovo", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentPosition == 0) {
                            new ParserContent(getActivity(), "http://www.benchmark.rs/top10/" + ActivityTop10.category + "/high-end-1", 0).execute();
                        } else {
                            new ParserContent(getActivity(), "http://www.benchmark.rs/top10/" + ActivityTop10.category + "/economic-2", 1).execute();
                        }
                    }
                }).show();
            } catch (Exception e) {
                // Failures such as Snackbar finding no suitable parent for rootLayout are only
                // logged, so a cancelled load never crashes the screen.
                Crashlytics.logException(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading page's list is cleared. The notification then empties the visible rows
            // before new data arrives.
            if (tab == 0) top10List_1.clear(); else top10List_2.clear();
            slideIn.notifyDataSetChanged();
            if (swipeRefreshLayout != null) {
                // Posting queues setRefreshing on the view's message queue, so the indicator is
                // changed after the current layout pass rather than during it.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reattaching the adapter and scrolling to 0 puts the reloaded list at its first row,
            // even after a refresh from further down.
            top10RecyclerView.setAdapter(slideIn);
            // The notification goes to the inner adapter, which forwards it through the animation
            // wrapper that the RecyclerView observes.
            top10Adapter.notifyDataSetChanged();
            top10RecyclerView.scrollToPosition(0);
            if (swipeRefreshLayout != null) {
                // Stopping the spinner is posted for the same reason as starting it, so it runs
                // after the start request queued in onPreExecute.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });
            }
        }
    }
}
