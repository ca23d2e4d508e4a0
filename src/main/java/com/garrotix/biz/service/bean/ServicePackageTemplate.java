/*
 * Describes a package offered for sale: id, name, unit price, validity days and a purchase limit.
 * It carries no amount, unit, owner or purchase time; ServicePackage holds those and repeats
 * periodOfValidity under the same name.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 服务包模版
 */
public class ServicePackageTemplate implements Serializable {

	private String id;
	private String templateName;
	/**
	 * price is a float whose unit is not fixed here.
	 */
	private float price;
	private int periodOfValidity; // 有效天数，0为永久
	private int limitBuyNumber; // 限购数量，0为不限

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getPeriodOfValidity() {
		return periodOfValidity;
	}

	public void setPeriodOfValidity(int periodOfValidity) {
		this.periodOfValidity = periodOfValidity;
	}

	public int getLimitBuyNumber() {
		return limitBuyNumber;
	}

	public void setLimitBuyNumber(int limitBuyNumber) {
		this.limitBuyNumber = limitBuyNumber;
	}

}
