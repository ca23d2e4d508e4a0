/*
 * Holds an access token together with its expiry instant in milliseconds.
 */
package com.mobile.pro.prokf.bean;

/**
 * 百度识别的 access token 及其到期时间
 */
public class BaiDuToken {
    private String accessToken;
    private long endTime;// 到期时间（毫秒）

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
