/*
 * Holds one agent's extended settings, mostly SMS permission flags, auto-reply texts and an answer
 * timeout, each starting at a default until a setter changes it. Callers fill it through plain
 * setters with no checks, then call createAgentEX to get a new MAgentEX carrying most of these
 * values; the bean keeps no link to the object it returns.
 */
package com.garrotix.biz.service.bean;

import com.mobile.pro.prokf.db.bean.MAgentEX;

import java.util.Date;

public class AgentEX {

	/**
	 * Null until setAgentId is called; createAgentEX copies it as is, null included.
	 */
	private String agentId;
	/**
	 * Stays null unless set; unlike lastAcceptVisiterDateTime it gets no construction-time
	 * default.
	 */
	private Date mobileFirstLoginTime;
	// 是否允许向同事发短信
	private int smsToColleague = 0;
	// 是否允许向好友发短信
	private int smgToFriend = 0;
	// 是否允许向客户发短信
	private int smsToCustomer = 0;
	// 本月可发短信条数
	private int smsCountMonth = 0;
	// 是否允许给所有人群发短信
	private int allowSendAllMobile = 0;
	// 是否支持在线给客服发短信
	private int smsOlineService = 0;
	/**
	 * Starts at 0 like the SMS flags above; setUseRobot stores any int without a range check.
	 */
	private int useRobot = 0;
	// 短信默认发送方式"0"为发送给所有人,"1"为发送给在线人员
	private String smsIsDefault = "1";
	// 客户选择“留言”来离开会话时给的留言信息
	private String leaveWords = "您好，我现在有事不在，一会再和您联系。";
	// 客户选择“挂起”时自动发送的信息
	private String busyWords = "忙碌中，稍候回复您。";
	// 客户选择“免打扰”时自动发送的信息
	private String disturbWords = "工作中，请勿打扰。";
	// 客服设置给客人接入状态，离线、在线、忙、去吃饭之类的
	// 0 – 离开
	// 1 – 在线
	// 2 – 忙碌
	// 3 – 请勿打扰
	private String onlineStateToSiteVisitor = "1";
	/**
	 * 客服座席的应答超时时间设置，单位（秒），默认30秒
	 */
	private int answerTimeOut = 30;

	/**
	 * 客服座席应答超时后发送的文字
	 */
	private String answerTimeOutMsg = "我正在为您准备资料，请稍等";

	// 最后接待客户的时间
	private Date lastAcceptVisiterDateTime = new Date();

	/**
	 * Defaults to 1, unlike the other int flags here, and createAgentEX does not copy it.
	 */
	private int siteVisitOnlineAlert = 1;

	public int getSiteVisitOnlineAlert() {
		return siteVisitOnlineAlert;
	}

	public void setSiteVisitOnlineAlert(int siteVisitOnlineAlert) {
		this.siteVisitOnlineAlert = siteVisitOnlineAlert;
	}

	public int getUseRobot() {
		return useRobot;
	}

	public void setUseRobot(int useRobot) {
		this.useRobot = useRobot;
	}

	public int getSmsOlineService() {
		return smsOlineService;
	}

	public void setSmsOlineService(int smsOlineService) {
		this.smsOlineService = smsOlineService;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public Date getMobileFirstLoginTime() {
		return mobileFirstLoginTime;
	}

	public void setMobileFirstLoginTime(Date mobileFirstLoginTime) {
		this.mobileFirstLoginTime = mobileFirstLoginTime;
	}

	public int getSmsToColleague() {
		return smsToColleague;
	}

	public void setSmsToColleague(int smsToColleague) {
		this.smsToColleague = smsToColleague;
	}

	public int getSmgToFriend() {
		return smgToFriend;
	}

	public void setSmgToFriend(int smgToFriend) {
		this.smgToFriend = smgToFriend;
	}

	public int getSmsToCustomer() {
		return smsToCustomer;
	}

	public void setSmsToCustomer(int smsToCustomer) {
		this.smsToCustomer = smsToCustomer;
	}

	public int getSmsCountMonth() {
		return smsCountMonth;
	}

	public void setSmsCountMonth(int smsCountMonth) {
		this.smsCountMonth = smsCountMonth;
	}

	public int getAllowSendAllMobile() {
		return allowSendAllMobile;
	}

	public void setAllowSendAllMobile(int allowSendAllMobile) {
		this.allowSendAllMobile = allowSendAllMobile;
	}

	public String getSmsIsDefault() {
		return smsIsDefault;
	}

	/**
	 * Stores any string; nothing here limits it to the "0" and "1" values its field comment lists.
	 */
	public void setSmsIsDefault(String smsIsDefault) {
		this.smsIsDefault = smsIsDefault;
	}

	public String getLeaveWords() {
		return leaveWords;
	}

	public void setLeaveWords(String leaveWords) {
		this.leaveWords = leaveWords;
	}

	public String getBusyWords() {
		return busyWords;
	}

	public void setBusyWords(String busyWords) {
		this.busyWords = busyWords;
	}

	public String getDisturbWords() {
		return disturbWords;
	}

	public void setDisturbWords(String disturbWords) {
		this.disturbWords = disturbWords;
	}

	public String getOnlineStateToSiteVisitor() {
		return onlineStateToSiteVisitor;
	}

	/**
	 * Accepts any string, so a value outside the field comment's 0 to 3 codes is stored unchanged.
	 */
	public void setOnlineStateToSiteVisitor(String onlineStateToSiteVisitor) {
		this.onlineStateToSiteVisitor = onlineStateToSiteVisitor;
	}

	public int getAnswerTimeOut() {
		return answerTimeOut;
	}

	/**
	 * The value is in seconds per the field's comment; zero or a negative number is stored without
	 * a check.
	 */
	public void setAnswerTimeOut(int answerTimeOut) {
		this.answerTimeOut = answerTimeOut;
	}

	public String getAnswerTimeOutMsg() {
		return answerTimeOutMsg;
	}

	public void setAnswerTimeOutMsg(String answerTimeOutMsg) {
		this.answerTimeOutMsg = answerTimeOutMsg;
	}

	public Date getLastAcceptVisiterDateTime() {
		return lastAcceptVisiterDateTime;
	}

	/**
	 * Stores the given Date reference, so later changes to that Date object show through the
	 * getter too; createAgentEX does not copy this field.
	 */
	public void setLastAcceptVisiterDateTime(Date lastAcceptVisiterDateTime) {
		this.lastAcceptVisiterDateTime = lastAcceptVisiterDateTime;
	}

	/**
	 * Builds a new MAgentEX and copies sixteen fields into it, one setter each;
	 * siteVisitOnlineAlert and lastAcceptVisiterDateTime are left out. mobileFirstLoginTime is
	 * passed as the same Date reference, and each call makes a fresh object.
	 */
	public MAgentEX createAgentEX() {

		MAgentEX agentEX = new MAgentEX();
		agentEX.setAgentId(agentId);
		agentEX.setAllowSendAllMobile(allowSendAllMobile);
		agentEX.setAnswerTimeOut(answerTimeOut);
		agentEX.setAnswerTimeOutMsg(answerTimeOutMsg);
		agentEX.setBusyWords(busyWords);
		agentEX.setDisturbWords(disturbWords);
		agentEX.setLeaveWords(leaveWords);
		agentEX.setMobileFirstLoginTime(mobileFirstLoginTime);
		agentEX.setOnlineStateToSiteVisitor(onlineStateToSiteVisitor);
		agentEX.setSmgToFriend(smgToFriend);
		agentEX.setSmsCountMonth(smsCountMonth);
		agentEX.setSmsIsDefault(smsIsDefault);
		agentEX.setSmsOlineService(smsOlineService);
		agentEX.setSmsToColleague(smsToColleague);
		agentEX.setSmsToCustomer(smsToCustomer);
		agentEX.setUseRobot(useRobot);

		return agentEX;
	}

}
