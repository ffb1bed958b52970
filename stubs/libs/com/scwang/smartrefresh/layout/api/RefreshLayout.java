/*
 * Stand-in for SmartRefreshLayout v1's RefreshLayout interface, used because no registry serves
 * v1 (the served 2.x needs the old support library). It declares the members the app calls on a
 * refresh layout; com.scwang.smartrefresh.layout.SmartRefreshLayout implements it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends a refresh in progress. */
    RefreshLayout finishRefresh();

    /** Starts a refresh as if the user had pulled: marks it refreshing and calls the listener. */
    boolean autoRefresh();

    boolean isRefreshing();
}
