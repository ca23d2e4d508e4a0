/*
 * Bundles what one remote call needs: method name, argument array, address, service name, a call
 * type and two callback references. It only stores values, and setParams keeps the caller's array
 * itself, so later changes to that array show through getParams.
 */
package com.mobile.pro.prokf.service;

import com.quanoria.uv.Responder;
import com.garrotix.rpc.ICallRemoteJavaResponder;

public class CallInfo {
    /**
     * Independent of responder below; setting one does not set or clear the other.
     */
    private ICallRemoteJavaResponder iCallRemoteJavaResponder;
    private String remoteMethod;
    private Object[] params;
    private String remoteAdd;
    private String serviceName;
    private Responder responder;//回调接口
    /**
     * Stays 0 unless setCallType is called; the class puts no limits on its value.
     */
    private int callType = 0;

    public Responder getResponder() {
        return responder;
    }

    public void setResponder(Responder responder) {
        this.responder = responder;
    }

    public String getRemoteMethod() {
        return remoteMethod;
    }

    public void setRemoteMethod(String remoteMethod) {
        this.remoteMethod = remoteMethod;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public String getRemoteAdd() {
        return remoteAdd;
    }

    public void setRemoteAdd(String remoteAdd) {
        this.remoteAdd = remoteAdd;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public ICallRemoteJavaResponder getiCallRemoteJavaResponder() {
        return iCallRemoteJavaResponder;
    }

    public void setiCallRemoteJavaResponder(ICallRemoteJavaResponder iCallRemoteJavaResponder) {
        this.iCallRemoteJavaResponder = iCallRemoteJavaResponder;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }
}
