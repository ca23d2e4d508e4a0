/*
 * Shared constants: extra and bundle keys, Handler message codes for chat and network events, icon
 * strings, file labels and location keys.
 */
package com.mobile.pro.prokf.base;

/**
 * 常量
 */

public class Constant {

    /**
     * Extra keys: the sender and the receiver must use the same constant for a value to be found.
     */
    public static  final String KEY_IS_SHOW_CHECK = "KEY_IS_SHOW_CHECK";
    public static final String KEY_CHAT_OBJECT = "key_chat_object";
    public static final String KEY_CHAT_TYPE = "key_chat_type";
    public static final String KEY_CHAT_PREWORDS = "key_chat_prewords";

    /**
     * The message codes are 1086 to 1096 with 1089 and 1090 unused. All are distinct from each
     * other and from the 0 to 2 codes of the base dialog handlers, so one handler can switch on
     * them.
     */
    public static final int NET_ONLINE_STATUS = 1091;//网络连接状态变化消息
    public static final int MESSAGE_NEW_WHAT = 1086;       //新消息
    public static final int MESSAGE_SEND_WHAT = 1087;       //发送消息
    public static final int MESSAGE_RECIVE_WHAT = 1088;     //接收消息
    public static final int MESSAGE_ADDFRIEND_TO_CONTACT_WHAT = 1092;     //添加好友到联系人
    public static final int MESSAGE_FRESH_CONTACT_WHAT = 1093;     //刷新联系人
    public static final int MESSAGE_FRESH_MESSAGE = 1094;     //刷新消息

    public static final int CHECKCONNECT_COMPLETE = 1095;//检测网络状态完成消息
    public static final int REMOTESERVICE_CONNECT_COMPLETE = 1096;//连接服务完成消息

    /**
     * Bundle keys for the payload that goes with the message codes above.
     */
    public static final String MESSAGE_NEWMSG_BEAN = "message_newmsg_bean";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_FRIENDAGENT_BEAN = "message_friendAgent_bean";

    public static final String MESSAGE_RECIVE_BEAN = "message_recive_bean";
    public static final String MESSAGE_IS_SUCCESS = "message_is_success";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_SCREENMSG_SENDERID = "message_screenmsg_senderid";
    public static final String NOIMAGE = "noimage.png";

    /**
     * Each icon is one character from the Unicode private-use range, so what appears depends on
     * the typeface of the view it is set on. Most come in HAS and NO pairs for the two states, and
     * HASREAD has no pair.
     */
    public static final String ICON_HASPUBLISH = "\uE61A";
    public static final String ICON_NOPUBLISH = "\uE62A";
    public static final String ICON_HASREAD = "\uE652";//已读
    public static final String ICON_HASPRAISE = "\uE63e";
    public static final String ICON_NOPRAISE = "\uE60f";
    public static final String ICON_HASBAD = "\uE631";
    public static final String ICON_NOBAD = "\uE618";

    /**
     * Labels for shared image, video and text content.
     */
    public static final String COMMONIMG_LABEL = "commonFileImage";
    public static final String COMMONVIDEO_LABEL = "commonFileVideo";
    public static final String COMMONTEXT_LABEL =  "<commontext>";


    /**
     * Keys for the parts of a picked location, from its name down to its administrative code.
     */
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_ADDRESS = "location_address";
    public static final String LOCATION_PROVINCE = "location_province";
    public static final String LOCATION_CITY = "location_city";//城市
    public static final String LOCATION_DISTRICT = "location_district";//区域
    public static final String LOCATION_LONG = "location_long";//经
    public static final String LOCATION_LAT = "location_lat";//纬
    public static final String LOCATION_NATION = "location_nation";//国家
    public static final String LOCATION_ADCODE = "location_adcode";//行政区划代码

}
