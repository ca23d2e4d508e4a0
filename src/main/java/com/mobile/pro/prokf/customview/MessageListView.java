/*
 * A ListView that asks its RefrshListener for more data when scrolling stops at the bottom. A
 * non-selectable footer holds a spinner. onScrollStateChanged shows the spinner and calls refresh,
 * and a DataSetObserver on the adapter hides it when the data changes. canLoadmore starts false,
 * so the caller must enable loading.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 滑到底部时加载更多的列表。加载提示放在列表末尾，不占用数据行的位置，数据刷新后自动隐藏。
 */
public class MessageListView extends ListView implements AbsListView.OnScrollListener {

    private RefrshListener refrshListener;
    private boolean canLoadmore = false;
    private ProgressBar loadView;
    /**
     * Fires on any notifyDataSetChanged. If a load adds nothing and never notifies, the spinner
     * stays visible and blocks further loads until hideHeadView is called.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            hideHeadView();
        }
    };

    public interface RefrshListener {
        void refresh();
    }

    public MessageListView(Context context) {
        super(context);
        init(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        FrameLayout footer = new FrameLayout(context);
        loadView = new ProgressBar(context);
        loadView.setVisibility(View.GONE);
        footer.addView(loadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The footer is added in the constructor, so it exists before any setAdapter call, as
        // older ListView versions require. isSelectable false keeps it from being clickable.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setRefrshListener(RefrshListener refrshListener) {
        this.refrshListener = refrshListener;
    }

    public void setCanLoadmore(boolean canLoadmore) {
        this.canLoadmore = canLoadmore;
    }

    /**
     * 隐藏加载提示
     */
    public void hideHeadView() {
        // Only the spinner is hidden; the footer row stays in the list.
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The observer goes on the adapter passed in, so its notifyDataSetChanged calls reach the
        // observer.
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads once the list comes to rest with its last row (the footer) in view.
        if (scrollState == SCROLL_STATE_IDLE && canLoadmore && refrshListener != null
                && getLastVisiblePosition() == getCount() - 1 && loadView.getVisibility() != View.VISIBLE) {
            // getCount includes the footer, so with 20 data rows the last position is 20. The
            // visibility check stops a second refresh while the spinner is showing.
            loadView.setVisibility(View.VISIBLE);
            refrshListener.refresh();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
