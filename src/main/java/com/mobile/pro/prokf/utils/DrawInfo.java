/*
 * Holds the screen size and density in static fields that measure fills from an activity's display
 * metrics, and converts between dp and px using a context's current density. Until measure runs,
 * the fields hold 0, 0 and 1.0.
 */
package com.mobile.pro.prokf.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * 屏幕尺寸与 dp/px 换算。measure 由每个界面在 onCreate 时调用，之后可直接读取静态字段。
 */
public class DrawInfo {
    /**
     * 屏幕宽度（px）
     */
    public static int sys_width = 0;
    /**
     * 屏幕高度（px）
     */
    public static int sys_height = 0;
    /**
     * 屏幕密度，1dp 对应的 px
     */
    public static float density = 1.0f;

    public static void measure(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        sys_width = dm.widthPixels;
        sys_height = dm.heightPixels;
        density = dm.density;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5, so 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 文字行高（px），按控件当前字号计算
     */
    public static int getFontHeight(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height runs from ascent to descent and is rounded up.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
