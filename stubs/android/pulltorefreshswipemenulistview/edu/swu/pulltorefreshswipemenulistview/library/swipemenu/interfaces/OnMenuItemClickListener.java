// Stand-in for PullToRefreshSwipeMenuListView's OnMenuItemClickListener
// (edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces): position is the index in
// the adapter set by the app (no header offset), index the menu item in the order it was added.
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface OnMenuItemClickListener {

    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
