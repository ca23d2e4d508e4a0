/*
 * Stand-in for small-video-record2 (com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig):
 * the recording settings and their builder (spelt Buidler). Nothing is recorded here (see
 * MediaRecorderActivity), so the settings are not kept.
 */
package com.mabeijianxi.smallvideorecord2.model;

public class MediaRecorderConfig {

    public static class Buidler {

        public Buidler smallVideoWidth(int width) {
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            return this;
        }

        public Buidler fullScreen(boolean fullScreen) {
            return this;
        }

        public Buidler maxFrameRate(int maxFrameRate) {
            return this;
        }

        public Buidler minFrameRate(int minFrameRate) {
            return this;
        }

        public Buidler captureThumbnailsTime(int captureThumbnailsTime) {
            return this;
        }

        public Buidler recordTimeMin(int recordTimeMin) {
            return this;
        }

        public Buidler recordTimeMax(int recordTimeMax) {
            return this;
        }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig();
        }
    }
}
