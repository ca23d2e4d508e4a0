/*
 * Gson target for the token response: the field names must match the JSON keys. expires_in is in
 * seconds, so an end time in milliseconds needs ×1000, e.g. 3600 s → 3,600,000 ms.
 */
package com.mobile.pro.prokf.bean;

/**
 * 百度 token 接口返回的 json
 */
public class BaiduJsonObj {
    private String access_token;
    private long expires_in;// 有效期（秒）

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
