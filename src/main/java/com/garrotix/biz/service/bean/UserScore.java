/*
 * Holds a score for one year and month as three ints, so an unset record reads year 0, month 0,
 * score 0.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 每月积分
 */
public class UserScore implements Serializable {

	private int year;
	private int month;
	private int score;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
