/*
 * Holds an operator account's state as three independent values with plain accessors. Nothing is
 * validated or defaulted, so moneyCount starts at 0 and both strings start at null until set.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 运营商帐户
 */
public class MainAgent implements Serializable {

	private float moneyCount; // 余额
	private String payPwd; // 支付密码
	private String alipayAccount; // 绑定的支付宝用户ID

	public float getMoneyCount() {
		return moneyCount;
	}

	public void setMoneyCount(float moneyCount) {
		this.moneyCount = moneyCount;
	}

	public String getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

}
