// Stand-in for ImageSelector's ImgSelConfig (com.yuyh.library.imgsel): picker settings, made with
// the Builder. Crop and camera settings are kept but this picker neither crops nor takes photos.
package com.yuyh.library.imgsel;

import android.graphics.Color;

public class ImgSelConfig {

    public ImageLoader loader;
    public boolean multiSelect = true;
    public int maxNum = 9;
    public boolean needCrop;
    public boolean needCamera;
    public boolean toCamera;
    public boolean freeStyleCropEnabled;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 400;
    public int outputY = 400;
    public String title = "选择图片";
    public int titleColor = Color.WHITE;
    public int titleBgColor = 0xFF393A3F;
    public int statusBarColor = 0xFF393A3F;
    public int backResId;
    public int btnBgColor = Color.TRANSPARENT;
    public int btnTextColor = Color.WHITE;

    public static class Builder {

        private final ImgSelConfig config = new ImgSelConfig();

        public Builder(ImageLoader loader) {
            config.loader = loader;
        }

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            config.needCamera = needCamera;
            return this;
        }

        public Builder setFreeStyleCropEnabled(boolean enabled) {
            config.freeStyleCropEnabled = enabled;
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder backResId(int resId) {
            config.backResId = resId;
            return this;
        }

        public Builder btnBgColor(int color) {
            config.btnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            config.btnTextColor = color;
            return this;
        }

        public ImgSelConfig build() {
            return config;
        }
    }
}
