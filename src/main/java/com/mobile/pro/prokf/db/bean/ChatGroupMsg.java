/*
 * Stores one group-related notice as a local database row: a join request, an accept or reject
 * reply, a member removal, a group dissolution or a voluntary exit, selected by the type field.
 * Extending LitePal's DataSupport makes every private field a column of the row the instance maps
 * to, and Serializable lets the whole record pass through Java serialization. The class only holds
 * values: each accessor reads or writes one field with no checks. Callers must fill the sender,
 * group, accepter and removed-member fields that fit the chosen type, then persist through the
 * inherited DataSupport methods.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 群申请消息
 */
public class ChatGroupMsg extends DataSupport implements Serializable {

    /**
     * 请求加入群聊
     */
    public static final int TYPE_ACCEPTREQUEST = 0;

    /**
     * 有请求回复----接受
     */
    public static final int TYPE_ACCEPTBACK_YES = 1;

    /**
     * 有请求回复----拒绝
     */
    public static final int TYPE_ACCEPTBACK_NO = 2;

    /**
     * 解除成员
     */
    public static final int TYPE_DELETE_MEMEBER = 3;

    /**
     * 解散群
     */
    public static final int TYPE_DELETE_GROUP = 4;

    /**
     * 自己主动退出该群
     */
    public static final int TYPE_EXIT_GROUP = 5;

    /**
     * LitePal maps a field named id to the table's primary key, so this is the local row key, kept
     * apart from the server-side identifiers held in the String fields.
     */
    private long id;
    /**
     * 申请发起人hostid
     */
    private String senderHostId;
    /**
     * 申请发起人id
     */
    private String senderId;
    /**
     * 申请发起人名字
     */
    private String senderName;
    /**
     * 申请发起人服务器地址
     */
    private String senderServerAddress;
    /**
     * 申请发起人登陆用户名
     */
    private String senderUserName;
    /**
     * 申请发起人话务发布点id
     */
    private String senderPubishPontId;

    /**
     * 消息类型，取值见 TYPE_ 常量
     */
    private int type = TYPE_ACCEPTREQUEST;
    /**
     * 确认发起人的id
     */
    private String accepterId;
    /**
     * 确认消息的时间
     */
    private Date accepterTime;

    /**
     * 是否添加至群聊通知
     */
    private int isRead = 0;

    /**
     * 用户请求信息
     */
    private String requestMsg;

    /**
     * 0表示未确定，1代表同意，2代表不同意
     */
    private int stauts = 0;
    /**
     * The group the notice refers to, described by id, host id, server address and name, in
     * parallel with the sender's own id, host id and server address above.
     */
    private String chatGroupId;
    private String chatGroupHostId;
    private String chatGroupServerAddress;
    private String chatGroupName;
    /***
     * 用户是否对外拔打
     */
    private String senderIsAgent;
    /***
     * 用户头像
     */
    private String senderHeadIcon;
    /***
     * 客服头像
     */
    private String senderHeadImg;

    /**
     * Returns text rather than a boolean, so callers compare the stored string value.
     */
    public String getSenderIsAgent() {
        return senderIsAgent;
    }

    public void setSenderIsAgent(String senderIsAgent) {
        this.senderIsAgent = senderIsAgent;
    }

    /**
     * senderHeadIcon and senderHeadImg are two separate columns; neither getter falls back to the
     * other when its own field is null.
     */
    public String getSenderHeadIcon() {
        return senderHeadIcon;
    }

    public void setSenderHeadIcon(String senderHeadIcon) {
        this.senderHeadIcon = senderHeadIcon;
    }

    public String getSenderHeadImg() {
        return senderHeadImg;
    }

    public void setSenderHeadImg(String senderHeadImg) {
        this.senderHeadImg = senderHeadImg;
    }

    /**
     * 被删除用户的服务器地址
     */
    private String deleteMemeberServerAddress;
    /**
     * 被删除用户的id
     */
    private String deleteMemberId;
    /**
     * 被删除用户名字
     */
    private String deleteMemberName;
    /**
     * 被删除用户的hostId
     */
    private String deleteMemeberHostId;
    /**
     * 被删除用户的话务发布点
     */
    private String deleteMemeberPublishPointId;

    /**
     * The removed member's details are independent of the sender fields, so one record can name
     * both who sent the notice and who was removed.
     */
    public String getDeleteMemeberServerAddress() {
        return deleteMemeberServerAddress;
    }

    public void setDeleteMemeberServerAddress(String deleteMemeberServerAddress) {
        this.deleteMemeberServerAddress = deleteMemeberServerAddress;
    }

    public String getDeleteMemberId() {
        return deleteMemberId;
    }

    public void setDeleteMemberId(String deleteMemberId) {
        this.deleteMemberId = deleteMemberId;
    }

    public String getDeleteMemberName() {
        return deleteMemberName;
    }

    public void setDeleteMemberName(String deleteMemberName) {
        this.deleteMemberName = deleteMemberName;
    }

    public String getDeleteMemeberHostId() {
        return deleteMemeberHostId;
    }

    public void setDeleteMemeberHostId(String deleteMemeberHostId) {
        this.deleteMemeberHostId = deleteMemeberHostId;
    }

    public String getDeleteMemeberPublishPointId() {
        return deleteMemeberPublishPointId;
    }

    public void setDeleteMemeberPublishPointId(String deleteMemeberPublishPointId) {
        this.deleteMemeberPublishPointId = deleteMemeberPublishPointId;
    }

    public String getAccepterId() {
        return accepterId;
    }

    /**
     * No check ties accepterId to type or stauts; it can be set on any record.
     */
    public void setAccepterId(String accepterId) {
        this.accepterId = accepterId;
    }

    public Date getAccepterTime() {
        return accepterTime;
    }

    /**
     * Stores the given Date reference without copying it, so later changes to that Date object
     * also change what this record holds and saves.
     */
    public void setAccepterTime(Date accepterTime) {
        this.accepterTime = accepterTime;
    }

    public String getChatGroupHostId() {
        return chatGroupHostId;
    }

    public void setChatGroupHostId(String chatGroupHostId) {
        this.chatGroupHostId = chatGroupHostId;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getChatGroupServerAddress() {
        return chatGroupServerAddress;
    }

    public void setChatGroupServerAddress(String chatGroupServerAddress) {
        this.chatGroupServerAddress = chatGroupServerAddress;
    }

    public String getChatGroupName() {
        return chatGroupName;
    }

    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Takes any int with no range check; the field starts at 0 on a new instance.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public String getSenderHostId() {
        return senderHostId;
    }

    public void setSenderHostId(String senderHostId) {
        this.senderHostId = senderHostId;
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

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    /**
     * Decision state kept separate from type: a request record can keep type 0 while stauts moves
     * from 0 to 1 or 2.
     */
    public int getStauts() {
        return stauts;
    }

    /**
     * Changes only stauts, never type, so a caller that records a reply must set both fields
     * itself to keep them consistent.
     */
    public void setStauts(int stauts) {
        this.stauts = stauts;
    }

    public int getType() {
        return type;
    }

    /**
     * Does not check the value against the TYPE_ constants; a number outside 0 to 5 is stored and
     * saved as given.
     */
    public void setType(int type) {
        this.type = type;
    }
}
