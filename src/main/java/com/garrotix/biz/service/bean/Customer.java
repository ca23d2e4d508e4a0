/*
 * Serializable bean for one visitor's profile: contact details, login name, owning agent, source
 * and creation time. createCustomerClient is its only method with behaviour beyond getting and
 * setting fields.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.bean.CustomerItem;

import java.io.Serializable;
import java.util.Date;

/**
 * 访客（客户）资料
 */
public class Customer implements Serializable {

	private String id;
	private String customerName;
	private String sex;
	private int age;
	private String area;
	private String company;
	private String jobs;
	private String email;
	/**
	 * Two numbers are kept, phone and mobileNum; neither is checked or derived from the other.
	 */
	private String phone;
	private String mobileNum;
	private String loginName;
	private String headImgUrl;
	/**
	 * Stored as a String, the same type as Agent.id; no lookup happens here.
	 */
	private String agentId; // 所属客服
	private String publishPointId;
	/**
	 * An int code that defaults to 0; what each value means is not defined here.
	 */
	private int sourceType; // 来源
	/**
	 * Spelled creatTime; the Date is stored and returned by reference.
	 */
	private Date creatTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		this.jobs = jobs;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getPublishPointId() {
		return publishPointId;
	}

	public void setPublishPointId(String publishPointId) {
		this.publishPointId = publishPointId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	/**
	 * Wraps this customer in a new CustomerItem whose clientId is the customer id and whose place
	 * is the area. The item holds this object itself, not a copy.
	 */
	public CustomerItem createCustomerClient() {
		CustomerItem item = new CustomerItem();
		// clientId and place are String values copied at this point, so a later setId or setArea
		// on this customer does not update them, even though the item's customer reference
		// reflects the change.
		item.setClientId(this.id);
		item.setPlace(this.area);
		item.setCustomer(this);
		return item;
	}

}
