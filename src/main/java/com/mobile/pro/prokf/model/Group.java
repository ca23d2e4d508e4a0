/*
 * Plain holder for a contact-list section heading and its type code; groupType reads 0 until it is
 * set.
 */
package com.mobile.pro.prokf.model;

/**
 * 功能：通讯录分组（同事、好友）
 */
public class Group {
    private String title;
    private int groupType;// 0同事，1好友

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
