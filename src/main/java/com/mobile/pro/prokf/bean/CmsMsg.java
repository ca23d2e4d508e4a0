/*
 * Holds one content message entry: its time, text, read flag, icon and server address, a display
 * type, the catalog and item it belongs to, the replying agent's details, a title and a relation
 * ID. It supports only Java serialization, not Parcelable, and each setter stores its value as
 * given, including null.
 */
package com.mobile.pro.prokf.bean;

import java.io.Serializable;
import java.util.Date;

public class CmsMsg implements Serializable {
    //接入时间
    private Date msgTime;
    // 消息体
    private String contentText;
    // 是否已经阅读
    private boolean isRead = false;
    // 图片链接
    private String iconUrl;
    //服务器地址
    private String serverAddress;

    //0 表示显示文章 1表示显示图片
    private int type = 0;

    //目录名字
    private String catalogName;
    /**
     * Like catalogName, null until set.
     */
    private String cmsItemId;

    //回复人信息
    private String replayAgentName;
    /**
     * Each of these reply fields is set on its own; no setter checks that they are filled together
     * or match replyAgentId.
     */
    private String replayAgentNo;
    private String replayHostId;
    private String replayPublishPointId;
    private String replyAgentId;

    private String title;
    /**
     * Like title, it has no initializer and is null until set.
     */
    private String relationId;

    public Date getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Date msgTime) {
        this.msgTime = msgTime;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean is_read) {
        this.isRead = is_read;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCmsItemId() {
        return cmsItemId;
    }

    public void setCmsItemId(String cmsItemId) {
        this.cmsItemId = cmsItemId;
    }


    public String getReplayAgentName() {
        return replayAgentName;
    }

    public void setReplayAgentName(String replayAgentName) {
        this.replayAgentName = replayAgentName;
    }

    public String getReplayAgentNo() {
        return replayAgentNo;
    }

    public void setReplayAgentNo(String replayAgentNo) {
        this.replayAgentNo = replayAgentNo;
    }

    public String getReplayHostId() {
        return replayHostId;
    }

    public void setReplayHostId(String replayHostId) {
        this.replayHostId = replayHostId;
    }

    public String getReplayPublishPointId() {
        return replayPublishPointId;
    }

    public void setReplayPublishPointId(String replayPublishPointId) {
        this.replayPublishPointId = replayPublishPointId;
    }

    public String getReplyAgentId() {
        return replyAgentId;
    }

    public void setReplyAgentId(String replyAgentId) {
        this.replyAgentId = replyAgentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
