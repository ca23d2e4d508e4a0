/*
 * Carries the outcome of a purchase, renewal or upgrade: a status code to compare against the
 * success text noted on the field, a message, and the operator record with its dates, which stays
 * null unless set.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 购买、续费、升级的结果
 */
public class PayResultInfo implements Serializable {

	private String code; // "sucess"为成功
	private String msg;
	private MainPublishPoint mainPublishPoint;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public MainPublishPoint getMainPublishPoint() {
		return mainPublishPoint;
	}

	public void setMainPublishPoint(MainPublishPoint mainPublishPoint) {
		this.mainPublishPoint = mainPublishPoint;
	}

}
