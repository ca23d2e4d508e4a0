package com.mobile.pro.prokf.utils;

import android.text.TextUtils;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.AppSite;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;
import com.mobile.pro.prokf.SysConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 商城（店铺网页）授权。The main server issues a one-time mall code for the current session
 * (publishPointManger.createMalltoken, sent with SysConfig.sysToken); the shop page at
 * SysConfig.hostadd exchanges it through "/preauth". All callbacks run on the remote call thread.
 */
public class OpenShopManager {

    /**
     * 获取授权地址的结果
     */
    public interface OpenCallback {
        void error();

        /**
         * @param url  带授权码的商城地址
         * @param code 授权码
         */
        void success(String url, String code);
    }

    /**
     * 临时会话对象（Agent）的结果
     */
    public interface TemChatCallBack {
        void onSuccess(Object agent);

        void onError();
    }

    /**
     * Asks the main server whether the saved session is still accepted: it is when a mall code
     * can be issued for it. onResult gets Boolean.TRUE or Boolean.FALSE; onStatus gets the call
     * error when the server cannot be reached.
     */
    public static void tokenEnable(final ICallRemoteJavaResponder callback) {
        JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();
        if (mainServer == null || SysConfig.curAgent == null) {
            callback.onResult(false);
            return;
        }
        mainServer.callRemoteMethod("publishPointManger", "createMalltoken", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                callback.onResult(!TextUtils.isEmpty(getCode(result)));
            }

            @Override
            public void onStatus(Object status) {
                callback.onStatus(status);
            }
        }, new Object[]{SysConfig.curAgent.getAgentId()});
    }

    /**
     * Gets a new mall code and builds the shop address "hostadd/preauth?code=...", with
     * "&redirect=" and the path when a path is given ("" opens the shop's home page).
     */
    public static void loadAddress(final String path, final OpenCallback callback) {
        JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();
        if (mainServer == null || SysConfig.curAgent == null) {
            callback.error();
            return;
        }
        mainServer.callRemoteMethod("publishPointManger", "createMalltoken", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                String code = getCode(result);
                if (TextUtils.isEmpty(code)) {
                    callback.error();
                    return;
                }
                String url = SysConfig.hostadd + "/preauth?code=" + code;
                if (!TextUtils.isEmpty(path)) {
                    try {
                        url += "&redirect=" + URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                callback.success(url, code);
            }

            @Override
            public void onStatus(Object status) {
                callback.error();
            }
        }, new Object[]{SysConfig.curAgent.getAgentId()});
    }

    /**
     * Loads the agent to chat with from the web page's acceptorAgentId: its site
     * (publishPointManger.getAppSiteByAgentId), then the agent (publishPointManger.getAgent),
     * whose httpAdd and hostId are set from that site.
     */
    public static void getTemChatAgent(final String agentId, final TemChatCallBack callBack) {
        final JavaRemoteCallClient mainServer = JavaRemoteUtils.getMainServer();
        if (mainServer == null) {
            callBack.onError();
            return;
        }
        mainServer.callRemoteMethod("publishPointManger", "getAppSiteByAgentId", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object result) {
                if (!(result instanceof AppSite)) {
                    callBack.onError();
                    return;
                }
                final AppSite appSite = (AppSite) result;
                mainServer.callRemoteMethod("publishPointManger", "getAgent", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        Object agent = result instanceof Map ? ((Map) result).get("agent") : null;
                        if (!(agent instanceof Agent)) {
                            callBack.onError();
                            return;
                        }
                        ((Agent) agent).setHttpAdd(appSite.getDomainAddress());
                        ((Agent) agent).setHostId(appSite.getId());
                        callBack.onSuccess(agent);
                    }

                    @Override
                    public void onStatus(Object status) {
                        callBack.onError();
                    }
                }, new Object[]{agentId});
            }

            @Override
            public void onStatus(Object status) {
                callBack.onError();
            }
        }, new Object[]{agentId});
    }

    /**
     * The "data" entry of the createMalltoken answer, or null.
     */
    private static String getCode(Object result) {
        if (!(result instanceof Map))
            return null;
        Object data = ((Map) result).get("data");
        return data == null ? null : data.toString();
    }
}
