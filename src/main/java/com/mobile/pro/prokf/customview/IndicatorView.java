/*
 * A horizontal, centred LinearLayout of round dots, one per page. setCount rebuilds the dots and
 * marks the first one; selected recolours every dot so that only the given position is grey.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 翻页指示器：一页一个圆点，当前页的圆点为深色。
 */
public class IndicatorView extends LinearLayout {

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置页数，第一页选中
     */
    public void setCount(int count) {
        // Old dots are removed first, so calling this with the same count does not double them.
        removeAllViews();
        int size = DrawInfo.dip2px(getContext(), 6);
        int margin = DrawInfo.dip2px(getContext(), 4);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        // count 0 leaves no children, and selected(0) then does nothing.
        selected(0);
    }

    /**
     * 页数变了（切换到另一组）时重建圆点
     */
    public void update(int count) {
        // Rebuilds through setCount, so the selection always resets to the first dot.
        setCount(count);
    }

    public void selected(int position) {
        // Each dot gets a new drawable. For example, with 3 dots, selected(1) paints dot 1 grey
        // and dots 0 and 2 light grey, and a position outside 0..count-1 leaves all dots light
        // grey.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.GRAY : Color.LTGRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
