/*
 * Records one like: the liked item in relationId, plus a snapshot of the liker's id, name, agent
 * number, host id and address, publish point and phone. All nine fields are Strings with plain
 * accessors and no links to other objects.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 点赞记录
 */
public class PraiseUser implements Serializable {

	private String id;
	private String relationId; // 被点赞的内容id
	/**
	 * The creater fields are plain copied strings. They change only through their setters, not
	 * when the same user's data changes elsewhere.
	 */
	private String createrId;
	private String createrName;
	private String createrAgentNo;
	private String createrHostId;
	private String createrHostAddress;
	private String createrPublishPointId;
	/**
	 * createPhone lacks the r found in the other creator fields, and its accessors follow that
	 * spelling, so name-based mapping must use createPhone.
	 */
	private String createPhone;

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

}
