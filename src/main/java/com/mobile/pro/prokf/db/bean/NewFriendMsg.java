/*
 * Holds one friend request, or a reply to one, as a LitePal row. It keeps the sender's profile
 * fields beside the request text and two separate codes: type says what the message is, and stauts
 * records what the receiver did with it. isRead tracks reading apart from handling. Only accessors
 * are present, with no checks on the codes.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 好友申请消息
 */
public class NewFriendMsg extends DataSupport implements Serializable {
    /**
     * LitePal row id, unrelated to senderId and accepterId.
     */
    private long id;
    private String accepterId;// 接收人id
    /**
     * java.util.Date, null until set.
     */
    private Date accepterTime;
    private String senderId;// 申请发起人id
    private String senderName;
    private String senderUserName;
    private String senderHostId;
    /**
     * The field name is used just as written, so anything that maps it must match
     * senderPubishPontId.
     */
    private String senderPubishPontId;
    /**
     * Where the sender's server is, kept beside senderHostId.
     */
    private String senderServerAddress;
    private String headImg;
    private String headIcon;
    private String isAgent;
    private String signature;
    private String requestMsg;// 附言
    /**
     * For example, a request is type 0 and an agreeing reply is type 1.
     */
    private int type;// 0请求添加好友，1同意，2拒绝
    /**
     * The field name is used just as written; an incoming request the receiver agreed to has type
     * 0 and stauts 1.
     */
    private int stauts;// 0未处理，1已同意，2已拒绝，3已忽略
    /**
     * Reading is tracked apart from handling, so a request can be read but still waiting, with
     * isRead 1 and stauts 0.
     */
    private int isRead;// 0未读，1已读

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccepterId() {
        return accepterId;
    }

    public void setAccepterId(String accepterId) {
        this.accepterId = accepterId;
    }

    public Date getAccepterTime() {
        return accepterTime;
    }

    public void setAccepterTime(Date accepterTime) {
        this.accepterTime = accepterTime;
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

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public String getSenderHostId() {
        return senderHostId;
    }

    public void setSenderHostId(String senderHostId) {
        this.senderHostId = senderHostId;
    }

    public String getSenderPubishPontId() {
        return senderPubishPontId;
    }

    public void setSenderPubishPontId(String senderPubishPontId) {
        this.senderPubishPontId = senderPubishPontId;
    }

    public String getSenderServerAddress() {
        return senderServerAddress;
    }

    public void setSenderServerAddress(String senderServerAddress) {
        this.senderServerAddress = senderServerAddress;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(String isAgent) {
        this.isAgent = isAgent;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStauts() {
        return stauts;
    }

    public void setStauts(int stauts) {
        this.stauts = stauts;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
