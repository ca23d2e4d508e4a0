package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.service.IMRemoteCallBack;

// 消息服务接口
interface IXtIMService {
    void registerCallback(IMRemoteCallBack callback);
    void loadChatNoteMsgs();
    void openConnect(String userName);
    void openConnectForce(String userName);
    void checkRtmpConnect();
    void closeConnect();
    void stopService(boolean restart);
    int getConnectStatus();
    void notifmsg(String msg, String extra);
    void resetNotify();
    void addCustomerItem(in CustomerItem customerItem);
    void delCustomerItem(String customerItemId);
    CustomerItem findCustomerItem(String customerItemId);
    CustomerItem createCustomerItem(in ChatRecord chatRecord, int contactType);
    CustomerItem createCustomerItemByAgentMsg(in ChatRecord chatRecord, int contactType);
    boolean sendMsg(in ChatRecord chatRecord, in AcceptUserInfo userInfo);
    boolean sendNotifyMsg(in NotifiyMsg msg);
    boolean sendGroupMsg(in ChatRecord chatRecord, String groupId, String chatMsg);
    void sendFriendConnectRequest(in AcceptUserInfo userInfo);
    void enterNewChatGroupInfo(String chatGroupId, String chatGroupName);
    void sendExitChatGroup(String memberId, String chatGroupId, String publishPointId, String memberName, String hostId);
    void sendKickChatGroup(String memberId, String chatGroupId, String memberName);
    void sendDelChatGroupMsg(String chatGroupId, String msgId, String hostId);
    void setOnlineState(int onlineState);
    void reloadConfig(String userName);
    void saveMsgAlertOption(boolean msgSound, boolean vibration, boolean showSiteVisitor, boolean siteVisitOnlineAlert, int sitiVisitTimeOutAlert, int sitiVisitCountOutAlert);
}
