package com.solsatra.benchmark;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a linear list is scrolled near its end, once the items of the page
 * asked for last have arrived (the item count grew). Each listener keeps its own page: it starts
 * from current_page, which a list sets to the last page it holds before it builds its listener,
 * and goes back to 1 when its list is emptied.
 */
public abstract class EndlessRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

    public static int current_page = 1;

    int visibleThreshold = 5;
    int previousTotal = 0;
    boolean loading = true;
    int page;
    LinearLayoutManager linearLayoutManager;

    public EndlessRecyclerViewOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
        page = current_page;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int lastVisibleItem = lastVisibleItem();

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
            onLoadMore(++page);
        }
    }

    int lastVisibleItem() {
        return linearLayoutManager.findLastVisibleItemPosition();
    }

    public abstract void onLoadMore(int current_page);
}
