/*
 * Holds a chat group's name, icon, number, creator, invite permission, grade, note, notice and two
 * class codes, each set through setters with no checks. createMChatGroup copies all twelve fields
 * into a new MChatGroup, mapping id to chatGroupId, and each call builds a fresh object.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.db.bean.MChatGroup;

import java.util.Date;

public class ChatGroup {

	/**
	 * Null until set; it becomes the chatGroupId of the object createMChatGroup builds.
	 */
	private String id;

	private String chatGroupName;

	private String chatGroupIcon;

	// "0":管理和受邀成员邀请所有人；"1"：管理员邀请所有人
	private String permissions = "1";

	private String groupNumber;

	private String creatorId;

	/**
	 * Null unless setCreateTime is called; the getter and setter pass the same Date reference
	 * through.
	 */
	private Date createTime;

	/**
	 * Defaults to 0, since it has no initializer.
	 */
	private int groupGrade;

	private String chatGroupNote;

	private String chatGroupNotice;

	private String chatGroupBigClass;

	private String chatGroupLitleClass;

	public int getGroupGrade() {
		return groupGrade;
	}

	public void setGroupGrade(int groupGrade) {
		this.groupGrade = groupGrade;
	}

	public String getChatGroupNote() {
		return chatGroupNote;
	}

	public void setChatGroupNote(String chatGroupNote) {
		this.chatGroupNote = chatGroupNote;
	}

	public String getChatGroupNotice() {
		return chatGroupNotice;
	}

	public void setChatGroupNotice(String chatGroupNotice) {
		this.chatGroupNotice = chatGroupNotice;
	}

	public String getChatGroupBigClass() {
		return chatGroupBigClass;
	}

	public void setChatGroupBigClass(String chatGroupBigClass) {
		this.chatGroupBigClass = chatGroupBigClass;
	}

	public String getChatGroupLitleClass() {
		return chatGroupLitleClass;
	}

	public void setChatGroupLitleClass(String chatGroupLitleClass) {
		this.chatGroupLitleClass = chatGroupLitleClass;
	}

	public String getPermissions() {
		return permissions;
	}

	/**
	 * Permissions starts as "1"; this setter stores any string, including values outside the
	 * "0"/"1" pair its field comment describes.
	 */
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	public String getChatGroupIcon() {
		return chatGroupIcon;
	}

	public void setChatGroupIcon(String chatGroupIcon) {
		this.chatGroupIcon = chatGroupIcon;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Example: a group with only id "g1" set gives an MChatGroup whose chatGroupId is "g1",
	 * permissions "1", groupGrade 0 and null for the other fields, since each setter gets the
	 * field as it stands.
	 */
	public MChatGroup createMChatGroup() {

		MChatGroup chatGroup = new MChatGroup();
		chatGroup.setChatGroupBigClass(chatGroupBigClass);
		chatGroup.setChatGroupIcon(chatGroupIcon);
		chatGroup.setChatGroupId(id);
		chatGroup.setChatGroupLitleClass(chatGroupLitleClass);
		chatGroup.setChatGroupName(chatGroupName);
		chatGroup.setChatGroupNote(chatGroupNote);
		chatGroup.setChatGroupNotice(chatGroupNotice);
		chatGroup.setCreateTime(createTime);
		chatGroup.setCreatorId(creatorId);
		chatGroup.setGroupGrade(groupGrade);
		chatGroup.setGroupNumber(groupNumber);
		chatGroup.setPermissions(permissions);

		return chatGroup;
	}

}
