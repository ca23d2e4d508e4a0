/*
 * Persists one robot customer-service chat message through LitePal, which maps its non-ignored
 * fields to a table and gives it save and query methods via DataSupport. The two fields marked
 * ignore hold screen state only and are not stored.
 */
package com.mobile.pro.prokf.model;

import com.mobile.pro.prokf.utils.UUIDGenerator;

import java.io.Serializable;
import java.util.Date;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 功能：机器人客服消息
 */
public class RobotMsg extends DataSupport implements Serializable {
    public static final int SENDTYPE_OWER = 0;//自己发出的消息
    public static final int SENDTYPE_ROBOT = 1;//机器人发出的消息

    private long id;
    /**
     * A new UUID is generated for every instance. This includes the ones RobotMsgManager rebuilds
     * from table rows, where this value is not read back from the row.
     */
    private String msgId = new UUIDGenerator().generate();
    private String msg;
    private int sendType;
    /**
     * Not stored, so it is always false on any message loaded from the table; the same holds for
     * showHoldme.
     */
    @Column(ignore = true)
    private boolean sending = false;
    private boolean sendFail = false;
    @Column(ignore = true)
    private boolean showHoldme = false;
    private String indexId;
    /**
     * Defaults to the moment of construction. RobotMsgManager orders pages by this column and
     * overwrites it with the stored time when loading.
     */
    private Date createTime = new Date();
    private String translateContent;

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public boolean isSendFail() {
        return sendFail;
    }

    public void setSendFail(boolean sendFail) {
        this.sendFail = sendFail;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean isShowHoldme() {
        return showHoldme;
    }

    public void setShowHoldme(boolean showHoldme) {
        this.showHoldme = showHoldme;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }
}
