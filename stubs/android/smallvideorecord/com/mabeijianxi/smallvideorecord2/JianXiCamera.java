/*
 * Stand-in for small-video-record2 (com.mabeijianxi.smallvideorecord2.JianXiCamera): the
 * recorder's setup. There is no camera or FFmpeg to set up, so both calls do nothing.
 */
package com.mabeijianxi.smallvideorecord2;

public class JianXiCamera {

    public static void setVideoCachePath(String path) {
    }

    public static void initialize(boolean isDebug, String logPath) {
    }
}
