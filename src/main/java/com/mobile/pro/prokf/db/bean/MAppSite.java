/*
 * Stores one site's settings as a local LitePal row that is also Serializable: domain, site and
 * current addresses, contact and group limits, and a web service password. getDomainAddress is the
 * only accessor that does more than return its own field, falling back to the site address.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class MAppSite extends DataSupport implements Serializable {

    private int id;
    private String appSiteId;
    private String domainAddress;// 域名地址
    private String siteAddress; // 站点地址
    /**
     * maxCount has no initializer and starts at 0, while communityMaxCount starts at 500; neither
     * setter checks its value.
     */
    private int maxCount;// 联系人最大数量
    private int communityMaxCount = 500;// 群最大数量
    private String webServicePwd;
    private String currentAddress;

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    /**
     * Fixed Java serialization version id, so the id isn't derived from the class structure.
     */
    private static final long serialVersionUID = -3833433506860771555L;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppSiteId() {
        return appSiteId;
    }

    public void setAppSiteId(String appSiteId) {
        this.appSiteId = appSiteId;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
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

    /**
     * Falls back to siteAddress only when domainAddress is null. For example, with domainAddress
     * null and siteAddress "a" it returns "a"; any non-null domainAddress is returned instead, so
     * this getter never shows whether a domain was actually stored.
     */
    public String getDomainAddress() {
        return domainAddress == null ? siteAddress : domainAddress;
    }

    public void setDomainAddress(String domainAddress) {
        this.domainAddress = domainAddress;
    }
}
