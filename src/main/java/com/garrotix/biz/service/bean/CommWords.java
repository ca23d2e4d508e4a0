/*
 * Serializable bean for one saved quick phrase: its id, the id of the user who owns it, and the
 * phrase text.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 常用语
 */
public class CommWords implements Serializable {

	private String id;
	private String agentId;
	private String words;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

}
