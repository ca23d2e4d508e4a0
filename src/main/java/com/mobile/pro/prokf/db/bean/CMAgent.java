/*
 * Holds the logged-in agent's profile as a LitePal row and converts it to and from the server
 * Agent bean. createCMAgent fills a new row from an Agent, and getAgent rebuilds an Agent from a
 * row, mostly field for field. id and loginPwd never cross in either direction, and hostId and
 * httpAdd cross only from the row to the Agent. Everything else is plain accessors with no checks,
 * so null and zero values pass through unchanged.
 */
package com.mobile.pro.prokf.db.bean;

import com.garrotix.biz.service.bean.Agent;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 当前登录的客服（本机保存的 Agent）。SysConfig keeps one row per agentId and reads the first one
 * back at start.
 */
public class CMAgent extends DataSupport implements Serializable {
    /**
     * LitePal's row id, 0 until the row is saved; it is separate from agentId, which carries the
     * server id.
     */
    private long id;
    /**
     * createCMAgent fills this from Agent.getId(), and getAgent writes it back with Agent.setId.
     */
    private String agentId;
    private String userName;// 帐号
    private String agentName;// 昵称
    private String realName;// 真实姓名
    private String sex;
    /**
     * These are plain ints, so they start at 0 when not set, and 0 is what getAgent passes on.
     */
    private int age;
    private int countryId;
    private int provinceId;
    private int cityId;
    private String qq;
    private String email;
    private String phoneNumber;
    private String mobileNumber;// 绑定的手机号码
    /**
     * Copied in both directions just as it is, with no path joining.
     */
    private String headImg;// 头像相对路径
    private String headIcon;
    private String signature;// 个性签名
    private String publishPointId;// 话务发布点id
    private String isAgent;// "1"为客服
    /**
     * Kept as an int here, while FMAgent keeps a friend's state as the String onLine and parses
     * it.
     */
    private int agentState;// 在线状态
    private String onLineWords;// 在线欢迎语
    private String offLineWords;// 离线欢迎语
    /**
     * Only the caller sets this: createCMAgent does not fill it, and getAgent does not pass it
     * into the Agent.
     */
    private String loginPwd;
    /**
     * hostId and httpAdd are filled after createCMAgent, yet getAgent copies both, so an Agent
     * built before they are set carries nulls for them.
     */
    private String hostId;// 所在站点id
    private String httpAdd;// 所在站点地址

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPublishPointId() {
        return publishPointId;
    }

    public void setPublishPointId(String publishPointId) {
        this.publishPointId = publishPointId;
    }

    public String getIsAgent() {
        return isAgent;
    }

    public void setIsAgent(String isAgent) {
        this.isAgent = isAgent;
    }

    public int getAgentState() {
        return agentState;
    }

    public void setAgentState(int agentState) {
        this.agentState = agentState;
    }

    public String getOnLineWords() {
        return onLineWords;
    }

    public void setOnLineWords(String onLineWords) {
        this.onLineWords = onLineWords;
    }

    public String getOffLineWords() {
        return offLineWords;
    }

    public void setOffLineWords(String offLineWords) {
        this.offLineWords = offLineWords;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHttpAdd() {
        return httpAdd;
    }

    public void setHttpAdd(String httpAdd) {
        this.httpAdd = httpAdd;
    }

    /**
     * Copies the server Agent into a new, unsaved row; the server id becomes agentId. hostId,
     * httpAdd and loginPwd are not part of Agent and are left for the caller.
     */
    public static CMAgent createCMAgent(Agent agent) {
        // Starts from a fresh object on each call, so no earlier row's values carry over.
        CMAgent cmAgent = new CMAgent();
        // The server id goes into agentId rather than id, so the new object keeps id 0, the value
        // of an unsaved row.
        cmAgent.setAgentId(agent.getId());
        cmAgent.setUserName(agent.getUserName());
        cmAgent.setAgentName(agent.getAgentName());
        cmAgent.setRealName(agent.getRealName());
        cmAgent.setSex(agent.getSex());
        // Each value goes across as the getter returns it, with no defaults or trimming, so a null
        // email stays null.
        cmAgent.setAge(agent.getAge());
        cmAgent.setCountryId(agent.getCountryId());
        cmAgent.setProvinceId(agent.getProvinceId());
        cmAgent.setCityId(agent.getCityId());
        cmAgent.setQq(agent.getQq());
        cmAgent.setEmail(agent.getEmail());
        cmAgent.setPhoneNumber(agent.getPhoneNumber());
        cmAgent.setMobileNumber(agent.getMobileNumber());
        cmAgent.setHeadImg(agent.getHeadImg());
        cmAgent.setHeadIcon(agent.getHeadIcon());
        cmAgent.setSignature(agent.getSignature());
        cmAgent.setPublishPointId(agent.getPublishPointId());
        cmAgent.setIsAgent(agent.getIsAgent());
        cmAgent.setAgentState(agent.getAgentState());
        cmAgent.setOnLineWords(agent.getOnLineWords());
        cmAgent.setOffLineWords(agent.getOffLineWords());
        // Nothing is written to the database here; the row exists only in memory until the caller
        // saves it.
        return cmAgent;
    }

    /**
     * Builds a new Agent on each call from this row; agentId becomes the Agent id.
     */
    public Agent getAgent() {
        // The Agent is new on each call, so changing it does not change this row.
        Agent agent = new Agent();
        // Round trip: createCMAgent(a).getAgent() matches a in every field copied here, while
        // hostId and httpAdd come back null unless they were set in between.
        agent.setId(this.agentId);
        agent.setUserName(this.userName);
        agent.setAgentName(this.agentName);
        agent.setRealName(this.realName);
        agent.setSex(this.sex);
        agent.setAge(this.age);
        agent.setCountryId(this.countryId);
        agent.setProvinceId(this.provinceId);
        agent.setCityId(this.cityId);
        agent.setQq(this.qq);
        agent.setEmail(this.email);
        agent.setPhoneNumber(this.phoneNumber);
        agent.setMobileNumber(this.mobileNumber);
        agent.setHeadImg(this.headImg);
        agent.setHeadIcon(this.headIcon);
        agent.setSignature(this.signature);
        agent.setPublishPointId(this.publishPointId);
        agent.setIsAgent(this.isAgent);
        agent.setAgentState(this.agentState);
        agent.setOnLineWords(this.onLineWords);
        agent.setOffLineWords(this.offLineWords);
        // hostId and httpAdd are the only values that reach the Agent from this row alone.
        agent.setHostId(this.hostId);
        agent.setHttpAdd(this.httpAdd);
        return agent;
    }
}
