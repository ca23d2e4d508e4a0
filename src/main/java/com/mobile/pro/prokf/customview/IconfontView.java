/*
 * A TextView whose typeface is set from iconfont.ttf in the app assets by each constructor. The
 * Typeface is held in a static field, so every instance in the process shares one loaded font.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标字体控件：文字用 assets/iconfont.ttf 显示，如 "\ue63c" 显示为一个图标。
 */
public class IconfontView extends TextView {

    private static Typeface iconfont;

    public IconfontView(Context context) {
        super(context);
        init(context);
    }

    public IconfontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconfontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The font is read once and shared by every icon view.
        if (iconfont == null) {
            // Uses the first context's assets only. The static Typeface outlives any single
            // activity.
            iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        }
        // Set again on each view, so any later setTypeface call on a view replaces the icon font.
        setTypeface(iconfont);
    }
}
