// Stand-in for PullToRefreshSwipeMenuListView's SwipeMenuCreator
// (edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces): fills the menu of a row.
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
