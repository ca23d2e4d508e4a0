/*
 * Holds one visitor's identity, location, visit count, landing page details and the product under
 * discussion, and moves them between components either as an Android Parcel or through Java
 * serialization. The Parcel path writes thirteen values in a fixed order, and CREATOR reads them
 * back in that same order through the setters, so the two lists must change together.
 * Serialization relies on the fixed serialVersionUID instead, so earlier serialized data stays
 * readable only while the field layout stays compatible.
 */
package com.mobile.pro.prokf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 客户信息 、来访记录信息实体类
 *
 *
 */
public class CustomerVisitData implements Parcelable,Serializable {
	private String clientId;
	private String clientName;
	private String ip;
	private String area;
	private int todayVisitCount;
	private String searchKeyWord;
	private String pageUrl;
	private String pageTitle;
	private String pageReferrer;
	private String talkProductName;
	private String talkProductImgPath;
	private String talkProductPrice;
	/**
	 * Defaults to 0 and is carried as an int in both the Parcel and the serialized forms.
	 */
	private int isWebMobileCustomer = 0;
	/**
	 * Kept fixed so a serialized object still matches this class after recompiling; changing it
	 * makes earlier serialized data fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 7158339830206362012L;

	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getTodayVisitCount() {
		return todayVisitCount;
	}
	public void setTodayVisitCount(int todayVisitCount) {
		this.todayVisitCount = todayVisitCount;
	}
	public String getSearchKeyWord() {
		return searchKeyWord;
	}
	public void setSearchKeyWord(String searchKeyWord) {
		this.searchKeyWord = searchKeyWord;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public String getPageTitle() {
		return pageTitle;
	}
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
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

	public int getIsWebMobileCustomer() {
		return isWebMobileCustomer;
	}

	public void setIsWebMobileCustomer(int isWebMobileCustomer) {
		this.isWebMobileCustomer = isWebMobileCustomer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientId);
		dest.writeString(clientName);
		dest.writeString(ip);
		dest.writeString(area);
		dest.writeInt(todayVisitCount);
		dest.writeString(searchKeyWord);
		dest.writeString(pageUrl);
		dest.writeString(pageTitle);
		dest.writeString(pageReferrer);
		dest.writeString(talkProductName);
		dest.writeString(talkProductImgPath);
		dest.writeString(talkProductPrice);
		dest.writeInt(isWebMobileCustomer);
	}

	public static final Creator<CustomerVisitData> CREATOR = new Creator<CustomerVisitData>() {
		// Reads each value in the exact order writeToParcel wrote it. Moving one read, for example
		// swapping area and todayVisitCount, would assign every later field wrongly or read a
		// string as an int.
		public CustomerVisitData createFromParcel(Parcel parcel) {
			CustomerVisitData spi = new CustomerVisitData();
			spi.setClientId(parcel.readString());
			spi.setClientName(parcel.readString());
			spi.setIp(parcel.readString());
			spi.setArea(parcel.readString());
			spi.setTodayVisitCount(parcel.readInt());
			spi.setSearchKeyWord(parcel.readString());
			spi.setPageUrl(parcel.readString());
			spi.setPageTitle(parcel.readString());
			spi.setPageReferrer(parcel.readString());
			spi.setTalkProductName(parcel.readString());
			spi.setTalkProductImgPath(parcel.readString());
			spi.setTalkProductPrice(parcel.readString());
			spi.setIsWebMobileCustomer(parcel.readInt());
			return spi;
		}

		@Override
		public CustomerVisitData[] newArray(int i) {
			return new CustomerVisitData[i];
		}
	};
}
