/*
 * Pairs a publish point id with a mainPublishPointId. The link to a MainPublishPoint is by id
 * string only, not by object reference.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 发布点
 */
public class PublishPoint implements Serializable {

	private String id;
	private String mainPublishPointId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainPublishPointId() {
		return mainPublishPointId;
	}

	public void setMainPublishPointId(String mainPublishPointId) {
		this.mainPublishPointId = mainPublishPointId;
	}

}
