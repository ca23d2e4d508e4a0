/*
 * Declares the operations of the chat connection client: connecting, checking and stopping the
 * link, reporting its status, and sending one-to-one, group and notification messages.
 */
package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.NotifiyMsg;

/**
 * 功能：接口定义
 */
public interface IImClient {
    /**
     * Receives the XtIMService instance, the same service that DaemonService keeps starting.
     */
    void setXtService(XtIMService xtService);
    //开始联网
    void startConnect();
    void checkRtmpConnect();//检测连接是否正常
    //停止连接与发送
    void stop();
    //得到连接状态
    int getConnectStatus();
    //发送好友连接请求
    void sendFriendConnectRequest(AcceptUserInfo accountInfo);
    boolean sendChatGroupMsg(String msgId, String chatGroupId, ChatRecord chatRecord);//发送群消息
    void sendDelChatGroupMsg(String msgId, String chatGroupId, String msgId1);//发送群撤回消息
    void sendKickChatGroup(String msgId, String chatGroupId, String kickId);//踢出群
    void sendExitChatGroup(String msgId, String chatGroupId, String comment, String name, String id);//退出群
    void enterNewChatGroupInfo(String msgId, String chatGroupId);
    //发送聊天消息
    //return true发送成功
    boolean sendChatMsg(ChatRecord chatRecord, AcceptUserInfo userInfo);
    //发送通知
    //return true发送成功
    boolean sendNotifyMsg(NotifiyMsg notifiyMsg);
    //设置状态
    void setOnlineState(int state);
}
