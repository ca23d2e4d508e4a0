/*
 * A horizontally scrolling bar of icon tabs held in one LinearLayout. addTab appends an icon whose
 * click reports its index through the listener. selectedTo highlights one tab and scrolls to it. A
 * click does not select the tab by itself, so the caller has to call selectedTo in response.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 可横向滚动的图标标签栏（表情分组），选中的标签背景变灰。
 */
public class ScrollTabBar extends HorizontalScrollView {

    private LinearLayout tabContainer;
    private ScrollTabBarItemClickListener tabBarItemClickListener;

    public interface ScrollTabBarItemClickListener {
        void onItemClick(int position);
    }

    public ScrollTabBar(Context context) {
        super(context);
        init(context);
    }

    public ScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than the bar, so the HorizontalScrollView can
        // scroll it.
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabBarItemClickListener(ScrollTabBarItemClickListener tabBarItemClickListener) {
        this.tabBarItemClickListener = tabBarItemClickListener;
    }

    /**
     * 添加一个图标标签
     */
    public void addTab(int iconResId) {
        ImageView tab = new ImageView(getContext());
        tab.setImageResource(iconResId);
        int padding = DrawInfo.dip2px(getContext(), 8);
        tab.setPadding(padding, padding / 2, padding, padding / 2);
        // The index is captured when the tab is added and equals the number of tabs before it.
        // This class has no way to remove tabs, so indexes stay equal to child positions.
        final int position = tabContainer.getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set before or after tabs are
                // added.
                if (tabBarItemClickListener != null) {
                    tabBarItemClickListener.onItemClick(position);
                }
            }
        });
        tabContainer.addView(tab, new LinearLayout.LayoutParams(DrawInfo.dip2px(getContext(), 52), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 选中 position 的标签并滚动到可见处
     */
    public void selectedTo(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Every tab is reset, so at most one stays highlighted; a position out of range clears
            // them all.
            tabContainer.getChildAt(i).setBackgroundColor(i == position ? Color.LTGRAY : Color.TRANSPARENT);
        }
        View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's left edge meets the bar's left edge, as far as the scroll range
            // allows.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }
}
