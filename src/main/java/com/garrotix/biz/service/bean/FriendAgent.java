/*
 * Carries one friend relation from the agent in agentId to the agent in friendAgentId. It also
 * holds the friend's display data, the friend's group, and where the friend is reached: host id,
 * publish point id and server address. Every field is a private String or Date with a plain getter
 * and setter, with no validation or derived value, so any field reads null until set.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 好友关系
 */
public class FriendAgent implements Serializable {

	private String agentId;
	private String friendAgentId;
	private String friendAgentName;
	private String friendUserName;
	/**
	 * friendGroupId refers to a group by id only; nothing here checks that such a group exists.
	 */
	private String friendGroupId;
	/**
	 * noteName is kept apart from friendAgentName and friendUserName, and the class does not
	 * choose which one to show.
	 */
	private String noteName;
	private String signature;
	private String headIcon;
	private String headImg;
	private String hostId;
	/**
	 * isAgent is text, not a boolean, so callers compare its string value; no default is set.
	 */
	private String isAgent;
	private String publishPointId;
	private String serverAddress;
	/**
	 * The Date getters return the stored objects themselves, so changing a returned Date changes
	 * this record.
	 */
	private Date createTime;
	private Date updateTime;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getFriendAgentId() {
		return friendAgentId;
	}

	public void setFriendAgentId(String friendAgentId) {
		this.friendAgentId = friendAgentId;
	}

	public String getFriendAgentName() {
		return friendAgentName;
	}

	public void setFriendAgentName(String friendAgentName) {
		this.friendAgentName = friendAgentName;
	}

	public String getFriendUserName() {
		return friendUserName;
	}

	public void setFriendUserName(String friendUserName) {
		this.friendUserName = friendUserName;
	}

	public String getFriendGroupId() {
		return friendGroupId;
	}

	public void setFriendGroupId(String friendGroupId) {
		this.friendGroupId = friendGroupId;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getIsAgent() {
		return isAgent;
	}

	public void setIsAgent(String isAgent) {
		this.isAgent = isAgent;
	}

	public String getPublishPointId() {
		return publishPointId;
	}

	public void setPublishPointId(String publishPointId) {
		this.publishPointId = publishPointId;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
