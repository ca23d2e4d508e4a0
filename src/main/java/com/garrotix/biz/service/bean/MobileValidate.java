/*
 * Wraps one verification code string so it can be serialized and passed as a single object.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 手机验证码
 */
public class MobileValidate implements Serializable {

	private String validateCode;

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

}
