/*
 * Lists the message-type strings used to tag messages. The values mix casing styles, such as
 * "publishMsg" and "cms_msg", so comparisons against them must match exactly.
 */
package com.mobile.pro.prokf.bean;

public class SendMsgType {
    public static final String ADDFRIENDMSG = "addfriendmsg";// 添加好友
    public static final String LINKMSG = "linkmsg";// 发送链接
    public static final String PUBLISHMSG = "publishMsg";// 发送文件
    public static final String WORKSHEETMSG = "workSheetMsg";// 工单close
    public static final String CHAT_MESSAGE = "chatMessage";// 聊天消息
    public static final String CMS_MSG = "cms_msg";// 咨询消息
    public static final String REDPACKAGE_MSG = "redpackage_msg";// 红包消息
    public static final String MIC_ACTIVITY = "micActivity";//退出抱麦隐藏视图
    public static final String CHAT_GROUP_MESSAGE = "chat_group_Message";// 群聊消息
    public static final String CHATGROUP_NOTITY_MSG = "chatgroup_notity_msg";// 群聊通知消息，包括邀请人、踢人等通知消息
}
