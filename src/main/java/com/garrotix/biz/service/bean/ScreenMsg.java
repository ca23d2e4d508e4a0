/*
 * Describes one blocked visitor by record id, IP address and display name, all plain strings;
 * nothing checks the IP format or requires any field.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 屏蔽的访客
 */
public class ScreenMsg implements Serializable {

	private String id;
	private String ip;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
