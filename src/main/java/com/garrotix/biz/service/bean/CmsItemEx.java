/*
 * Extends CmsItem with a community name, a discussion list and a server address, and can be built
 * from an existing CmsItem plus an address.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.utils.BeanUtil;

import java.util.List;

public class CmsItemEx extends CmsItem {

	private String communityName;

	private List<CmsDiscuss> cmsDiscussItems;

	private String serverAddress;

	public List<CmsDiscuss> getCmsDiscussItems() {
		return cmsDiscussItems;
	}

	public void setCmsDiscussItems(List<CmsDiscuss> cmsDiscussItems) {
		this.cmsDiscussItems = cmsDiscussItems;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	// 复制 cmsItem 的属性到当前对象
	public CmsItemEx(String serverAddress, CmsItem cmsItem) {
		// Copies the source's properties through a map first; serverAddress is assigned
		// afterwards, so the argument overrides any value the copy set.
		BeanUtil.populate(this, BeanUtil.beanToMap(cmsItem));
		this.serverAddress = serverAddress;
	}

}
