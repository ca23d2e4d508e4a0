/*
 * Holds one friend of a local agent as a LitePal row, with ownerAgentId keeping different local
 * agents' friends apart in one table. getShowName picks the label shown for the friend, and
 * getAgent builds a fresh server Agent for display from the row's fields. Apart from these two
 * methods, the class is plain accessors.
 */
package com.mobile.pro.prokf.db.bean;

import android.text.TextUtils;

import com.garrotix.biz.service.bean.Agent;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 好友（本机保存），按 ownerAgentId 区分当前客服。
 */
public class FMAgent extends DataSupport implements Serializable {
    /**
     * LitePal row id; the friend's server id is agentId.
     */
    private long id;
    /**
     * Rows for several local agents can sit in the same table, and this value tells them apart.
     */
    private String ownerAgentId;// 所属的当前客服id
    private String agentId;
    private String userName;
    private String agentName;
    private String noteName;// 备注名
    private String groupId;// 分组id，空为未分组
    private String headImg;
    private String headIcon;
    private String signature;
    private String publishPointId;
    private String isAgent;
    private String hostId;
    private String httpAdd;
    /**
     * Stored as a String even though it holds a numeric state code; getAgent parses it.
     */
    private String onLine;// 在线状态值，见 Agent.agentState
    private boolean friend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOwnerAgentId() {
        return ownerAgentId;
    }

    public void setOwnerAgentId(String ownerAgentId) {
        this.ownerAgentId = ownerAgentId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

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

    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPublishPointId() {
        return publishPointId;
    }

    public void setPublishPointId(String publishPointId) {
        this.publishPointId = publishPointId;
    }

    public String getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(String isAgent) {
        this.isAgent = isAgent;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHttpAdd() {
        return httpAdd;
    }

    public void setHttpAdd(String httpAdd) {
        this.httpAdd = httpAdd;
    }

    public String getOnLine() {
        return onLine;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    /**
     * 显示名：有备注名时用备注名，否则用昵称
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so with noteName "" and agentName "kf01" the
        // result is "kf01", and with both unset it is agentName's null.
        if (!TextUtils.isEmpty(noteName))
            return noteName;
        return agentName;
    }

    /**
     * Builds a new Agent on each call for showing this contact. onLine carries the state code
     * set by the IM callbacks ("0" 在线 ... "4" 请勿打扰) and becomes agentState when it is a number.
     */
    public Agent getAgent() {
        // ownerAgentId, groupId and friend are not copied into the Agent, so code holding only the
        // Agent cannot see the owner, the group or the friend flag.
        Agent agent = new Agent();
        agent.setId(this.agentId);
        agent.setUserName(this.userName);
        agent.setAgentName(this.agentName);
        agent.setNoteName(this.noteName);
        agent.setHeadImg(this.headImg);
        agent.setHeadIcon(this.headIcon);
        agent.setSignature(this.signature);
        agent.setPublishPointId(this.publishPointId);
        agent.setIsAgent(this.isAgent);
        agent.setHostId(this.hostId);
        agent.setHttpAdd(this.httpAdd);
        // The raw string goes on as onLine even when it does not parse.
        agent.setOnLine(this.onLine);
        try {
            // Example: " 4 " trims to 4, while "away" or "" throws NumberFormatException, which is
            // caught and leaves agentState as the new Agent had it; null skips the parse.
            if (this.onLine != null)
                agent.setAgentState(Integer.parseInt(this.onLine.trim()));
        } catch (NumberFormatException e) {
        }
        return agent;
    }
}
