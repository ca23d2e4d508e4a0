/*
 * Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk.Logger): takes the app's logger. The stand-in
 * push client has nothing to log.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
