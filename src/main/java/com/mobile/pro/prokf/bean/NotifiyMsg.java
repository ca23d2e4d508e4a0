/*
 * Carries one notification message across Android components as a Parcel, with its recipient
 * details, save flag, note type, creation time and sync flag. writeToParcel and CREATOR must list
 * the eight values in the same order, because a Parcel stores no field names.
 */
package com.mobile.pro.prokf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NotifiyMsg implements Parcelable{
    private String msgId;
    private String msgType;
    private String msg;
    private AcceptUserInfo acceptUserInfo;
    private String isSaveNote;
    private int noteMsgType;
    private Date createTime;
    /**
     * Starts at 1 for new objects; createFromParcel overwrites it with the value that was written.
     */
    private int isSyn = 1;//0 不同步 ，1 同步

    public AcceptUserInfo getAcceptUserInfo() {
        return acceptUserInfo;
    }

    public void setAcceptUserInfo(AcceptUserInfo acceptUserInfo) {
        this.acceptUserInfo = acceptUserInfo;
    }


    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getIsSaveNote() {
        return isSaveNote;
    }

    public void setIsSaveNote(String isSaveNote) {
        this.isSaveNote = isSaveNote;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getNoteMsgType() {
        return noteMsgType;
    }

    public void setNoteMsgType(int noteMsgType) {
        this.noteMsgType = noteMsgType;
    }


    public int getIsSyn() {
        return isSyn;
    }

    public void setIsSyn(int isSyn) {
        this.isSyn = isSyn;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(msgType);
        dest.writeString(msg);
        // The recipient goes through writeSerializable, so AcceptUserInfo must be Serializable; a
        // null recipient is written as null and read back as null.
        dest.writeSerializable(acceptUserInfo);
        dest.writeString(isSaveNote);
        dest.writeInt(noteMsgType);
        // createTime travels as epoch milliseconds and must be set before writing. The reader
        // rebuilds a new Date from that long.
        dest.writeLong(createTime.getTime());
        dest.writeInt(isSyn);
    }

    public static final Creator<NotifiyMsg> CREATOR = new Creator<NotifiyMsg>() {
        // Reads in the write order: three strings, the serialized recipient, a string, an int, the
        // time as a long, then the sync int. Reordering any one call shifts every later value.
        public NotifiyMsg createFromParcel(Parcel parcel) {
            NotifiyMsg spi = new NotifiyMsg();
            spi.setMsgId(parcel.readString());
            spi.setMsgType(parcel.readString());
            spi.setMsg(parcel.readString());
            spi.setAcceptUserInfo((AcceptUserInfo)parcel.readSerializable());
            spi.setIsSaveNote(parcel.readString());
            spi.setNoteMsgType(parcel.readInt());
            spi.setCreateTime(new Date(parcel.readLong()));
            spi.setIsSyn(parcel.readInt());
            return spi;
        }

        @Override
        public NotifiyMsg[] newArray(int i) {
            return new NotifiyMsg[i];
        }
    };
}
