package com.mobile.pro.prokf.bean;

/*
 * 客户的类型
 */
public class ClientType {
    //客户为内部用户 座席
    public static final int CLIENT_AGENT = 0;
    //客户为普通用户 顾客
    public static final int CLIENT_CUSTOMER = 1;
}
