/*
 * Holds one remembered login: the user name, its password as a plain String, and a default flag.
 * The flag is kept as the string "1" or "0", not as a boolean.
 */
package com.mobile.pro.prokf.model;

/**
 * 功能：登录过的账号，defaultUser 为 "1" 的是上次登录的账号
 */
public class LoginInfo {
    private String userName;
    private String pwd;
    private String defaultUser;// "1"默认账号，"0"其他

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDefaultUser() {
        return defaultUser;
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
    }
}
