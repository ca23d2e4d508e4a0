/*
 * Describes one bought service package: template name, agent, total and used amounts with their
 * unit, purchase time, validity in days and an enabled flag. Nothing here derives the remaining
 * amount or the expiry.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 已购服务包
 */
public class ServicePackage implements Serializable {

	private String templateName;
	private String agentName;
	/**
	 * The remaining amount is count minus usedCount; for example, 100 total with 30 used leaves
	 * 70. The class does not check usedCount against count.
	 */
	private int count; // 总额
	private int usedCount; // 已使用
	private String spUnit; // 单位
	private Date buyTime;
	/**
	 * When non-zero, expiry would be buyTime plus this many days.
	 */
	private int periodOfValidity; // 有效天数，0为永久
	private int enabled; // 1可用

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public String getSpUnit() {
		return spUnit;
	}

	public void setSpUnit(String spUnit) {
		this.spUnit = spUnit;
	}

	public Date getBuyTime() {
		return buyTime;
	}

	public void setBuyTime(Date buyTime) {
		this.buyTime = buyTime;
	}

	public int getPeriodOfValidity() {
		return periodOfValidity;
	}

	public void setPeriodOfValidity(int periodOfValidity) {
		this.periodOfValidity = periodOfValidity;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

}
