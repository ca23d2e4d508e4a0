/*
 * Adds a pull-down refresh header and a load-more footer to a ListView and drives both from
 * onTouchEvent. While dragging, the header height or the footer's bottom padding grows by the
 * finger movement divided by OFFSET_RADIO. On release, either one past headerReadyHeight starts
 * refresh or load-more; otherwise it springs back to zero. The refreshing and loading flags block
 * repeated starts until the owner calls stopRefresh or stopLoadMore. Load-more can also start from
 * a footer tap or, when auto-load is on, when scrolling stops at the last row.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 下拉刷新、上拉加载更多的列表。刷新头是列表的第一行，所以数据第 n 条在列表第 n+1 行；加载更多在列表末尾。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 手指移动距离与头部、底部拉开距离之比 */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listViewListener;
    /**
     * Raw Y of the previous event; -1 means no gesture is being tracked. It is set on the first
     * event and reset on release.
     */
    private float lastY = -1;

    // 刷新头：高度随下拉变化
    private LinearLayout headerContent;
    private ProgressBar headerProgress;
    private TextView headerHint;
    /**
     * One 60dp threshold serves both the header and the footer pull.
     */
    private int headerReadyHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing = false;

    // 加载更多：上拉时底部留白变大
    private LinearLayout footerView;
    private TextView footerHint;
    private int footerPull = 0;
    private boolean enablePullLoad = true;
    private boolean enableAutoLoad = false;
    private boolean loading = false;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerReadyHeight = DrawInfo.dip2px(context, 60);
        LinearLayout headerView = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        int progressSize = DrawInfo.dip2px(context, 24);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
        headerHint = createHint(context);
        headerContent.addView(headerHint);
        // The content starts at zero height inside an outer wrapper, and the header row's visible
        // size follows this height.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header before any adapter is set, so it sits at list position
        // 0.
        addHeaderView(headerView, null, false);
        setHeaderHeight(0);

        footerView = new LinearLayout(context);
        footerHint = createHint(context);
        footerHint.setGravity(Gravity.CENTER);
        int padding = DrawInfo.dip2px(context, 12);
        footerHint.setPadding(0, padding, 0, padding);
        footerHint.setText("查看更多");
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The footer is the last list position, which is why getCount() - 1 identifies it in the
        // load checks.
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    private TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = DrawInfo.dip2px(context, 8);
        hint.setPadding(padding, 0, padding, 0);
        return hint;
    }

    public void setXListViewListener(IXListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Disabling clears a pending load so that re-enabling can start a new one. The footer
            // text is reset either way.
            loading = false;
        }
        footerHint.setText("查看更多");
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 滑到底部时自动加载更多
     */
    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    /**
     * 不用下拉，直接进入刷新状态
     */
    public void autoRefresh() {
        // Calls onRefresh at once and opens the header to its ready height.
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        // Collapses the header at once, with no animation.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerHint.setText("查看更多");
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerReadyHeight);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This one guard covers the footer tap, the pull-release and the auto-load paths, so
        // load-more cannot start twice or while disabled.
        if (loading || !enablePullLoad) {
            return;
        }
        loading = true;
        footerHint.setText("正在加载…");
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
        if (refreshing) {
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText("正在刷新…");
        } else {
            headerProgress.setVisibility(View.GONE);
            // Example: with a ready height of 60 px, a 70 px header shows the release hint, while
            // 60 px still shows pull-down. This matches the strict > check used on release.
            headerHint.setText(params.height > headerReadyHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(0, pull);
        footerView.setPadding(0, 0, 0, footerPull);
        // The footer uses the header's ready height as its threshold, with the same strict > rule
        // as on release.
        footerHint.setText(footerPull > headerReadyHeight ? "松开载入更多" : "查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN this view never saw, so the first move measures from
        // its own position instead of a stale one.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Header pull works only with the top row showing, and it continues while the
                // header is open even when moving up, so the header can be pushed closed. Example:
                // a 90 px downward move adds 50 px of header.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the header row at the top while its height changes.
                    setSelection(0);
                } else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // Upward moves have negative delta, hence the subtraction. Example: a -36 px
                    // move adds 20 px of padding.
                    setFooterPull(footerPull - (int) (deltaY / OFFSET_RADIO));
                }
                break;
            default:
                // Any action other than down or move, including up and cancel, ends the drag.
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    if (enablePullRefresh && getHeaderHeight() > headerReadyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (footerPull > 0) {
                    // The decision is read before setFooterPull(0) resets footerPull.
                    boolean load = footerPull > headerReadyHeight;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // The event still reaches ListView, so normal scrolling and clicks keep working alongside
        // the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling comes to rest with the footer row visible; the guard in
        // startLoadMore stops repeats.
        if (scrollState == SCROLL_STATE_IDLE && enableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
