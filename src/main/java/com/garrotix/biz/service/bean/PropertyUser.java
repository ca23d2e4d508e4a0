/*
 * Describes one property staff member registered under a community: identity and job details, four
 * uploaded image file names, a review status, the creator and the host they used, and feedback
 * tallies. praiseCount and badCount are ints, while isPraise and isBad are separate booleans. The
 * class keeps them apart: setting a flag never changes a count, so a caller that toggles one must
 * update the other itself.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 物业人员
 */
public class PropertyUser implements Serializable {

	private String id;
	/**
	 * communtyId keeps this spelling in getCommuntyId and setCommuntyId, and postion does the same
	 * in its accessors, so name-based mapping must use the names as written.
	 */
	private String communtyId;
	private String name;
	private String idnumber; // 身份证号
	private String phoneNumber;
	private String postion; // 职位
	private String companyName;
	private String content;
	private String remark;
	/**
	 * checkStatus is a free String, so any status text is accepted; its meaning comes from whoever
	 * sets it.
	 */
	private String checkStatus; // 审核状态
	/**
	 * The four image fields hold file names only; this class does not open or check the files.
	 */
	private String companyImgFileName;
	private String idFrontImgFileName;
	private String idBackImgFileName;
	private String wordImgFileName;
	/**
	 * createTime is returned as the same Date object that was set.
	 */
	private Date createTime;
	/**
	 * The creater fields describe who created the entry and from which host. They are separate
	 * from name and phoneNumber, which describe the staff member.
	 */
	private String createrId;
	private String createrName;
	private String createrHostId;
	private String createrHostAddress;
	/**
	 * Unset counts read 0 and unset flags read false, so a new instance looks like an entry with
	 * no feedback yet.
	 */
	private int praiseCount;
	private int badCount;
	private boolean isPraise;
	private boolean isBad;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommuntyId() {
		return communtyId;
	}

	public void setCommuntyId(String communtyId) {
		this.communtyId = communtyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCompanyImgFileName() {
		return companyImgFileName;
	}

	public void setCompanyImgFileName(String companyImgFileName) {
		this.companyImgFileName = companyImgFileName;
	}

	public String getIdFrontImgFileName() {
		return idFrontImgFileName;
	}

	public void setIdFrontImgFileName(String idFrontImgFileName) {
		this.idFrontImgFileName = idFrontImgFileName;
	}

	public String getIdBackImgFileName() {
		return idBackImgFileName;
	}

	public void setIdBackImgFileName(String idBackImgFileName) {
		this.idBackImgFileName = idBackImgFileName;
	}

	public String getWordImgFileName() {
		return wordImgFileName;
	}

	public void setWordImgFileName(String wordImgFileName) {
		this.wordImgFileName = wordImgFileName;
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

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getBadCount() {
		return badCount;
	}

	public void setBadCount(int badCount) {
		this.badCount = badCount;
	}

	/**
	 * Named getIsPraise, so bean mapping sees a property called isPraise, matching setIsPraise;
	 * getIsBad works the same way.
	 */
	public boolean getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public boolean getIsBad() {
		return isBad;
	}

	public void setIsBad(boolean isBad) {
		this.isBad = isBad;
	}

}
