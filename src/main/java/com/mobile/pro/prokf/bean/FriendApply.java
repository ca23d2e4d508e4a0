/*
 * Carries a friend request or reply between two client ids, as fields only.
 */
package com.mobile.pro.prokf.bean;

// 好友业务信息
public class FriendApply {
	private String clientId;
	private String hostId;
	private int msgType = 0;//0=请求，1=回复/2=群聊
	private int agreeType = 0;// 0同意，1拒绝
	private String clientName;
	private String requestMsg;
	private String publishPointId;
}
