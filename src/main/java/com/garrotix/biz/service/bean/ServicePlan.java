/*
 * Describes one service plan: id, name, monthly price, agent limit and two flags held as strings.
 * Because isTry and webMobileEnable are Strings, a test such as "1".equals(isTry) treats null as
 * off.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 服务方案
 */
public class ServicePlan implements Serializable {

	private String id;
	private String serviceName;
	/**
	 * price is a float whose currency is not fixed here.
	 */
	private float price; // 每月价格
	/**
	 * agentMax is an int cap, and an unset plan reads 0 here.
	 */
	private int agentMax; // 客服数上限
	private String isTry; // "1"为试用
	private String webMobileEnable; // "1"为手机版可用

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getAgentMax() {
		return agentMax;
	}

	public void setAgentMax(int agentMax) {
		this.agentMax = agentMax;
	}

	public String getIsTry() {
		return isTry;
	}

	public void setIsTry(String isTry) {
		this.isTry = isTry;
	}

	public String getWebMobileEnable() {
		return webMobileEnable;
	}

	public void setWebMobileEnable(String webMobileEnable) {
		this.webMobileEnable = webMobileEnable;
	}

}
