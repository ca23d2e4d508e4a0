/*
 * Pairs the plan in use with the list of selectable plans. Both stay null until set, and the class
 * does not require curServicePlan to appear in servicePlanList.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 当前方案与可选方案
 */
public class ServicePlanInfo implements Serializable {

	private ServicePlan curServicePlan;
	private List<ServicePlan> servicePlanList;

	public ServicePlan getCurServicePlan() {
		return curServicePlan;
	}

	public void setCurServicePlan(ServicePlan curServicePlan) {
		this.curServicePlan = curServicePlan;
	}

	public List<ServicePlan> getServicePlanList() {
		return servicePlanList;
	}

	public void setServicePlanList(List<ServicePlan> servicePlanList) {
		this.servicePlanList = servicePlanList;
	}

}
