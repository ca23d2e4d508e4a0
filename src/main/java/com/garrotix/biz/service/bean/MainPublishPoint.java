/*
 * Identifies an operator by id and carries its service window as two dates. The class never checks
 * that startTime comes before endTime, and both getters return the stored Date objects themselves.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 运营商
 */
public class MainPublishPoint implements Serializable {

	private String id;
	private Date startTime;
	private Date endTime; // 服务到期时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
