/*
 * Stores one rtmp host as a local LitePal row: id, IP address, port, HTTP port, app name,
 * password, enable flag, host name, connection limit and online count, tagged with an
 * ownerAgentId. Unlike the other beans here it does not implement Serializable, so it cannot go
 * where Java serialization is required. Every accessor reads or writes one field with no
 * validation.
 */
package com.mobile.pro.prokf.db.bean;

import org.litepal.crud.DataSupport;

public class MRtmpHost extends DataSupport {

    /**
     * Local row key that LitePal maps from the field named id; rtmpHostId is the separate
     * identifier of the host.
     */
    private long id;
    private String rtmpHostId;
    /**
     * httpPort starts at 80, while port has no initializer and starts at 0; they are separate
     * fields, so setting one never changes the other.
     */
    private int httpPort = 80;
    /**
     * A String rather than a boolean, so callers compare its text value.
     */
    private String enable;
    private String rtmpPassword;
    private String ipAddress;
    private int port;
    private String appName;
    /**
     * maxConnectSize and onLineCount are independent values, and this class never compares them.
     */
    private int maxConnectSize;
    private int onLineCount;
    private String hostName;
    private String ownerAgentId;

    public String getOwnerAgentId() {
        return ownerAgentId;
    }

    public void setOwnerAgentId(String ownerAgentId) {
        this.ownerAgentId = ownerAgentId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRtmpHostId() {
        return rtmpHostId;
    }

    public void setRtmpHostId(String rtmpHostId) {
        this.rtmpHostId = rtmpHostId;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getRtmpPassword() {
        return rtmpPassword;
    }

    public void setRtmpPassword(String rtmpPassword) {
        this.rtmpPassword = rtmpPassword;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getMaxConnectSize() {
        return maxConnectSize;
    }

    public void setMaxConnectSize(int maxConnectSize) {
        this.maxConnectSize = maxConnectSize;
    }

    public int getOnLineCount() {
        return onLineCount;
    }

    /**
     * Stores any int, including a negative one or one above maxConnectSize.
     */
    public void setOnLineCount(int onLineCount) {
        this.onLineCount = onLineCount;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

}
