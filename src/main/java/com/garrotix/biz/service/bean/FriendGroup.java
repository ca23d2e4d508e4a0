package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.db.bean.MFriendGroup;

import java.io.Serializable;

/**
 * 好友分组
 */
public class FriendGroup implements Serializable {

	private String id;
	private String groupName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Builds a new MFriendGroup on each call, and id becomes its friendGroupId. ownerAgentId is
	 * left for the caller to set.
	 */
	public MFriendGroup createMFriendGroup() {
		MFriendGroup friendGroup = new MFriendGroup();
		friendGroup.setFriendGroupId(this.id);
		friendGroup.setGroupName(this.groupName);
		return friendGroup;
	}

}
