// Stand-in for SmartRefreshLayout 1.x RefreshLayout (not served; the served 2.x kernel is built on the old
// android.support library, which this androidx build cannot load): the layout a listener is called with.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
