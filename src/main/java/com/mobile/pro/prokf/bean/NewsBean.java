/*
 * Holds a rich-media product message: title, description, picture address, price and link.
 */
package com.mobile.pro.prokf.bean;

/**
 * 图文（商品）消息
 */
public class NewsBean {
    private String title;
    private String description;
    private String picurl;
    /**
     * The price is kept as text exactly as received; no number parsing or formatting happens here.
     */
    private String price;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
