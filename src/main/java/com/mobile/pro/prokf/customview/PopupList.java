/*
 * Attaches a long-press menu to a view. addPopWindow installs a touch listener that records the
 * raw touch-down point, a long-click listener that builds a PopupList from that point and shows
 * it, and optionally a click listener. showPopupListWindow lays the item strings out in a row with
 * dividers; each item closes the window and reports its index along with the view and its
 * position. The window is focusable, closes on outside touches, and is placed centred above the
 * finger.
 */
package com.mobile.pro.prokf.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.pro.prokf.utils.DrawInfo;

import java.util.List;

/**
 * 长按弹出的横排菜单（复制、删除等），显示在手指按下位置的上方。
 */
public class PopupList {

    /**
     * contextView、contextPosition 为长按的视图和它在列表中的位置，position 为点中的菜单项下标
     */
    public interface OnPopupListClickListener {
        void onPopupListClick(View contextView, int contextPosition, int position);
    }

    /**
     * 单击（不是长按）视图
     */
    public interface OnClickListener {
        void onClick(View contextView, int contextPosition);
    }

    private Context context;
    private View contextView;
    private int contextPosition;
    private List<String> popupItemList;
    /**
     * Screen coordinates, which is what showAtLocation with NO_GRAVITY takes.
     */
    private float rawX;
    private float rawY;
    private OnPopupListClickListener onPopupListClickListener;

    /**
     * rawX、rawY 为手指按下的屏幕坐标
     */
    public PopupList(Context context, View contextView, int contextPosition, List<String> popupItemList,
                     float rawX, float rawY, OnPopupListClickListener onPopupListClickListener) {
        this.context = context;
        this.contextView = contextView;
        this.contextPosition = contextPosition;
        this.popupItemList = popupItemList;
        this.rawX = rawX;
        this.rawY = rawY;
        this.onPopupListClickListener = onPopupListClickListener;
    }

    /**
     * 给视图加上长按菜单
     */
    public static void addPopWindow(Context context, View contextView, int contextPosition, List<String> popupItemList,
                                    OnPopupListClickListener onPopupListClickListener) {
        // Passes a null click listener, so no click handler is installed and any existing one on
        // the view is kept.
        addPopWindow(context, contextView, contextPosition, popupItemList, onPopupListClickListener, null);
    }

    /**
     * 给视图加上长按菜单，单击时调用 onClickListener
     */
    public static void addPopWindow(final Context context, final View contextView, final int contextPosition, final List<String> popupItemList,
                                    final OnPopupListClickListener onPopupListClickListener, final OnClickListener onClickListener) {
        // The last touch-down point is kept on the view so the menu opens where the finger is.
        final float[] touchPoint = new float[2];
        // This replaces any touch listener already on the view. Returning false leaves the event
        // to the view, so its click and long-click handling still run.
        contextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoint[0] = event.getRawX();
                    touchPoint[1] = event.getRawY();
                }
                return false;
            }
        });
        contextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new PopupList is built on every long press, so each menu uses the latest
                // touch-down point, which both listeners share through touchPoint.
                new PopupList(context, contextView, contextPosition, popupItemList, touchPoint[0], touchPoint[1],
                        onPopupListClickListener).showPopupListWindow();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        if (onClickListener != null) {
            contextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v, contextPosition);
                }
            });
        }
    }

    public void showPopupListWindow() {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0333333);
        background.setCornerRadius(DrawInfo.dip2px(context, 5));
        contentView.setBackground(background);

        // The true flag makes the window focusable, so back presses and outside taps go to it
        // rather than to the screen below.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = DrawInfo.dip2px(context, 12);
        for (int i = 0; i < popupItemList.size(); i++) {
            // A 1px divider goes before every item except the first, so n items get n-1 dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.GRAY);
                contentView.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView textView = new TextView(context);
            textView.setText(popupItemList.get(i));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            // Copied into a final local so each item's listener reports its own index.
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before the listener runs, and it closes even when no
                    // listener is set.
                    popupWindow.dismiss();
                    if (onPopupListClickListener != null) {
                        onPopupListClickListener.onPopupListClick(contextView, contextPosition, position);
                    }
                }
            });
            contentView.addView(textView);
        }
        // A background drawable is set together with outside-touchable so taps outside close the
        // window. Being transparent, it leaves the rounded content background as the visible
        // shape.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // Centred above the touch point, kept on screen.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: a touch at x 500 with a 200 px wide menu gives x 400. Near the left edge a
        // negative x is clamped to 0, and near the right edge x is clamped to DrawInfo.sys_width
        // minus the menu width.
        int x = (int) rawX - contentView.getMeasuredWidth() / 2;
        // The menu's bottom sits 10dp above the finger. If that would go above the top, y is
        // clamped to 0 and the menu may cover the touch point.
        int y = (int) rawY - contentView.getMeasuredHeight() - DrawInfo.dip2px(context, 10);
        x = Math.max(0, Math.min(x, DrawInfo.sys_width - contentView.getMeasuredWidth()));
        y = Math.max(0, y);
        popupWindow.showAtLocation(contextView, Gravity.NO_GRAVITY, x, y);
    }
}
