/*
 * Describes one RTMP server a client can be dispatched to: address, RTMP and HTTP ports,
 * application name, connection limits, password, enabled state and host name. An instance can
 * travel three ways: Java serialization, an Android Parcel through writeToParcel and CREATOR, or
 * conversion to an MRtmpHost through getMRtmpHost. The parcel writer and reader must handle the
 * same fields in the same order, because a Parcel carries no field names.
 */
package com.garrotix.biz.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.pro.prokf.db.bean.MRtmpHost;

import java.io.Serializable;

/**
 * RTMP调度对象
 * 
 */
public class RtmpHost implements Parcelable,Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is recompiled, as long as
     * the fields remain compatible.
     */
    private static final long serialVersionUID = -5809198701177512071L;

	/**
	 * The only field with no default, so it stays null until it is set or read from a parcel.
	 */
	private String id;
	// IP地址
	private String ipAddress = "";
	// RTMP端口
	private int port = 0;
	// 应用名称
	private String appName = "";
	// 流的最大连接数
	private int maxConnectSize = 0;
	// 流的在线连接数
	private int onLineCount = 0;
	// 流的连接密码
	private String rtmpPassword = "";
	//服务器调度状态 1可用
	private String enable="1";
	
	/**
	 * Reads httpPort, which is declared below and defaults to 80 when never set.
	 */
	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	// http端口
	private int httpPort = 80;
	//服务器名称
	private String hostName="";

	
	/**
	 * @return the enable
	 */
	public String getEnable() {
		// Holds "1" by default; the value is stored and copied as a plain string, with no check on
		// other values.
		return enable;
	}

	/**
	 * @param enable the enable to set
	 */
	public void setEnable(String enable) {
		this.enable = enable;
	}

	/**
	 * @return the rtmpPassword
	 */
	public String getRtmpPassword() {
		return rtmpPassword;
	}

	/**
	 * @param rtmpPassword the rtmpPassword to set
	 */
	public void setRtmpPassword(String rtmpPassword) {
		this.rtmpPassword = rtmpPassword;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setOnLineCount(int onLineCount) {
		this.onLineCount = onLineCount;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Creates a new MRtmpHost on each call and copies all ten fields into it, mapping id to
	 * rtmpHostId.
	 */
	public MRtmpHost getMRtmpHost(){
		MRtmpHost rtmpHost=new MRtmpHost();
		rtmpHost.setRtmpHostId(this.id);
		rtmpHost.setAppName(this.appName);
		rtmpHost.setEnable(this.enable);
		rtmpHost.setHostName(this.hostName);
		rtmpHost.setHttpPort(this.httpPort);
		rtmpHost.setIpAddress(this.ipAddress);
		rtmpHost.setMaxConnectSize(this.maxConnectSize);
		rtmpHost.setOnLineCount(this.onLineCount);
		rtmpHost.setPort(this.port);
		rtmpHost.setRtmpPassword(this.rtmpPassword);
		return rtmpHost;
	}
	
	/**
	 * Writes ten values in a fixed order: string, string, int, string, int, int, string, string,
	 * int, string. createFromParcel reads them back in exactly this order, so adding, removing or
	 * reordering a field in one place but not the other shifts every later value. The flags
	 * argument is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.id);
		dest.writeString(this.ipAddress);
		dest.writeInt(this.port);
		dest.writeString(this.appName);
		dest.writeInt(this.maxConnectSize);
		dest.writeInt(this.onLineCount);
		dest.writeString(this.rtmpPassword);
		dest.writeString(this.enable);
		dest.writeInt(this.httpPort);
		dest.writeString(this.hostName);
	}

	/**
	 * Android needs this field to rebuild RtmpHost objects from a Parcel; it must stay public,
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<RtmpHost> CREATOR = new Creator<RtmpHost>() {
		
		@Override
		public RtmpHost[] newArray(int size) {
			return new RtmpHost[size];
		}
		
		@Override
		public RtmpHost createFromParcel(Parcel source) {
			// Starts from the field defaults, then overwrites each field with the value read at
			// the matching position.
			RtmpHost rtmpHost = new RtmpHost();
			rtmpHost.setId(source.readString());
			rtmpHost.setIpAddress(source.readString());
			rtmpHost.setPort(source.readInt());
			rtmpHost.setAppName(source.readString());
			rtmpHost.setMaxConnectSize(source.readInt());
			rtmpHost.setOnLineCount(source.readInt());
			rtmpHost.setRtmpPassword(source.readString());
			rtmpHost.setEnable(source.readString());
			rtmpHost.setHttpPort(source.readInt());
			rtmpHost.setHostName(source.readString());
			return rtmpHost;
		}
	};
	

	@Override
	public int describeContents() {
		// Zero because the parcel holds no file descriptors.
		return 0;
	}

}
