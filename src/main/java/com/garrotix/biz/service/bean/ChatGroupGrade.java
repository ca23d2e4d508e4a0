/*
 * Serializable bean for a chat group level: an int id, a display name and the member limit for
 * that level.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 群等级
 */
public class ChatGroupGrade implements Serializable {

	/**
	 * Unlike most ids in this package it is an int, so it defaults to 0.
	 */
	private int id;
	private String gradeName;
	private int countNumber; // 成员上限

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public int getCountNumber() {
		return countNumber;
	}

	public void setCountNumber(int countNumber) {
		this.countNumber = countNumber;
	}

}
