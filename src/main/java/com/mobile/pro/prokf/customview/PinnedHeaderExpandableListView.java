/*
 * Draws a floating group header over an expandable list. onScroll finds the group of the first
 * visible row, has the listener fill the single header view for that group, then measures and lays
 * it out, pushing it up as the next group's row arrives. dispatchDraw paints that header above the
 * children. dispatchTouchEvent keeps touches that start on the header away from the list and
 * toggles the group on release. Until setOnHeaderUpdateListener is called, headerView is null and
 * nothing is pinned.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组列表：列表顶部固定显示当前所在分组的组头，下一组的组头到达时把它顶上去。点击固定的组头展开或收起该组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        /**
         * 返回固定组头的视图，只调用一次
         */
        View getPinnedHeader(int groupPosition);

        /**
         * 固定组头显示的分组变化或展开状态变化时刷新组头
         */
        void updatePinnedHeader(View pinnedHeader, int groupPosition);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private View headerView;
    private int headerHeight;
    /** 固定组头对应的分组，-1 表示列表顶部不是分组（如列表头）而不显示 */
    private int pinnedGroup = -1;
    private int headerTop = 0;
    private boolean touchOnHeader = false;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is created once here, from group 0, and reused for every group; onScroll
        // rebinds it.
        headerView = listener.getPinnedHeader(0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && pinnedGroup != -1) {
            // The header is not a child view, so drawChild relies on the layout that onScroll gave
            // it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hit test uses headerTop, which is negative while the header is being pushed up.
        // Example: headerTop -20 and height 48 give a hit band from y -20 to 28.
        boolean onHeader = headerView != null && pinnedGroup != -1
                && ev.getY() >= headerTop && ev.getY() <= headerTop + headerHeight;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The choice is made only on ACTION_DOWN, so a gesture that began on the header is
            // consumed until it ends, even if the finger leaves the header.
            touchOnHeader = onHeader;
        }
        if (!touchOnHeader) {
            return super.dispatchTouchEvent(ev);
        }
        // Touches that start on the pinned header stay with it; a tap toggles its group.
        if (ev.getAction() == MotionEvent.ACTION_UP && onHeader) {
            if (isGroupExpanded(pinnedGroup)) {
                collapseGroup(pinnedGroup);
            } else {
                expandGroup(pinnedGroup);
            }
            // Scrolls the list so the toggled group's own row comes to the top.
            setSelectedGroup(pinnedGroup);
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerView == null || totalItemCount == 0) {
            return;
        }
        // getPackedPositionGroup gives -1 when the first visible row belongs to no group, such as
        // a list header view.
        pinnedGroup = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
        if (pinnedGroup == -1) {
            invalidate();
            return;
        }
        headerUpdateListener.updatePinnedHeader(headerView, pinnedGroup);
        // The header is not a child of the list, so it is measured and laid out here.
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // The next group's header pushes the pinned one up as it reaches the top.
        headerTop = 0;
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem + 1));
        View nextView = getChildAt(1);
        // Only the row right after the first one is checked, and only when it starts the next
        // group. Example: header height 48 and next row top 30 give headerTop -18, sliding the
        // header up by 18 px.
        if (nextGroup == pinnedGroup + 1 && nextView != null && nextView.getTop() < headerHeight) {
            headerTop = nextView.getTop() - headerHeight;
        }
        headerView.layout(0, headerTop, getWidth(), headerTop + headerHeight);
        invalidate();
    }
}
