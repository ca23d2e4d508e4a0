package com.mobile.pro.prokf.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftUtil {


    /**
     * 软键盘监听接口
     */
    public interface OnSoftKeyboardChangeListener {
        /**
         * 键入盘更改监听
         *
         * @param keyBoardHeight 键盘高度
         * @param isVisiable     是否可见
         */
        void onSoftKeyBoardChange(int keyBoardHeight, boolean isVisiable);
    }

    /**
     * The listener of the last observed activity, with its own decorView and callback. Each call
     * makes a new one; remove lets it go.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * 观察软键盘
     *
     * @param activity 添加监听的Activity
     * @param listener 软键盘弹出监听
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout pass always reports, because a real height is
            // never -1.
            int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                // Example: a decor height of 1920 and a visible frame of 1200 give a keyboard
                // height of 720. The ratio 0.625 is not above 0.8, so the keyboard is reported
                // as visible.
                int keyboardHeight = height - displayHeight;
                if (previousKeyboardHeight != keyboardHeight) {
                    // The keyboard counts as hidden while the visible frame exceeds 80% of the
                    // decor height.
                    boolean hide = (double) displayHeight / height > 0.8;

                    if (listener != null) {
                        listener.onSoftKeyBoardChange(keyboardHeight, !hide);
                    }
                }

                previousKeyboardHeight = keyboardHeight;
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);


    }

    public static void remove(Activity activity) {

        final View decorView = activity.getWindow().getDecorView();
        if (onGlobalLayoutListener != null) {
            // Does nothing if observeSoftKeyboard was never called. The listener is let go, so
            // the activity's views and callback are not kept.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = null;
        }

    }
}
