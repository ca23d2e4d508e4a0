// Stand-in for PullToRefreshSwipeMenuListView's IXListViewListener
// (edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces): pull-down refresh and
// load-more callbacks.
package edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces;

public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
