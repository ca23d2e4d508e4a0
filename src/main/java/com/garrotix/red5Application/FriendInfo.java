/*
 * Three public String fields with no accessors, read and written directly.
 */
package com.garrotix.red5Application;

import java.io.Serializable;

/**
 * 通知好友上线时使用的好友信息
 */
public class FriendInfo implements Serializable {

	public String agentId;
	public String hostId;
	public String publishPointId;

}
