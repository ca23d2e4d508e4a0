/*
 * Stores one chat message with its sender and receiver identifiers, timestamps, content, type
 * codes and transfer state, and can pass between Android components as a Parcelable or go through
 * Java serialization. Field initializers supply a generated id, the current time for createTime
 * and acceptTime, and empty strings for most text fields. Several setters ignore null so those
 * fields keep a non-null value. writeToParcel and CREATOR.createFromParcel move twenty fields in
 * one fixed order; upProgress, downProgress, isSendErr and isSending are not written and come back
 * at 0 or false.
 */
package com.mobile.pro.prokf.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mobile.pro.prokf.utils.UUIDGenerator;

import java.io.Serializable;
import java.util.Date;

/**
 * 用于存放聊天记录
 */
public class ChatRecord implements Parcelable, Serializable {
    /**
     * Codes for msgType; new records default to CHATMSG.
     */
    public static final int CHATMSG = 0;
    public static final int CHATGROUPMSG = 1;

    public static final int USERTYPE_FRIEND = 0;
    public static final int USERTYPE_CUSTOMER = 1;
    public static final int USERTYPE_CUSTOMER_JS = 4;

    private String played = "0";
    private String acceptorName;
    /**
     * Each new record gets a generated id here, which createFromParcel replaces with the parcelled
     * one.
     */
    private String id = new UUIDGenerator().generate();
    private String creatorId = "";//发送者
    private String senderHostId = "";
    private String senderPublishPointId = "";
    private String senderServerAddress = "";
    private String acceptId = "";//接收者ID
    /**
     * Set to construction time; since setCreateTime ignores null, this field is never null, which
     * writeToParcel relies on when it calls getTime.
     */
    private Date createTime = new Date();
    private String message = "";
    private String creatorName = "";
    /**
     * Unlike the other text fields this starts as null, and once it is set, setChatGroupId cannot
     * clear it back to null.
     */
    private String chatGroupId = null;
    /**
     * Neither progress counter is written to the parcel, so a record rebuilt by CREATOR has both
     * at 0.
     */
    private int upProgress;
    private int downProgress;

    public String getPlayed() {
        // Returns "1" when the stored value is null or empty; otherwise it returns the stored
        // string, which is "0" by default.
        if (TextUtils.isEmpty(played)) {
            return "1";
        }
        return played;
    }

    public void setPlayed(String played) {
        // Null or empty input is stored as "0", so a record whose parcel held no value for this
        // field reads back as "0".
        this.played = TextUtils.isEmpty(played) ? "0" : played;
    }

    public String getAcceptorName() {
        return acceptorName;
    }

    public void setAcceptorName(String acceptorName) {
        this.acceptorName = acceptorName;
    }

    public int getUpProgress() {
        return upProgress;
    }

    public void setUpProgress(int upProgress) {
        this.upProgress = upProgress;
    }

    public int getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(int downProgress) {
        this.downProgress = downProgress;
    }

    public boolean isSendErr() {
        return isSendErr;
    }

    public void setSendErr(boolean isSendErr) {
        this.isSendErr = isSendErr;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    //标志是否发送错误
    private boolean isSendErr = false;
    /**
     * Like isSendErr, not written to the parcel, so a rebuilt record starts with both false.
     */
    private boolean isSending = false;

    //聊天的类型 USERTYPE_FRIEND 或者 USERTYPE_CUSTOMER
    private int msgType = CHATMSG;
    //标志是否为系统消息 0:普通消息;1:欢迎新访客;2:收取邀请信息；3：发送邀请信息；4:谢绝邀请信息; 5:留言信息; 6:撤回
    private int isSystemMsg = 0;
    // 收到的时间
    private Date acceptTime = new Date();
    //是否保存 默认 0 不保存
    private int saved = 0;
    //发送类型 文本、语音、图片、商品
    private int mediaType = 0;
    //发语言类型，有客户 座席、网页、微端
    private int senderType = 0;
    //接收方类型（座席客服 or 客户）
    private int accepterType = 0;

    public String getSenderPublishPointId() {
        return senderPublishPointId;
    }

    public void setSenderPublishPointId(String senderPublishPointId) {
        this.senderPublishPointId = senderPublishPointId;
    }

    public String getSenderServerAddress() {
        return senderServerAddress;
    }

    public void setSenderServerAddress(String senderServerAddress) {
        this.senderServerAddress = senderServerAddress;
    }

    private String translateText = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        // Null is ignored and the previous value, "" by default, is kept. The same rule holds for
        // setAcceptId, setCreateTime, setMessage, setCreatorName and setChatGroupId.
        if (creatorId == null) {
            return;
        }
        this.creatorId = creatorId;
    }

    public String getSenderHostId() {
        return senderHostId;
    }

    public void setSenderHostId(String senderHostId) {
        this.senderHostId = senderHostId;
    }

    public String getAcceptId() {
        return acceptId;
    }

    public void setAcceptId(String acceptId) {
        if (acceptId == null) {
            return;
        }
        this.acceptId = acceptId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        if (createTime == null) {
            return;
        }
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        if (message == null) {
            return;
        }
        this.message = message;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        if (creatorName == null) {
            return;
        }
        this.creatorName = creatorName;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        if (chatGroupId == null) {
            return;
        }
        this.chatGroupId = chatGroupId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Named like a boolean getter but returns the int code listed at the field.
     */
    public int isSystemMsg() {
        return isSystemMsg;
    }

    public void setSystemMsg(int systemMsg) {
        isSystemMsg = systemMsg;
    }

    public Date getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Date acceptTime) {
        this.acceptTime = acceptTime;
    }

    /**
     * Returns the int code, 0 by default, not a boolean.
     */
    public int isSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getAccepterType() {
        return accepterType;
    }

    public void setAccepterType(int accepterType) {
        this.accepterType = accepterType;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // createFromParcel must read the same types in the same order; one mismatch shifts every
        // later field.
        parcel.writeString(id);
        parcel.writeString(creatorId);
        parcel.writeString(senderHostId);
        parcel.writeString(senderPublishPointId);
        parcel.writeString(senderServerAddress);
        parcel.writeString(acceptId);
        // Dates travel as epoch milliseconds from getTime, and createFromParcel wraps them in new
        // Date objects, so the receiver gets separate Date instances with the same time.
        parcel.writeLong(createTime.getTime());
        parcel.writeString(message);
        parcel.writeString(creatorName);
        parcel.writeString(chatGroupId);
        parcel.writeInt(msgType);
        parcel.writeInt(isSystemMsg);
        parcel.writeLong(acceptTime.getTime());
        parcel.writeInt(saved);
        parcel.writeInt(mediaType);
        parcel.writeInt(senderType);
        parcel.writeInt(accepterType);
        parcel.writeString(acceptorName);
        parcel.writeString(played);
        parcel.writeString(translateText);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<ChatRecord> CREATOR = new Creator<ChatRecord>() {
        @Override
        public ChatRecord createFromParcel(Parcel parcel) {
            // The no-arg path runs the field initializers first, so a fresh id and the current
            // times are set and then replaced by the parcelled values.
            ChatRecord record = new ChatRecord();
            record.setId(parcel.readString());
            // Goes through the null-ignoring setters, so a null string from the parcel leaves the
            // "" default in place rather than storing null.
            record.setCreatorId(parcel.readString());
            record.setSenderHostId(parcel.readString());
            record.setSenderPublishPointId(parcel.readString());
            record.setSenderServerAddress(parcel.readString());
            record.setAcceptId(parcel.readString());
            record.setCreateTime(new Date(parcel.readLong()));
            record.setMessage(parcel.readString());
            record.setCreatorName(parcel.readString());
            record.setChatGroupId(parcel.readString());
            record.setMsgType(parcel.readInt());
            record.setSystemMsg(parcel.readInt());
            record.setAcceptTime(new Date(parcel.readLong()));
            record.setSaved(parcel.readInt());
            record.setMediaType(parcel.readInt());
            record.setSenderType(parcel.readInt());
            record.setAccepterType(parcel.readInt());
            record.setAcceptorName(parcel.readString());
            record.setPlayed(parcel.readString());
            record.setTranslateText(parcel.readString());
            return record;
        }
        @Override
        public ChatRecord[] newArray(int i) {
            return new ChatRecord[i];
        }
    };
}
