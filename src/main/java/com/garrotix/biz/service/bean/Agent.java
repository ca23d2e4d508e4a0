/*
 * Serializable bean holding one user's profile, presence and site details, with a getter and
 * setter per field and no logic of its own. The setters store whatever they are given without
 * checks, so any rule on these values lives with the code that fills or reads the bean.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 用户（客服、好友、同事）信息对象
 */
public class Agent implements Serializable {

	/**
	 * Text key of the user; compare it with String.equals, not ==.
	 */
	private String id;
	private String userName; // 帐号
	private String agentName; // 昵称
	private String realName; // 真实姓名
	private String sex;
	/**
	 * The int fields (age, the location ids, agentState) default to 0 when never set, so 0 cannot
	 * be told apart from a missing value.
	 */
	private int age;
	private int countryId;
	private int provinceId;
	private int cityId;
	private String qq;
	private String email;
	private String phoneNumber;
	private String mobileNumber; // 绑定的手机号码
	/**
	 * A relative path, so it is not a full address on its own; headIcon is a separate field and
	 * the two are not linked here.
	 */
	private String headImg; // 头像相对路径
	private String headIcon;
	private String signature; // 个性签名
	private String publishPointId;
	/**
	 * Flags here are strings, not booleans: test them with "1".equals(isAgent) so a null flag
	 * reads as false instead of throwing.
	 */
	private String isAgent; // "1"为客服
	/**
	 * An int state kept apart from the string onLine flag; nothing in this class ties the two
	 * together.
	 */
	private int agentState; // 在线状态
	private String noteName; // 备注名
	/**
	 * Same "1"/"0" string convention as isAgent; any other value is stored unchanged.
	 */
	private String onLine; // "1"在线 "0"离线
	private String onLineWords; // 在线欢迎语
	private String offLineWords; // 离线欢迎语
	private String httpAdd; // 所在站点地址，客户端设置
	private String hostId; // 所在站点id，客户端设置

	public String getId() {
		return id;
	}

	/**
	 * Setters neither trim nor validate, and null is accepted for every reference field.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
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

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPublishPointId() {
		return publishPointId;
	}

	public void setPublishPointId(String publishPointId) {
		this.publishPointId = publishPointId;
	}

	public String getIsAgent() {
		return isAgent;
	}

	public void setIsAgent(String isAgent) {
		this.isAgent = isAgent;
	}

	public int getAgentState() {
		return agentState;
	}

	/**
	 * Any int is accepted; the meaning of particular state values is not defined in this class.
	 */
	public void setAgentState(int agentState) {
		this.agentState = agentState;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}

	public String getOnLineWords() {
		return onLineWords;
	}

	public void setOnLineWords(String onLineWords) {
		this.onLineWords = onLineWords;
	}

	public String getOffLineWords() {
		return offLineWords;
	}

	public void setOffLineWords(String offLineWords) {
		this.offLineWords = offLineWords;
	}

	public String getHttpAdd() {
		return httpAdd;
	}

	public void setHttpAdd(String httpAdd) {
		this.httpAdd = httpAdd;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

}
