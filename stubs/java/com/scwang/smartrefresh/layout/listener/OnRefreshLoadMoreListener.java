// Replaces SmartRefreshLayout's listener.OnRefreshLoadMoreListener (com.scwang.smartrefresh.layout, JCenter only)
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Unlike the library's, this interface extends neither OnRefreshListener nor OnLoadMoreListener
 * and declares both methods itself.
 */
public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
