/*
 * Holds a video message's local and remote locations. tojson serialises it with Gson, whose keys
 * are the field names.
 */
package com.mobile.pro.prokf.bean;

import com.google.gson.Gson;

/**
 * 视频消息
 */
public class VideoBean {
    private String localpath;// 本地路径
    private String remotepath;// 服务器上的地址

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
