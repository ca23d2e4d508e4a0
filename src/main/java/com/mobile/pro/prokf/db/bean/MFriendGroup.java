/*
 * Holds one friend group of a local agent as a LitePal row, with ownerAgentId separating the
 * groups of different local agents.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 好友分组（本机保存）
 */
public class MFriendGroup extends DataSupport implements Serializable {
    /**
     * LitePal row id; friendGroupId is the group's own id, kept as a String.
     */
    private long id;
    private String friendGroupId;
    private String groupName;
    private String ownerAgentId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFriendGroupId() {
        return friendGroupId;
    }

    public void setFriendGroupId(String friendGroupId) {
        this.friendGroupId = friendGroupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwnerAgentId() {
        return ownerAgentId;
    }

    public void setOwnerAgentId(String ownerAgentId) {
        this.ownerAgentId = ownerAgentId;
    }
}
