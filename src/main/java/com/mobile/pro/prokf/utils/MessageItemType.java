/*
 * Holds the string values that label a message's sender type, receiver type and content type. The
 * spellings mix camel case and lower case, as in publishMsg and cmsmsg, so they must be copied
 * exactly.
 */
package com.mobile.pro.prokf.utils;

public class MessageItemType {

    //发送者类型
    public static final String CUSTOMER = "customer";
    public static final String AGENT = "agent";
    //接受者类型
    public static final String FRIEND = "friend";
    public static final String CHATGROUP = "chatGroup";
    //内容类型
    public static final String INTERIM = "interim";
    public static final String CMSMSG = "cmsmsg";
    public static final String LINKMSG = "linkmsg";
    public static final String PUBLISHMSG = "publishMsg";
    public static final String WORKSHEETMSG = "workSheetMsg";
    public static final String NEWFRIENDMSG = "newFriendmsg";
    public static final String CHATGROUP_NOTITY_MSG = "chatgroup_notity_msg";
    public static final String REDPACKAGE_NOTITY_MSG = "redPackage_notity_msg";
}
