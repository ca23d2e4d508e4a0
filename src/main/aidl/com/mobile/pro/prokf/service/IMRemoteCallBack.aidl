package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.mana.OnlineInfo;
import com.mobile.pro.prokf.db.bean.NewMsg;

// 消息服务回调客户端
interface IMRemoteCallBack {
    void onCheckRtmpConnectCompleted(boolean msg);
    void onCustomerServiceInfoEvent(in CustomerItem info);
    void clientDisconnect(String clientId);
    void clientInitOnline(in List<OnlineInfo> info);
    void clientOnline(in List<OnlineInfo> info);
    void customerOnline(in CustomerItem customerItem);
    void onConnectStatus(int msg);
    void forceExit();
    void onAcceptScreenMsg(String agentId, String messageId);
    void onUserOnlineStateChange(String agentId, int onlineState);
    void newMsg(in NewMsg msg);
    void onMsgSendResult(String agentId, String messageId, boolean result);
}
