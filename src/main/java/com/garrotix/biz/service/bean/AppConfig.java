/*
 * Serializable settings bean sent with site information at login: web and main-site addresses, an
 * FMS host and port, optional P2P ports and SMS limits, each with a plain getter and setter.
 */
package com.garrotix.biz.service.bean;

import java.io.Serializable;

/**
 * 系统配置，登录时随站点信息一起下发
 */
public class AppConfig implements Serializable {

	private String id;
	private String mainSiteAdd; // 总站地址
	private String localWebAddress;
	private String fmsAddress;
	/**
	 * Ports are ints that default to 0 when never set, and no range check is applied here.
	 */
	private int fmsPort;
	/**
	 * A boolean field defaults to false, which matches the stated default; its getter uses the isX
	 * form, isUseP2P.
	 */
	private boolean useP2P; // 默认不启用P2P
	private int p2pFirstPort;
	private int p2pSecondPort;
	/**
	 * A count held as an int; it stays 0 when the config leaves it unset.
	 */
	private int smsLength; // 短信字数限制
	private String smsSign; // 短信签名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainSiteAdd() {
		return mainSiteAdd;
	}

	public void setMainSiteAdd(String mainSiteAdd) {
		this.mainSiteAdd = mainSiteAdd;
	}

	public String getLocalWebAddress() {
		return localWebAddress;
	}

	public void setLocalWebAddress(String localWebAddress) {
		this.localWebAddress = localWebAddress;
	}

	public String getFmsAddress() {
		return fmsAddress;
	}

	public void setFmsAddress(String fmsAddress) {
		this.fmsAddress = fmsAddress;
	}

	public int getFmsPort() {
		return fmsPort;
	}

	public void setFmsPort(int fmsPort) {
		this.fmsPort = fmsPort;
	}

	public boolean isUseP2P() {
		return useP2P;
	}

	public void setUseP2P(boolean useP2P) {
		this.useP2P = useP2P;
	}

	public int getP2pFirstPort() {
		return p2pFirstPort;
	}

	public void setP2pFirstPort(int p2pFirstPort) {
		this.p2pFirstPort = p2pFirstPort;
	}

	public int getP2pSecondPort() {
		return p2pSecondPort;
	}

	public void setP2pSecondPort(int p2pSecondPort) {
		this.p2pSecondPort = p2pSecondPort;
	}

	public int getSmsLength() {
		return smsLength;
	}

	public void setSmsLength(int smsLength) {
		this.smsLength = smsLength;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

}
