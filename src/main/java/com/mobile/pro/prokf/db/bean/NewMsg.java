/*
 * Holds one received message as a LitePal row (through DataSupport) that can also be passed on as
 * a Parcelable or a Serializable. A message is built either with the setters or by CREATOR.
 * writeToParcel and CREATOR must stay in step: both handle id, msgId, msgType, jsonMsg and
 * isOnline in that order, so a new field has to go in at the same position in both.
 */
package com.mobile.pro.prokf.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 新消息：IM 服务收到的消息，界面不在时先存下，再交给 MainActivity 处理。msgType 取值见
 * NewMsgManager 的常量，jsonMsg 是对应对象的 json。
 */
public class NewMsg extends DataSupport implements Serializable, Parcelable {
    /**
     * Row id, carried through the parcel along with the message fields.
     */
    private long id;
    private String msgId;
    private int msgType;
    private String jsonMsg;
    /**
     * 发送方是否在线，1在线，0离线；not set by the service, so it stays 1.
     */
    private int isOnline = 1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getJsonMsg() {
        return jsonMsg;
    }

    public void setJsonMsg(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write has a matching read in createFromParcel. A Parcel has no field names, so
        // changing the order or type on one side shifts every later value.
        dest.writeLong(id);
        dest.writeString(msgId);
        dest.writeInt(msgType);
        dest.writeString(jsonMsg);
        dest.writeInt(isOnline);
    }

    /**
     * The read order mirrors writeToParcel.
     */
    public static final Creator<NewMsg> CREATOR = new Creator<NewMsg>() {
        public NewMsg createFromParcel(Parcel parcel) {
            NewMsg msg = new NewMsg();
            msg.setId(parcel.readLong());
            msg.setMsgId(parcel.readString());
            msg.setMsgType(parcel.readInt());
            msg.setJsonMsg(parcel.readString());
            msg.setIsOnline(parcel.readInt());
            return msg;
        }

        @Override
        public NewMsg[] newArray(int i) {
            return new NewMsg[i];
        }
    };
}
