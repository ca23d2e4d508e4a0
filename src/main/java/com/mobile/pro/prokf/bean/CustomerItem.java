/*
 * Describes one visiting customer as seen by the service side: the page and search context of the
 * visit, visit counts, location and IP, a Customer object, online and connection flags, and the
 * agent serving them. It can travel between Android components as a Parcelable and be stored
 * through Java serialization. writeToParcel and the protected Parcel constructor, which CREATOR
 * calls, must handle the same eighteen values in the same order. createTime is not among them, so
 * a copy rebuilt from a parcel holds the time of rebuilding, not the original visit time.
 */
package com.mobile.pro.prokf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrotix.biz.service.bean.Customer;

import java.io.Serializable;
import java.util.Date;

public class CustomerItem implements Parcelable, Serializable {
    private String clientId = null;
    private int visitCount = 0;
    private String pageTitle = null;
    private String pageUrl = null;
    private String pageReferrer = null;
    private String talkProductName = null;
    private String talkProductImgPath = null;
    private String talkProductPrice = null;
    /**
     * Parcelled as one byte, 1 for true and 0 for false, and read back as true for any nonzero
     * byte.
     */
    private boolean isWebMobileCustomer = false;
    private String searchKeyWord = null;
    private int todayVisitCount = 0;
    // 地点
    private String place = null;
    // IP
    private String ip = null;
    //基本信息
    private Customer customer = null;
    // 是否在线 1在线 0离线
    private int onLine = 0;
    // 进入访问的时间
    private Date createTime = new Date();

    /**
     * Kept as a string, "1" by default; the setter accepts any value.
     */
    private String isConnect = "1";
    /**
     * Both agent fields are null until set.
     */
    private String serviceAgentId;
    private String serviceAgentName;

    /**
     * Leaves every field at its initializer; items built from a parcel go through the Parcel
     * constructor instead.
     */
    public CustomerItem() {
        super();
    }

    public String getIsConnect() {
        return isConnect;
    }

    public void setIsConnect(String isConnect) {
        this.isConnect = isConnect;
    }

    public String getServiceAgentId() {
        return serviceAgentId;
    }

    public void setServiceAgentId(String serviceAgentId) {
        this.serviceAgentId = serviceAgentId;
    }

    public String getServiceAgentName() {
        return serviceAgentName;
    }

    public void setServiceAgentName(String serviceAgentName) {
        this.serviceAgentName = serviceAgentName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageReferrer() {
        return pageReferrer;
    }

    public void setPageReferrer(String pageReferrer) {
        this.pageReferrer = pageReferrer;
    }

    public String getTalkProductName() {
        return talkProductName;
    }

    public void setTalkProductName(String talkProductName) {
        this.talkProductName = talkProductName;
    }

    public String getTalkProductImgPath() {
        return talkProductImgPath;
    }

    public void setTalkProductImgPath(String talkProductImgPath) {
        this.talkProductImgPath = talkProductImgPath;
    }

    public String getTalkProductPrice() {
        return talkProductPrice;
    }

    public void setTalkProductPrice(String talkProductPrice) {
        this.talkProductPrice = talkProductPrice;
    }

    public boolean isWebMobileCustomer() {
        return isWebMobileCustomer;
    }

    public void setWebMobileCustomer(boolean isWebMobileCustomer) {
        this.isWebMobileCustomer = isWebMobileCustomer;
    }

    public String getSearchKeyWord() {
        return searchKeyWord;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        this.searchKeyWord = searchKeyWord;
    }

    public int getTodayVisitCount() {
        return todayVisitCount;
    }

    public void setTodayVisitCount(int todayVisitCount) {
        this.todayVisitCount = todayVisitCount;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(clientId);
        parcel.writeInt(visitCount);
        parcel.writeString(pageTitle);
        parcel.writeString(pageUrl);
        parcel.writeString(pageReferrer);
        parcel.writeString(talkProductName);
        parcel.writeString(talkProductImgPath);
        parcel.writeString(talkProductPrice);
        parcel.writeByte((byte) (isWebMobileCustomer ? 1 : 0));
        parcel.writeString(searchKeyWord);
        parcel.writeInt(todayVisitCount);
        parcel.writeString(place);
        parcel.writeString(ip);
        parcel.writeSerializable(customer);
        parcel.writeInt(onLine);
        parcel.writeString(isConnect);
        parcel.writeString(serviceAgentId);
        parcel.writeString(serviceAgentName);
    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel;
     * reading a string where visitCount's int was written, for example, would misread every later
     * field.
     */
    protected CustomerItem(Parcel parcel) {
        this.clientId = parcel.readString();
        this.visitCount = parcel.readInt();
        this.pageTitle = parcel.readString();
        this.pageUrl = parcel.readString();
        this.pageReferrer = parcel.readString();
        this.talkProductName = parcel.readString();
        this.talkProductImgPath = parcel.readString();
        this.talkProductPrice = parcel.readString();
        this.isWebMobileCustomer = parcel.readByte() != 0;
        this.searchKeyWord = parcel.readString();
        this.todayVisitCount = parcel.readInt();
        this.place = parcel.readString();
        this.ip = parcel.readString();
        // The cast throws ClassCastException if the parcel holds a different serializable type at
        // this position.
        this.customer = (Customer) parcel.readSerializable();
        this.onLine = parcel.readInt();
        this.isConnect = parcel.readString();
        this.serviceAgentId = parcel.readString();
        this.serviceAgentName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerItem> CREATOR = new Creator<CustomerItem>() {
        @Override
        public CustomerItem createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, so field initializers run first and createTime
            // is set to the current time.
            return new CustomerItem(parcel);
        }

        @Override
        public CustomerItem[] newArray(int i) {
            return new CustomerItem[i];
        }
    };
}
