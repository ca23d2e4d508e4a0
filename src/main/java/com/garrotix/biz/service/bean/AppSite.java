/*
 * Carries one app site's address, web-service password, count limits and optional domain, and
 * turns them into a new MAppSite through createMAppSite; it is Serializable, so instances can be
 * written with Java serialization.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.db.bean.MAppSite;

import java.io.Serializable;

public class AppSite implements Serializable {

	private String id;
	private String siteAddress;
	private String webServicePwd;
	private int maxCount;
	/**
	 * Starts at 500, while maxCount starts at 0.
	 */
	private int communityMaxCount = 500;
	private String domainAddress;

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSiteAddress() {
		return siteAddress;
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}

	public String getWebServicePwd() {
		return webServicePwd;
	}

	public void setWebServicePwd(String webServicePwd) {
		this.webServicePwd = webServicePwd;
	}

	public int getCommunityMaxCount() {
		return communityMaxCount;
	}

	public void setCommunityMaxCount(int communityMaxCount) {
		this.communityMaxCount = communityMaxCount;
	}

	// 未设置域名时使用站点地址
	public String getDomainAddress() {
		// Example: with domainAddress null and siteAddress "a" this returns "a"; an empty
		// domainAddress is not null, so it is returned as is.
		return this.domainAddress == null
				? this.siteAddress : this.domainAddress;
	}

	public void setDomainAddress(String domainAddress) {
		this.domainAddress = domainAddress;
	}

	public MAppSite createMAppSite() {

		MAppSite appSite = new MAppSite();
		appSite.setAppSiteId(this.id);
		appSite.setMaxCount(this.maxCount);
		appSite.setSiteAddress(this.siteAddress);
		appSite.setWebServicePwd(this.webServicePwd);
		appSite.setCommunityMaxCount(communityMaxCount);
		// Passes the raw field, not the getter's fallback, so a null domain stays null in the
		// result.
		appSite.setDomainAddress(domainAddress);

		return appSite;
	}

}
