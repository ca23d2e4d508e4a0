/*
 * Stand-in for Xiaomi MiPush (com.xiaomi.channel.commonutils.logger.LoggerInterface): a logger
 * the app hands to the push client.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
