/*
 * Asks a remote object, chosen by remoteKey, for the place that matches a code by calling
 * getAgentPlace on agentService, and relays the replies to the caller's responder.
 */
package com.mobile.pro.prokf.utils;

import com.garrotix.rpc.ICallRemoteJavaResponder;

/**
 * 获取区域信息的工具类
 */
public class AreaUtil {

    /**
     * 加载所在地区
     *
     * @param remoteKey remoteKey
     * @param code      code
     * @param responder responder
     */
    public static void loadPlace(String remoteKey, String code,
                                 final ICallRemoteJavaResponder responder) {
        // The code is sent as the only argument, and the inner responder forwards status and
        // result unchanged, so the caller sees exactly what the remote call reports.
        JavaRemoteUtils.getFriendRemoteObject(remoteKey)
                .callRemoteMethod("agentService", "getAgentPlace",
                new ICallRemoteJavaResponder() {

                    @Override
                    public void onStatus(Object status) {
                        responder.onStatus(status);
                    }

                    @Override
                    public void onResult(Object result) {
                        responder.onResult(result);
                    }

                }, new Object[]{code});
    }

}
