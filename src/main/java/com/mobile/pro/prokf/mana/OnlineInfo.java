/*
 * Holds one visitor's online record (ids, name, client software type and version, online state and
 * client type) and moves it between Android components either as a Parcel or by Java
 * serialization. writeToParcel and CREATOR work as a pair: the first writes seven values and the
 * second reads them back in the same order into setters on a fresh instance. Any change to the
 * fields must therefore be made in both places at once.
 */
package com.mobile.pro.prokf.mana;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 功能：在线信息
 */

public class OnlineInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = -6860468985951941078L;

    /**
     * Reads must mirror writeToParcel exactly: string, string, int, string, int, string, int. A
     * missing or reordered read shifts every later value, so an int would be read where a string
     * was written.
     */
    public static final Creator<OnlineInfo> CREATOR = new Creator<OnlineInfo>() {
        @Override
        public OnlineInfo createFromParcel(Parcel in) {
            OnlineInfo onlineInfo = new OnlineInfo();
            onlineInfo.setId(in.readString());
            onlineInfo.setName(in.readString());
            onlineInfo.setClientSoftType(in.readInt());
            onlineInfo.setClientSoftVersion(in.readString());
            onlineInfo.setOnlineState(in.readInt());
            onlineInfo.setNearId(in.readString());
            onlineInfo.setClientType(in.readInt());
            return onlineInfo;
        }

        @Override
        public OnlineInfo[] newArray(int size) {
            return new OnlineInfo[size];
        }
    };

    /**
     * These defaults only matter for instances built with new. createFromParcel overwrites all
     * seven fields, and a null written by writeToParcel comes back as null rather than the
     * default.
     */
    private String id = "";//访客编号
    private String name = "";//访客名字
    private int clientSoftType = 0;//客服端或者是手机端
    private String clientSoftVersion = "1.0.0";//客服端或者是手机端版本
    private int onlineState = 0;//在线状态
    private String nearId = "";
    private int clientType = 0;

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public String getNearId() {
        return nearId;
    }

    public void setNearId(String nearId) {
        this.nearId = nearId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClientSoftType() {
        return clientSoftType;
    }

    public void setClientSoftType(int clientSoftType) {
        this.clientSoftType = clientSoftType;
    }

    public String getClientSoftVersion() {
        return clientSoftVersion;
    }

    public void setClientSoftVersion(String clientSoftVersion) {
        this.clientSoftVersion = clientSoftVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeInt(clientSoftType);
        out.writeString(clientSoftVersion);
        out.writeInt(onlineState);
        out.writeString(nearId);
        out.writeInt(clientType);
    }
}
