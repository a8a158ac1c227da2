/*
 * Callbacks that PullRecyclerView makes when a pull-down refresh or a load-more starts.
 */
package com.zaldelia.pull;

public interface PullListener {
    void onRefresh();

    void onLoadMore();
}
