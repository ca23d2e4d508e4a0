/*
 * Stores application configuration as a local LitePal row: main site and local web addresses, the
 * fms address and port, a P2P switch with two ports, and an SMS length limit and signature, tagged
 * with an ownerAgentId. It is also Serializable and declares a fixed serialVersionUID. Every
 * accessor reads or writes one field with no checks.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class MAppConfig extends DataSupport implements Serializable {

    /**
     * Unlike most of these beans, whose key is a long, this key is an int.
     */
    private int id;
    private String appConfigId;
    private String mainSiteAdd; // 总站地址
    private String localWebAddress;
    private String fmsAddress;
    /**
     * Port fields are plain ints with no range check; left unset they hold 0.
     */
    private int fmsPort;
    private boolean useP2P; // 默认不启用P2P
    private int p2pFirstPort;
    private int p2pSecondPort;
    /**
     * Starts at 0 until set; this class neither enforces the limit nor gives 0 a special meaning.
     */
    private int smsLength; // 短信字数限制
    private String smsSign; // 短信签名
    private String ownerAgentId;

    public String getOwnerAgentId() {
        return ownerAgentId;
    }

    public void setOwnerAgentId(String ownerAgentId) {
        this.ownerAgentId = ownerAgentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppConfigId() {
        return appConfigId;
    }

    public void setAppConfigId(String appConfigId) {
        this.appConfigId = appConfigId;
    }

    public String getMainSiteAdd() {
        return mainSiteAdd;
    }

    public void setMainSiteAdd(String mainSiteAdd) {
        this.mainSiteAdd = mainSiteAdd;
    }

    /**
     * A fixed stream version id; without it, Java serialization computes one from the class
     * structure, so adding or removing members would make earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -1812704586170365554L;

    public String getLocalWebAddress() {
        return localWebAddress;
    }

    public void setLocalWebAddress(String localWebAddress) {
        this.localWebAddress = localWebAddress;
    }

    public boolean isUseP2P() {
        return useP2P;
    }

    /**
     * Only stores the flag; the two P2P ports keep their values whether it is true or false.
     */
    public void setUseP2P(boolean useP2P) {
        this.useP2P = useP2P;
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

}
