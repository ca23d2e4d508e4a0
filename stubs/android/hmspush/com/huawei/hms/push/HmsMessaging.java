/*
 * Stand-in for Huawei HMS Push (com.huawei.hms.push.HmsMessaging). There is no HMS Core here, so
 * turning on automatic init hands out no device token.
 */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static HmsMessaging instance;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null)
            instance = new HmsMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
