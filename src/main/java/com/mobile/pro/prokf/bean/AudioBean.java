/*
 * Holds a voice message's length and its local and remote locations. tojson serialises it with
 * Gson, whose JSON keys are the field names as spelled, so renaming a field changes the message
 * format.
 */
package com.mobile.pro.prokf.bean;

import com.google.gson.Gson;

/**
 * 语音消息
 */
public class AudioBean {
    private int legnth;// 时长（秒）
    private String localpath;// 本地文件名（在语音目录下）
    private String remotepath;// 服务器上的地址

    public int getLegnth() {
        return legnth;
    }

    public void setLegnth(int legnth) {
        this.legnth = legnth;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getRemotepath() {
        return remotepath;
    }

    public void setRemotepath(String remotepath) {
        this.remotepath = remotepath;
    }

    /**
     * 转为 json，作为聊天消息的内容发送
     */
    public String tojson() {
        return new Gson().toJson(this);
    }
}
