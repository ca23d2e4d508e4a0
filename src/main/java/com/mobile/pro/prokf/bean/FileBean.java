/*
 * Holds a file message: id, name, display size text and local and remote paths. toString returns
 * Gson JSON keyed by the field names, so string concatenation or logging yields that JSON, and
 * renaming a field changes it.
 */
package com.mobile.pro.prokf.bean;

import com.google.gson.Gson;

/**
 * 文件消息
 */
public class FileBean {
    private String id;
    private String fileName;
    /**
     * This is display text, not a number, so it cannot be used for size arithmetic without
     * parsing.
     */
    private String fileLength;// 显示用的大小，如 1.50KB
    private String localPath;
    private String remotePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLength() {
        return fileLength;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
