/*
 * Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk.MiPushClient). There is no Xiaomi push
 * service here: registering hands out no device token, and there are no notifications to clear.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appID, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
