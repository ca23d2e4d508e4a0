// Stand-in for ImageSelector's StatusBarCompat (com.yuyh.library.imgsel.utils): colours the status
// bar of an activity.
package com.yuyh.library.imgsel.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarCompat {

    public static void compat(Activity activity, int statusColor) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
