/*
 * Holds one reply text with its record id; no question text is kept here, only the answer in
 * ranswer.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 机器人问答
 */
public class XtRobot implements Serializable {

	private String id;
	private String ranswer; // 回答

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRanswer() {
		return ranswer;
	}

	public void setRanswer(String ranswer) {
		this.ranswer = ranswer;
	}

}
