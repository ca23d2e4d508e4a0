/*
 * Records one use of a service package: who used it, when, under which template and type, and what
 * was used. It is a plain holder of getters and setters; only setContents and setNotes change
 * their input, cutting the text to at most 1000 characters.
 */
package com.garrotix.biz.service.bean;

import android.text.TextUtils;

import java.util.Date;

/**
 * 服务包受理使用记录对象
 * 
 */
public class SPUsedRecord {

	private String id;
	// 平台访问模版id
	private String templateId;

	// 使用类型 1公共空中商城使用 2公共区域占位 3服务机构动态
	private String type;

	// 使用操作商id
	private String useAgentId;

	// 使用的服务包id 多个可用“,”号隔开
	private String servicePackageId;

	// 使用时间
	private Date useTime;

	// 使用内容信息，类型为ITEM.对应的是商品的所有信息的字符串 类型为SERVICE对应的是使用服务内容的字符串
	// 类型为AD广告单的只能是广告单名称
	private String contents;
	//操作商名称
	private String useAgentName;
	//运营商id
	private String mainPublishPointId;
	//备注
	private String notes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUseAgentId() {
		return useAgentId;
	}

	public void setUseAgentId(String useAgentId) {
		this.useAgentId = useAgentId;
	}

	public String getServicePackageId() {
		return servicePackageId;
	}

	public void setServicePackageId(String servicePackageId) {
		this.servicePackageId = servicePackageId;
	}

	public Date getUseTime() {
		return useTime;
	}

	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
		// The value is stored first and replaced by its first 1000 characters only when it is
		// longer; null and empty strings are kept as given. For example, a 1500-character string
		// is stored as characters 0 to 999.
		if(!TextUtils.isEmpty(contents)&&contents.length()>1000){
			this.contents=contents.substring(0,1000);
		}
	}

	public String getUseAgentName() {
		return useAgentName;
	}

	public void setUseAgentName(String useAgentName) {
		this.useAgentName = useAgentName;
	}

	public String getMainPublishPointId() {
		return mainPublishPointId;
	}

	public void setMainPublishPointId(String mainPublishPointId) {
		this.mainPublishPointId = mainPublishPointId;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
		// Same 1000-character limit as contents; a string of exactly 1000 characters stays whole
		// because the check uses greater-than.
		if(!TextUtils.isEmpty(notes)&&notes.length()>1000){
			this.notes=notes.substring(0,1000);
		}
	}

}
