/*
 * Holds the details of one message recipient (client ID, search type, publish point, host and
 * display name) so it can move between Android components as a Parcelable or be stored with Java
 * serialization. writeToParcel and CREATOR.createFromParcel handle the same five strings in the
 * same order. A field added to one must be added at the same position in the other.
 */
package com.mobile.pro.prokf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AcceptUserInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1734363423902940063L;
    private String clientId = "";// 客户ID
    /**
     * The setter does not check the value, so any string is kept, not only SEARCHTYPE_AGENT or
     * SEARCHTYPE_CUSTOMER.
     */
    private String searchType = "";// 类型 "0" 客服.... "1" 客户....
    private String publishPointId = "";
    private String hostId = "";
    /**
     * Unlike the other fields it has no initializer, so it is null until set or read back from a
     * parcel.
     */
    private String acceptorName;

    public String getAcceptorName() {
        return acceptorName;
    }

    public void setAcceptorName(String acceptorName) {
        this.acceptorName = acceptorName;
    }

    public static final String SEARCHTYPE_AGENT = "0";
    public static final String SEARCHTYPE_CUSTOMER = "1";

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getPublishPointId() {
        return publishPointId;
    }

    public void setPublishPointId(String publishPointId) {
        this.publishPointId = publishPointId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A Parcel carries no field names, so reading back depends on this exact sequence; a null
        // string is written and read back as null, which replaces the empty-string default.
        parcel.writeString(clientId);
        parcel.writeString(searchType);
        parcel.writeString(publishPointId);
        parcel.writeString(hostId);
        parcel.writeString(acceptorName);
    }

    public static final Creator<AcceptUserInfo> CREATOR = new Creator<AcceptUserInfo>() {
        @Override
        public AcceptUserInfo createFromParcel(final Parcel parcel) {
            // The no-arg constructor sets the defaults first, and each read then overwrites one
            // field in turn.
            final AcceptUserInfo acceptUserInfo = new AcceptUserInfo();
            acceptUserInfo.setClientId(parcel.readString());
            acceptUserInfo.setSearchType(parcel.readString());
            acceptUserInfo.setPublishPointId(parcel.readString());
            acceptUserInfo.setHostId(parcel.readString());
            acceptUserInfo.setAcceptorName(parcel.readString());
            return acceptUserInfo;
        }

        @Override
        public AcceptUserInfo[] newArray(int i) {
            return new AcceptUserInfo[i];
        }
    };

}
