/*
 * Bundles a host's site, stream host, configuration and live connection. The connection is
 * transient, so Java serialization skips it and a deserialized copy has it null.
 */
package com.mobile.pro.prokf.bean;

import com.quanoria.uv.client.INetConnection;
import com.garrotix.biz.service.bean.AppConfig;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.biz.service.bean.RtmpHost;

import java.io.Serializable;

public class HostInfo implements Serializable {
    public AppSite appSite;
    public RtmpHost rtmpHost = null;
    public AppConfig appConfig = null;
    public transient INetConnection connection = null;

    private static final long serialVersionUID = -7926101177710589180L;

    public HostInfo(){}

    public void msgAccept(Object msg){
    }

    public void forceExit(){
    }
}
