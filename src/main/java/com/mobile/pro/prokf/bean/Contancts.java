/*
 * Holds one address-book contact: name, number, optional photo bytes and the index letter used to
 * group contacts.
 */
package com.mobile.pro.prokf.bean;

/**
 * 手机通讯录联系人
 */
public class Contancts {
    private String name;
    private String phonenumber;
    /**
     * May be null when the contact has no photo; the array is stored as given.
     */
    private byte[] photo;// 头像图片数据
    private String booklable;// 索引首字母

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getBooklable() {
        return booklable;
    }

    public void setBooklable(String booklable) {
        this.booklable = booklable;
    }
}
