/*
 * Stand-in for small-video-record2 (com.mabeijianxi.smallvideorecord2.JianXiCamera): the
 * recorder's setup. It keeps the folder the recorder writes its clips to (see
 * MediaRecorderActivity); there is no camera or FFmpeg to set up.
 */
package com.mabeijianxi.smallvideorecord2;

public class JianXiCamera {
    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }

    public static void initialize(boolean isDebug, String logPath) {
    }
}
