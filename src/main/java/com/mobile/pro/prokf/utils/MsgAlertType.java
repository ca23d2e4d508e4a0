/*
 * Integer codes for the three do-not-disturb levels, ordered from full alerting to not receiving
 * at all.
 */
package com.mobile.pro.prokf.utils;

public class MsgAlertType {
    // 消息免打扰类型
    public static final int RECEIVEANDALERT = 0;// 接收消息并提示
    public static final int RECEIVENOALERT = 1;// 接收消息不提示
    public static final int NORECEIVENOALERT = 2;// 不接收消息也不提示
}
