/*
 * Logs one page view: visitor IP and country, the page title and URL, the referring URL in
 * srcPageUrl, and the visit time. Every field is set on its own, so a record built from partial
 * data leaves the rest null. getVisitTime returns the stored Date itself.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 网站访问记录
 */
public class SiteVisit implements Serializable {

	private String ip;
	private String country;
	private String pageTitle;
	private String pageUrl;
	private String srcPageUrl;
	private Date visitTime;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getSrcPageUrl() {
		return srcPageUrl;
	}

	public void setSrcPageUrl(String srcPageUrl) {
		this.srcPageUrl = srcPageUrl;
	}

	public Date getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

}
