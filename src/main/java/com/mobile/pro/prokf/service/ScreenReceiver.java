/*
 * On screen-on or unlock broadcasts, asks the shared static ServiceClient instance to check its
 * connection. This happens only when SysConfig.keekConnect is set and that instance is not null;
 * any other action is ignored.
 */
package com.mobile.pro.prokf.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.imClient.ServiceClient;

/**
 * 亮屏或解锁时检测消息连接
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (SysConfig.keekConnect && ServiceClient.serviceClient != null) {
                ServiceClient.serviceClient.checkRtmpConnect();
            }
        }
    }
}
