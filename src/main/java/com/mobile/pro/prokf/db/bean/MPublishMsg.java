/*
 * Holds one received notification as a LitePal row. It has plain fields and accessors only, and
 * its read flag is stored as an int.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 通知消息，收到时作为日志保存
 */
public class MPublishMsg extends DataSupport implements Serializable {
    /**
     * LitePal row id, separate from any server id of the notification.
     */
    private long id;
    private String senderId;
    private String senderName;
    /**
     * The field name is used just as written, so any query or column name must match msgTile.
     */
    private String msgTile;// 标题
    private String msg;// 内容
    /**
     * java.util.Date, null until set.
     */
    private Date acceptTime;
    /**
     * An int rather than a boolean, so a new object starts as 0, unread.
     */
    private int isRead;// 0未读，1已读

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getMsgTile() {
        return msgTile;
    }

    public void setMsgTile(String msgTile) {
        this.msgTile = msgTile;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Date getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime) {
        this.acceptTime = acceptTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
