/*
 * Holds the attributes of a chat group as a serializable value object and turns them into an
 * MChatGroup through createMChatGroup, which copies field by field into a new instance. Apart from
 * that conversion the class has only getters and setters, with no validation or shared state.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.db.bean.MChatGroup;

import java.io.Serializable;
import java.util.Date;

/**
 * 群组对象
 */
public class MainChatGroup implements Serializable{

	/**
	 * Becomes the chatGroupId of the MChatGroup built by createMChatGroup.
	 */
	private String id;//活动id
	private String chatGroupName;//活动名称
	private String chatGroupIcon;//活动图标 为空时,使用默认图标.
	private String creatorId;//创建人 平台用户
	private Date  createTime;//创建时间
	/**
	 * Not copied by createMChatGroup, so it stays on this object only.
	 */
	private String mainPublishPointId;//运营商id
	private int groupGrade;//群级别  1   2
	/**
	 * Defaults to "1" when setPermissions is never called; any string is accepted and passed on
	 * unchanged.
	 */
	private String permissions="1";//群是否公开  1为公开   0为 不公开 
	private String   groupNumber ;//群编号.
	private String chatGroupNote ;//本群简介.
	private String chatGroupNotice ;//公告
	private String chatGroupBigClass ;//群大分类.
	private String chatGroupLitleClass ;//群小分类 
	/**
	 * Defaults to 0 and, like mainPublishPointId, has no counterpart in createMChatGroup.
	 */
	private int memberCount;
	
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

	public String getMainPublishPointId() {
		return mainPublishPointId;
	}

	public void setMainPublishPointId(String mainPublishPointId) {
		this.mainPublishPointId = mainPublishPointId;
	}
	
	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * Builds a new MChatGroup on each call and sets twelve of its fields from this object, mapping
	 * id to chatGroupId; mainPublishPointId and memberCount are left out, and null fields are
	 * passed through as null.
	 */
	public MChatGroup createMChatGroup(){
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
