/*
 * Holds one agent's extended settings as a local LitePal row: SMS permissions and a monthly quota,
 * robot and default-service switches, the reply texts shown when away, busy or not to be
 * disturbed, and a reply timeout with its message. agentId holds the agent's identifier as a
 * String, separate from the local id key. Field initializers give a newly built instance its
 * starting settings, and every accessor reads or writes exactly one field without validation.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class MAgentEX extends DataSupport implements Serializable {
    /**
     * Local primary key that LitePal maps from the field named id; agentId is the separate
     * identifier of the agent.
     */
    private long id;
    private String agentId;
    private Date mobileFirstLoginTime;// 手机端第一次登陆时间
    /**
     * Every permission switch from here through useRobot starts at 0, which the field comments
     * define as not allowed or not used, so a fresh settings object grants none of them until a
     * caller sets 1.
     */
    private int smsToColleague = 0;// 是否允许发送短信给同事:0无权限，1有权限，
    private int smgToFriend = 0;// 是否允许发送短信给好友
    private int smsToCustomer = 0;// 是否允许短信外发（顾客）
    /**
     * Starts at 0, so a fresh object allows zero special messages per month until a real quota is
     * set.
     */
    private int smsCountMonth = 0;// 每月允许发送特殊短信数量
    private int allowSendAllMobile = 0;// 是否允许发送短信给所有手机号码：0不允许，1允许
    private int smsOlineService = 0;// 是否允许使用短信坐席模块：0不允许，1允许
    private int useRobot = 0;// 是否使用机器人回复：0不使用，1使用
    /**
     * Unlike the int switches above, this flag is a String, so its 0/1 values must be compared as
     * text.
     */
    private String smsIsDefault = "1";// 是否为默认客服0否1是
    /**
     * The three preset reply texts are only initial values; their setters replace them with any
     * String, including null, and nothing in this class restores the preset.
     */
    private String leaveWords = "您好，我现在有事不在，一会再和您联系。";// 离开话语
    private String busyWords = "忙碌中，稍候回复您。";// 忙碌话语
    private String disturbWords = "工作中，请勿打扰。";// 免打扰话语
    private String onlineStateToSiteVisitor = "1";// 对访客显示的在线状态
    /**
     * Starts at 30, with no unit stated in this class; it is paired with answerTimeOutMsg on the
     * next line, which has its own preset text.
     */
    private int answerTimeOut = 30;
    private String answerTimeOutMsg = "我正在为您准备资料，请稍等";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    /**
     * Stores the Date reference as given, without a copy, so changing that Date object afterwards
     * also changes this record.
     */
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

    public int getSmsOlineService() {
        return smsOlineService;
    }

    public void setSmsOlineService(int smsOlineService) {
        this.smsOlineService = smsOlineService;
    }

    public int getUseRobot() {
        return useRobot;
    }

    public void setUseRobot(int useRobot) {
        this.useRobot = useRobot;
    }

    public String getSmsIsDefault() {
        return smsIsDefault;
    }

    /**
     * Accepts any String; no check limits it to the 0 and 1 values described on the field.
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

    public void setOnlineStateToSiteVisitor(String onlineStateToSiteVisitor) {
        this.onlineStateToSiteVisitor = onlineStateToSiteVisitor;
    }

    public int getAnswerTimeOut() {
        return answerTimeOut;
    }

    public void setAnswerTimeOut(int answerTimeOut) {
        this.answerTimeOut = answerTimeOut;
    }

    public String getAnswerTimeOutMsg() {
        return answerTimeOutMsg;
    }

    public void setAnswerTimeOutMsg(String answerTimeOutMsg) {
        this.answerTimeOutMsg = answerTimeOutMsg;
    }
}
