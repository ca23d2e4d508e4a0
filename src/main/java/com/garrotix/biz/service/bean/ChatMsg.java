/*
 * Serializable bean for one message in a visitor conversation: who sent it and from which host,
 * server and publish point, who receives it, the media type, the text and its time. It has no
 * logic beyond its accessors.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 访客会话中的一条消息
 */
public class ChatMsg implements Serializable {

	private String senderId;
	private String senderName;
	/**
	 * The sender's type is a String while the receiver's type (accepterType) is an int, so the two
	 * cannot be compared directly.
	 */
	private String senderType;
	private String senderHostId;
	private String senderServerAddress;
	private String senderPublishPointId;
	/**
	 * acceptorId and accepterType spell the word differently; each accessor name follows its own
	 * field.
	 */
	private String acceptorId;
	private int accepterType;
	/**
	 * int code for the kind of content; its values are not defined in this class.
	 */
	private int mediaType;
	private String msg;
	/**
	 * Stored by reference; the getter returns the same Date, so changes to it alter this message.
	 */
	private Date msgTime;

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderType() {
		return senderType;
	}

	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}

	public String getSenderHostId() {
		return senderHostId;
	}

	public void setSenderHostId(String senderHostId) {
		this.senderHostId = senderHostId;
	}

	public String getSenderServerAddress() {
		return senderServerAddress;
	}

	public void setSenderServerAddress(String senderServerAddress) {
		this.senderServerAddress = senderServerAddress;
	}

	public String getSenderPublishPointId() {
		return senderPublishPointId;
	}

	public void setSenderPublishPointId(String senderPublishPointId) {
		this.senderPublishPointId = senderPublishPointId;
	}

	public String getAcceptorId() {
		return acceptorId;
	}

	public void setAcceptorId(String acceptorId) {
		this.acceptorId = acceptorId;
	}

	public int getAccepterType() {
		return accepterType;
	}

	public void setAccepterType(int accepterType) {
		this.accepterType = accepterType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

}
