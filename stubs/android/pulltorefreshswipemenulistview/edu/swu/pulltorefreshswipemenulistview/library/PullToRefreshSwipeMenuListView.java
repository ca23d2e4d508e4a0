// Stand-in for PullToRefreshSwipeMenuListView (edu.swu.pulltorefreshswipemenulistview.library): a
// ListView with a refresh header as row 0 (so list row n is adapter item n - 1) and a "load more"
// footer. Pulling down at the top calls IXListViewListener.onRefresh(); pulling up at the end or
// tapping the footer calls onLoadMore(). A left swipe on a row (or openMenu(position)) shows that
// row's menu, built by the SwipeMenuCreator, at its right end; tapping a menu button calls the
// OnMenuItemClickListener with the adapter position. getRowX()/getRowY() give the raw screen
// position of the last touch-down.
package edu.swu.pulltorefreshswipemenulistview.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

public class PullToRefreshSwipeMenuListView extends ListView {

    private final TextView mHeaderText;
    private final TextView mFooterText;
    private final int mSwipeSlop;
    private final int mPullDistance;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    private IXListViewListener mListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private MenuAdapter mMenuAdapter;
    private int mOpenPosition = -1;
    private int mTouchPosition;
    private boolean mTouchAtTop;
    private boolean mTouchAtEnd;
    private float mDownX;
    private float mDownY;
    private float mRowX;
    private float mRowY;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mSwipeSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        mPullDistance = (int) (60 * density);
        mHeaderText = rowText(density);
        mHeaderText.setText("正在刷新...");
        mHeaderText.setVisibility(GONE);
        addHeaderView(wrap(mHeaderText), null, false);
        mFooterText = rowText(density);
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(GONE);
        View footer = wrap(mFooterText);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    private TextView rowText(float density) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        return text;
    }

    /** The row itself stays in the list; hiding the text collapses it to no height. */
    private View wrap(TextView text) {
        LinearLayout row = new LinearLayout(getContext());
        row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = -1;
        mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(mMenuAdapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setVisibility(GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("查看更多");
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public float getRowX() {
        return mRowX;
    }

    public float getRowY() {
        return mRowY;
    }

    /** Shows the menu of the row at this adapter position, as a left swipe on it does. */
    public void openMenu(int position) {
        mOpenPosition = position;
        bindMenus();
    }

    private void closeMenu() {
        mOpenPosition = -1;
        bindMenus();
    }

    private void bindMenus() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) {
                MenuRow row = (MenuRow) getChildAt(i);
                row.bindMenu(row.position);
            }
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderText.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mRowX = ev.getRawX();
            mRowY = ev.getRawY();
            mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
            mTouchAtTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
            mTouchAtEnd = getLastVisiblePosition() == getCount() - 1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            int position = mTouchPosition - getHeaderViewsCount();
            // The menu opens or closes all at once when the finger lifts. The library's list
            // instead slides the row with the finger and animates the menu open or shut.
            if (Math.abs(dx) > mSwipeSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                if (dx < 0 && mTouchPosition != INVALID_POSITION && mMenuAdapter != null && position >= 0
                        && position < mMenuAdapter.getCount()) {
                    openMenu(position);
                } else {
                    closeMenu();
                }
                // a swipe is no tap on the row
                ev.setAction(MotionEvent.ACTION_CANCEL);
            } else if (dy > mPullDistance && mTouchAtTop && mPullRefreshEnable && !mRefreshing) {
                // Refresh starts only on release after a pull longer than mPullDistance. The
                // header shows nothing while the finger moves, whereas the library's header
                // stretches with the pull and changes its hint before release.
                startRefresh();
            } else if (dy < -mPullDistance && mTouchAtEnd) {
                startLoadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Puts each row of the app's adapter into a MenuRow; data changes still come from that adapter. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.setContent(mAdapter.getView(position, row.content, parent));
            row.bindMenu(position);
            return row;
        }
    }

    /** One list row: the app's row view, then its menu buttons (shown while the menu is open). */
    private class MenuRow extends LinearLayout {

        View content;
        int position;
        private final LinearLayout mMenuView;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mMenuView = new LinearLayout(context);
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            addView(view, 0, new LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
            content = view;
        }

        void bindMenu(final int position) {
            this.position = position;
            mMenuView.removeAllViews();
            if (position != mOpenPosition || mMenuCreator == null) {
                mMenuView.setVisibility(GONE);
                return;
            }
            final SwipeMenu menu = new SwipeMenu(getContext());
            mMenuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                mMenuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            mMenuView.setVisibility(VISIBLE);
        }
    }
}
