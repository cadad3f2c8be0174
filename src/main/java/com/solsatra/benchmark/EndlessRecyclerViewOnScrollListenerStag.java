package com.solsatra.benchmark;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * EndlessRecyclerViewOnScrollListener for a staggered grid: the last visible item is the
 * furthest one over all columns.
 */
public abstract class EndlessRecyclerViewOnScrollListenerStag extends RecyclerView.OnScrollListener {

    public static int current_page = 1;

    int visibleThreshold = 5;
    int previousTotal = 0;
    boolean loading = true;
    int page;
    StaggeredGridLayoutManager staggeredGridLayoutManager;

    public EndlessRecyclerViewOnScrollListenerStag(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        this.staggeredGridLayoutManager = staggeredGridLayoutManager;
        page = current_page;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int totalItemCount = staggeredGridLayoutManager.getItemCount();
        int lastVisibleItem = -1;
        for (int position : staggeredGridLayoutManager.findLastVisibleItemPositions(null)) {
            lastVisibleItem = Math.max(lastVisibleItem, position);
        }

        // An empty list, or one holding only its divider row, waits for page 1; a list that shrank
        // was emptied and reloaded from page 1.
        if (totalItemCount <= 1 || totalItemCount < previousTotal) {
            page = 1;
            previousTotal = 0;
            loading = true;
        }
        if (loading && totalItemCount > previousTotal && totalItemCount > 1) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && lastVisibleItem + visibleThreshold >= totalItemCount) {
            loading = true;
            current_page = ++page;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
