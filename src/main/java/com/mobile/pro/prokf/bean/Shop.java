/*
 * Holds one shop the signed-in account belongs to, with its contact fields, shop id, per-shop
 * session token and enabled flag. It implements Serializable, so a Shop can be passed between
 * screens in an Intent or Bundle; all its fields are strings or a boolean.
 */
package com.mobile.pro.prokf.bean;

import java.io.Serializable;

/**
 * 登录账号下的店铺（一个账号可属于多个店铺）
 */
public class Shop implements Serializable {
    private String userName;
    private String agentName;
    private String mobileNumber;
    private String company;
    private String pid;// 店铺id
    private String token;// 该店铺的会话token
    /**
     * false until setEnable is called, so a freshly built Shop reads as disabled.
     */
    private boolean enable;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
