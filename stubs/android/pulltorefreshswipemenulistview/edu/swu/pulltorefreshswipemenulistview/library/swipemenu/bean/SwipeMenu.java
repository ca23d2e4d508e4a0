// Stand-in for PullToRefreshSwipeMenuListView's SwipeMenu
// (edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean): the items of one row's menu.
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return mItems.get(index);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
