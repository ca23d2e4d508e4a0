/*
 * Serializable bean for one community: name, address, description, city, coordinates, user count
 * and the monthly ad and merchant prices set for it. It has no logic beyond its accessors.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 社区
 */
public class Community implements Serializable {

	private String id;
	private String communityName;
	private String communityAddress;
	private String communityDesc;
	/**
	 * An int city id, 0 when unset, matching the int cityId in Agent.
	 */
	private int cityId;
	/**
	 * A String, like the createrAgentNo fields elsewhere.
	 */
	private String createAgentNo;
	/**
	 * Named as in CmsItem, which documents x as longitude and y as latitude.
	 */
	private double x;
	private double y;
	/**
	 * An int count that defaults to 0; this bean never updates it.
	 */
	private int userCount;
	/**
	 * Prices are floats, so cents are held only approximately; nothing here requires adRealPrice
	 * to be at most adPrice.
	 */
	private float adPrice; // 广告原价（元/月）
	private float adRealPrice; // 广告实付价（元/月）
	private float busPrice; // 商家入驻价（元/月）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCommunityAddress() {
		return communityAddress;
	}

	public void setCommunityAddress(String communityAddress) {
		this.communityAddress = communityAddress;
	}

	public String getCommunityDesc() {
		return communityDesc;
	}

	public void setCommunityDesc(String communityDesc) {
		this.communityDesc = communityDesc;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCreateAgentNo() {
		return createAgentNo;
	}

	public void setCreateAgentNo(String createAgentNo) {
		this.createAgentNo = createAgentNo;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public float getAdPrice() {
		return adPrice;
	}

	public void setAdPrice(float adPrice) {
		this.adPrice = adPrice;
	}

	public float getAdRealPrice() {
		return adRealPrice;
	}

	public void setAdRealPrice(float adRealPrice) {
		this.adRealPrice = adRealPrice;
	}

	public float getBusPrice() {
		return busPrice;
	}

	public void setBusPrice(float busPrice) {
		this.busPrice = busPrice;
	}

}
