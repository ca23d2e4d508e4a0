/*
 * Builds a vertical tab button in code: a fixed-size frame holds an icon, a progress spinner in
 * the same spot and a count badge at its top-end corner, with a text label below. The setSelected
 * override sets the icon and the text colour from the two resource ids stored by setImageSource,
 * so selection can be set before or after the images. setMsgCounts only shows, hides or relabels
 * the badge. refresh swaps the icon for the spinner in place.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.utils.DrawInfo;

/**
 * 底部导航按钮：图标、文字、未读消息数角标；刷新中时图标换成转圈。
 */
public class MyButton extends LinearLayout {

    private ImageView iv_icon;
    private ProgressBar pb_refresh;
    private TextView tv_count;
    private TextView tv_text;
    /**
     * Resource ids for the two states. Both are 0 until setImageSource runs, and setSelected
     * leaves the image unchanged while the chosen id is 0.
     */
    private int normalResId;
    private int selectedResId;
    private boolean refreshing = false;

    public MyButton(Context context) {
        super(context);
        init(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int iconSize = DrawInfo.dip2px(context, 26);

        FrameLayout fl_icon = new FrameLayout(context);
        iv_icon = new ImageView(context);
        // The icon and the spinner get the same size and centre, so refresh can swap them without
        // anything moving.
        fl_icon.addView(iv_icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        pb_refresh = new ProgressBar(context);
        pb_refresh.setVisibility(View.GONE);
        fl_icon.addView(pb_refresh, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        tv_count = new TextView(context);
        tv_count.setTextColor(Color.WHITE);
        tv_count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv_count.setGravity(Gravity.CENTER);
        int padding = DrawInfo.dip2px(context, 3);
        tv_count.setPadding(padding, 0, padding, 0);
        tv_count.setMinWidth(DrawInfo.dip2px(context, 16));
        GradientDrawable countBg = new GradientDrawable();
        countBg.setColor(Color.RED);
        countBg.setCornerRadius(DrawInfo.dip2px(context, 8));
        tv_count.setBackground(countBg);
        tv_count.setVisibility(View.GONE);
        fl_icon.addView(tv_count, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The frame is 20dp wider than the centred icon, so the badge at the frame's top-end
        // corner reaches past the icon's right edge.
        addView(fl_icon, new LayoutParams(iconSize + DrawInfo.dip2px(context, 20), iconSize));

        tv_text = new TextView(context);
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_text.setGravity(Gravity.CENTER);
        addView(tv_text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // This runs last because the setSelected override uses iv_icon and tv_text, which must
        // already exist. With both ids still 0 it only sets the grey text colour.
        setSelected(false);
    }

    /**
     * 设置未选中、选中时的图标和文字
     */
    public void setImageSource(int normalResId, int selectedResId, String text) {
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        tv_text.setText(text);
        // Re-applies the current selected state so the new icon and text colour show at once.
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Example: when selected with selectedResId still 0, the last image set stays, while the
        // text still turns to the title colour.
        int resId = selected ? selectedResId : normalResId;
        if (resId != 0) {
            iv_icon.setImageResource(resId);
        }
        tv_text.setTextColor(selected ? ContextCompat.getColor(getContext(), R.color.title_color) : Color.GRAY);
    }

    /**
     * 未读消息数，0 时不显示角标，超过 99 显示 99+
     */
    public void setMsgCounts(int count) {
        if (count <= 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            // Example: 5 shows "5", 99 shows "99" and 150 shows "99+". Negative counts hide the
            // badge, the same as 0.
            tv_count.setText(count > 99 ? "99+" : String.valueOf(count));
            tv_count.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true 开始刷新（显示转圈），false 结束刷新
     */
    public void refresh(boolean refreshing) {
        this.refreshing = refreshing;
        pb_refresh.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // The spinner replaces the icon in place. isRefreshing reports the flag stored here, not
        // the spinner's visibility.
        iv_icon.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
