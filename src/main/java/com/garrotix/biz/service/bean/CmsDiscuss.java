/*
 * Serializable bean for one comment on a content item: itemId ties it to the item, context holds
 * the text, the creater fields identify the author, and praiseCount with isPraise carry likes as
 * the current user sees them.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 评论
 */
public class CmsDiscuss implements Serializable {

	private String id;
	/**
	 * The id of the CmsItem that this comment belongs to.
	 */
	private String itemId; // 所评论的内容id
	/**
	 * Spelled communtyId, as in CmsItem.
	 */
	private String communtyId;
	private String context;
	/**
	 * The Date is stored by reference, and the getter returns that same object.
	 */
	private Date createTime;
	private String createrId;
	private String createrName;
	private String createrAgentNo;
	private String createrHostId;
	private String createrHostAddress;
	private String createrPublishPointId;
	/**
	 * Spelled createPhone, as in BadUser.
	 */
	private String createPhone;
	/**
	 * A long here, while CmsItem keeps its praiseCount as an int, so copying from this bean into a
	 * CmsItem needs a cast.
	 */
	private long praiseCount;
	/**
	 * Per-user state, not part of the comment itself; the accessors are getIsPraise and
	 * setIsPraise rather than isPraise, so bean tools see a property named isPraise.
	 */
	private boolean isPraise; // 当前用户是否已点赞

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCommuntyId() {
		return communtyId;
	}

	public void setCommuntyId(String communtyId) {
		this.communtyId = communtyId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreaterAgentNo() {
		return createrAgentNo;
	}

	public void setCreaterAgentNo(String createrAgentNo) {
		this.createrAgentNo = createrAgentNo;
	}

	public String getCreaterHostId() {
		return createrHostId;
	}

	public void setCreaterHostId(String createrHostId) {
		this.createrHostId = createrHostId;
	}

	public String getCreaterHostAddress() {
		return createrHostAddress;
	}

	public void setCreaterHostAddress(String createrHostAddress) {
		this.createrHostAddress = createrHostAddress;
	}

	public String getCreaterPublishPointId() {
		return createrPublishPointId;
	}

	public void setCreaterPublishPointId(String createrPublishPointId) {
		this.createrPublishPointId = createrPublishPointId;
	}

	public String getCreatePhone() {
		return createPhone;
	}

	public void setCreatePhone(String createPhone) {
		this.createPhone = createPhone;
	}

	public long getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(long praiseCount) {
		this.praiseCount = praiseCount;
	}

	public boolean getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

}
