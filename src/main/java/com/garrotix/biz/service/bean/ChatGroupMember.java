/*
 * Serializable bean for one member of a chat group: which group, which user, how to show them,
 * which host and server they are on, and whether they are an admin or an agent.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 群成员
 */
public class ChatGroupMember implements Serializable {

	private String id;
	/**
	 * The field and its accessors are spelled chatGruopId, and anything that matches by field or
	 * property name sees that spelling.
	 */
	private String chatGruopId;
	private String friendAgentId;
	private String friendAgentName;
	private String headIcon;
	private String headImg;
	private String hostId;
	private String publishPointId;
	private String serverAddress;
	/**
	 * String flag, so test with "1".equals(isAdmin); a null value then counts as not admin.
	 */
	private String isAdmin; // "1"为管理员
	/**
	 * Held as a String, the same type as Agent.isAgent.
	 */
	private String isAgent;
	/**
	 * The setter keeps the Date object it is given and the getter hands out that same object, so
	 * mutating it changes this member's time.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChatGruopId() {
		return chatGruopId;
	}

	public void setChatGruopId(String chatGruopId) {
		this.chatGruopId = chatGruopId;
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

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getIsAgent() {
		return isAgent;
	}

	public void setIsAgent(String isAgent) {
		this.isAgent = isAgent;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
