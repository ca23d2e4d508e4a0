/*
 * Holds one bookmarked item for one agent as a LitePal row. It has plain fields and accessors
 * only, with no checks or defaults.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 收藏（新闻、商品、相册等），按 userId 区分客服。
 */
public class Favorite extends DataSupport implements Serializable {
    /**
     * LitePal row id, separate from relationId, which is the id of the bookmarked content.
     */
    private long id;
    private String userId;// 收藏人（客服id）
    /**
     * A plain int with no named values defined here, so 0 is both the default and a possible type.
     */
    private int type;// 收藏类型
    private String catalogName;// 栏目名
    private String subCatalogName;// 子栏目名
    /**
     * relationId and serverAddress together locate the bookmarked item, since the same id may
     * exist on more than one server.
     */
    private String relationId;// 被收藏内容的id
    private String serverAddress;// 内容所在服务器
    private String title;
    /**
     * Stored as given; no host is joined onto it here.
     */
    private String icon;// 图标地址
    /**
     * java.util.Date, null until set, and copied by reference through its accessors.
     */
    private Date createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getSubCatalogName() {
        return subCatalogName;
    }

    public void setSubCatalogName(String subCatalogName) {
        this.subCatalogName = subCatalogName;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
