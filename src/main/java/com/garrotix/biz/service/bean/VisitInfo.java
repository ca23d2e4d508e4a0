/*
 * Describes one visit: id, the agent's name, area, IP, start time and time spent. visitTimeCount
 * is a long whose unit is not fixed here and is stored apart from visitTime, so an end time is
 * derived as visitTime plus that duration.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 访客的一次来访
 */
public class VisitInfo implements Serializable {

	private String id;
	private String agentName;
	private String area;
	private String ip;
	private Date visitTime;
	private long visitTimeCount; // 停留时长

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Date getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public long getVisitTimeCount() {
		return visitTimeCount;
	}

	public void setVisitTimeCount(long visitTimeCount) {
		this.visitTimeCount = visitTimeCount;
	}

}
