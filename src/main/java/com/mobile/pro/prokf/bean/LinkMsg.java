/*
 * Holds a pushed hyperlink message with its business type, title, body, links, receive time and
 * read flag. It implements Serializable, so an instance can be passed in an Intent or Bundle as a
 * Serializable extra, which needs every field to be serialisable too; Date is.
 */
package com.mobile.pro.prokf.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 超链接推送消息
 */
public class LinkMsg implements Serializable {
    /**
     * A long id, 0 until it is set.
     */
    private long id;
    private int bizType;// 业务类型
    private String msgTitle;
    private String msgBody;
    private String url;
    private String mobileUrl;// 手机端地址，空时用 url
    private Date accepterTime;
    private int isRead;// 0未读，1已读

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public Date getAccepterTime() {
        return accepterTime;
    }

    public void setAccepterTime(Date accepterTime) {
        this.accepterTime = accepterTime;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Any int is stored; nothing here limits it to 0 or 1.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
