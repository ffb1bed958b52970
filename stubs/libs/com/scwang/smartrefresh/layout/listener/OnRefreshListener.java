/*
 * Stand-in for SmartRefreshLayout v1's OnRefreshListener, used because no registry serves v1
 * (the served 2.x needs the old support library). Called when a refresh starts.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
