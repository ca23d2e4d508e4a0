/*
 * Totals online time for one calendar month, keyed by timeYear and timeMonth. timeCount is a long
 * whose unit is not fixed here, and an unset instance reads 0 in every field.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 每月在线时长
 */
public class OnlineTime implements Serializable {

	private int timeYear;
	private int timeMonth;
	private long timeCount;

	public int getTimeYear() {
		return timeYear;
	}

	public void setTimeYear(int timeYear) {
		this.timeYear = timeYear;
	}

	public int getTimeMonth() {
		return timeMonth;
	}

	public void setTimeMonth(int timeMonth) {
		this.timeMonth = timeMonth;
	}

	public long getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(long timeCount) {
		this.timeCount = timeCount;
	}

}
