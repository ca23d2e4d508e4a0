/*
 * Stand-in for OPPO push, old mcssdk (com.coloros.mcssdk.PushManager). There is no OPPO push
 * service here: push is not supported and registering hands out no register id.
 */
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }
}
