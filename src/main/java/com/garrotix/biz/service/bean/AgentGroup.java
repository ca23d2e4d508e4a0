/*
 * Serializable bean for a colleague group, with parentId linking groups into a hierarchy;
 * createMAgentGroup maps it field for field onto the MAgentGroup bean from the db.bean package.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.db.bean.MAgentGroup;

import java.io.Serializable;

/**
 * 同事分组
 */
public class AgentGroup implements Serializable {

	private String id;
	/**
	 * Holds another group's id or null; the bean does not check that the parent exists or that no
	 * cycle forms.
	 */
	private String parentId; // 父ID
	private String groupName; // 名称
	private String notes; // 标记/签名
	private String publishPointId; // 发布点ID

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPublishPointId() {
		return publishPointId;
	}

	public void setPublishPointId(String publishPointId) {
		this.publishPointId = publishPointId;
	}

	/**
	 * Builds a new MAgentGroup on each call, and id becomes its agentGroupId. ownerAgentId is left
	 * for the caller to set.
	 */
	public MAgentGroup createMAgentGroup() {
		MAgentGroup agentGroup = new MAgentGroup();
		agentGroup.setAgentGroupId(this.id);
		agentGroup.setParentId(this.parentId);
		agentGroup.setGroupName(this.groupName);
		agentGroup.setNotes(this.notes);
		// Every field is copied as a reference, and String values are immutable, so later setter
		// calls on either object do not affect the other.
		agentGroup.setPublishPointId(this.publishPointId);
		return agentGroup;
	}

}
