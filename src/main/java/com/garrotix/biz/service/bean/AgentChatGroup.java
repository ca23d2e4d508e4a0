/*
 * Serializable link pairing one user id with one chat group id, so one object records a single
 * membership; both are plain strings with no checks.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 用户与群组的关联
 */
public class AgentChatGroup implements Serializable {

	private String agentId;
	private String chatGroupId;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

}
