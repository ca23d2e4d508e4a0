/*
 * Holds an image message's address and pixel size. Both sizes are 0 until they are set.
 */
package com.mobile.pro.prokf.bean;

/**
 * 图片消息
 */
public class ImageBean {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
