/*
 * Records one withdrawal: its id, the user id, the amount in moneys, the fee in serverMoney, a
 * type string and the creation time. The class neither adds nor subtracts the fee, so how the two
 * amounts combine is up to the code that reads them.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 提现记录
 */
public class UserWithDraw implements Serializable {

	private String id;
	private String userId;
	private float moneys;
	private float serverMoney; // 服务费
	private String type;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getMoneys() {
		return moneys;
	}

	public void setMoneys(float moneys) {
		this.moneys = moneys;
	}

	public float getServerMoney() {
		return serverMoney;
	}

	public void setServerMoney(float serverMoney) {
		this.serverMoney = serverMoney;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
