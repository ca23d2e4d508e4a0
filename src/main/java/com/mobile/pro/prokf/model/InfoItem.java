/*
 * Holds one news item: title, body text, publish time and a list of image addresses. The Date and
 * the List are stored by reference, so later changes the caller makes through those objects show
 * up here.
 */
package com.mobile.pro.prokf.model;

import java.util.Date;
import java.util.List;

/**
 * 功能：资讯条目
 */
public class InfoItem {
    private String title;
    private String text;
    private Date publishTime;
    private List<String> imgUrl;// 图片地址

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(List<String> imgUrl) {
        this.imgUrl = imgUrl;
    }
}
