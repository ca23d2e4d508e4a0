/*
 * Holds the WeChat app id that WXPayEntryActivity passes to createWXAPI.
 */
package com.mobile.pro.prokf.wxapi;

public class WxConstants {

    public static final String APP_ID = "wxappid";
}
