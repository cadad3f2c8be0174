package com.solsatra.benchmark;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * EndlessRecyclerViewOnScrollListener for a staggered grid: the last visible item is the
 * furthest one over all columns.
 */
public abstract class EndlessRecyclerViewOnScrollListenerStag extends EndlessRecyclerViewOnScrollListener {

    StaggeredGridLayoutManager staggeredGridLayoutManager;

    public EndlessRecyclerViewOnScrollListenerStag(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        super(null);
        this.staggeredGridLayoutManager = staggeredGridLayoutManager;
    }

    @Override
    int lastVisibleItem() {
        int lastVisibleItem = -1;
        for (int position : staggeredGridLayoutManager.findLastVisibleItemPositions(null)) {
            lastVisibleItem = Math.max(lastVisibleItem, position);
        }
        return lastVisibleItem;
    }
}
