/*
 * Represents one red packet given as a reward on a content item. It holds the item in relationId
 * with its catalog name, the amount, the creation time and a read flag. It also holds two matching
 * sets of identity fields, one for the sender and one for the accepting agent. Each set has id,
 * name, agent number, host id, host address and publish point id, and the sender set also has a
 * phone. All fields are plain values with getters and setters; the class links the two sides only
 * by holding both.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 红包
 */
public class RedPackage implements Serializable {

	private String id;
	private String relationId; // 打赏的内容id
	private String catalogName;
	/**
	 * moneyCount is a float whose unit is not fixed here; an unset instance reads 0.
	 */
	private float moneyCount;
	/**
	 * createTime is returned as the same Date object that was set, so changing it through the
	 * getter also changes this record.
	 */
	private Date createTime;
	/**
	 * isRead defaults to false, so a packet built without setIsRead counts as unread; getIsRead
	 * gives bean mapping a property named isRead.
	 */
	private boolean isRead;
	private String senderId;
	private String senderName;
	private String senderAgentNo;
	private String senderHostId;
	private String senderHostAddress;
	/**
	 * senderPhone has no counterpart among the accepting fields, so code that copies one side onto
	 * the other must leave it out.
	 */
	private String senderPhone;
	private String senderPublishPointId;
	/**
	 * The acceptRedPackageAgent fields name the receiving agent. They are set independently of the
	 * sender fields, so a packet may have either side empty.
	 */
	private String acceptRedPackageAgentId;
	private String acceptRedPackageAgentName;
	private String acceptRedPackageAgentNo;
	private String acceptRedPackageAgentHostId;
	private String acceptRedPackageAgentHostAddress;
	private String acceptRedPackageAgentPublishPointId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public float getMoneyCount() {
		return moneyCount;
	}

	public void setMoneyCount(float moneyCount) {
		this.moneyCount = moneyCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderAgentNo() {
		return senderAgentNo;
	}

	public void setSenderAgentNo(String senderAgentNo) {
		this.senderAgentNo = senderAgentNo;
	}

	public String getSenderHostId() {
		return senderHostId;
	}

	public void setSenderHostId(String senderHostId) {
		this.senderHostId = senderHostId;
	}

	public String getSenderHostAddress() {
		return senderHostAddress;
	}

	public void setSenderHostAddress(String senderHostAddress) {
		this.senderHostAddress = senderHostAddress;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getSenderPublishPointId() {
		return senderPublishPointId;
	}

	public void setSenderPublishPointId(String senderPublishPointId) {
		this.senderPublishPointId = senderPublishPointId;
	}

	public String getAcceptRedPackageAgentId() {
		return acceptRedPackageAgentId;
	}

	public void setAcceptRedPackageAgentId(String acceptRedPackageAgentId) {
		this.acceptRedPackageAgentId = acceptRedPackageAgentId;
	}

	public String getAcceptRedPackageAgentName() {
		return acceptRedPackageAgentName;
	}

	public void setAcceptRedPackageAgentName(String acceptRedPackageAgentName) {
		this.acceptRedPackageAgentName = acceptRedPackageAgentName;
	}

	public String getAcceptRedPackageAgentNo() {
		return acceptRedPackageAgentNo;
	}

	public void setAcceptRedPackageAgentNo(String acceptRedPackageAgentNo) {
		this.acceptRedPackageAgentNo = acceptRedPackageAgentNo;
	}

	public String getAcceptRedPackageAgentHostId() {
		return acceptRedPackageAgentHostId;
	}

	public void setAcceptRedPackageAgentHostId(String acceptRedPackageAgentHostId) {
		this.acceptRedPackageAgentHostId = acceptRedPackageAgentHostId;
	}

	public String getAcceptRedPackageAgentHostAddress() {
		return acceptRedPackageAgentHostAddress;
	}

	public void setAcceptRedPackageAgentHostAddress(String acceptRedPackageAgentHostAddress) {
		this.acceptRedPackageAgentHostAddress = acceptRedPackageAgentHostAddress;
	}

	public String getAcceptRedPackageAgentPublishPointId() {
		return acceptRedPackageAgentPublishPointId;
	}

	public void setAcceptRedPackageAgentPublishPointId(String acceptRedPackageAgentPublishPointId) {
		this.acceptRedPackageAgentPublishPointId = acceptRedPackageAgentPublishPointId;
	}

}
