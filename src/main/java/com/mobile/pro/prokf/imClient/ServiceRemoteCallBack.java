/*
 * Receives callbacks from the IM service through the IMRemoteCallBack binder stub and turns each
 * one into changes on shared caches or a Message for the UI. Session callbacks look up the
 * ChatClient by id in MessageManager and branch on its message-item type string. They then cast
 * the stored item to the matching bean and either set its online flag or replace the item, before
 * posting MESSAGE_FRESH_MESSAGE with obj "1" to the main activity. Connection callbacks store the
 * state in SysConfig.netonlineState before posting NET_ONLINE_STATUS. Send results and incoming
 * messages travel as Bundles, and contact presence changes only edit the beans held by
 * ContactManager.
 */
package com.mobile.pro.prokf.imClient;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.Constant;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.NewMsg;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.mana.OnlineInfo;
import com.mobile.pro.prokf.service.IMRemoteCallBack;
import com.garrotix.biz.service.bean.Agent;

import java.util.List;

/**
 * 接口返回回调包装
 */
public class ServiceRemoteCallBack extends IMRemoteCallBack.Stub {


    /**
     * 检测网络连接状态
     *
     * @param msg
     */
    @Override
    public void onCheckRtmpConnectCompleted(boolean msg) {
        //发送消息通知MainActivity网上返回对象
        Message message = Message.obtain();
        // The boolean result is boxed into obj unchanged, so the main activity's handler gets a
        // Boolean under CHECKCONNECT_COMPLETE; nothing is cached here.
        message.what = Constant.CHECKCONNECT_COMPLETE;
        message.obj = msg;
        XtApplication.sendMainActivityMessage(message);
    }

    /**
     * Only a session already known to MessageManager whose type tag is "customer" receives the new
     * CustomerItem; an unknown client id or any other type is ignored and no refresh is posted.
     * The tag is compared with equalsIgnoreCase, so it must be non-null.
     */
    @Override
    public void onCustomerServiceInfoEvent(CustomerItem info) throws RemoteException {
        // 通知MainActivity更新会话客户信息
        ChatClient cc = MessageManager.getChatClient(info.getClientId());
        if (cc != null) {
            if (cc.getMessageItemType().equalsIgnoreCase("customer")) {
                cc.setMessageItem(info);

                // 发送消息通知MainActivity更新界面
                Message message = Message.obtain();
                message.what = Constant.MESSAGE_FRESH_MESSAGE;
                message.obj = "1";
                XtApplication.sendMainActivityMessage(message);
            }
        }
    }

    /**
     * 用户掉线通知
     *
     * @param clientId
     */
    @Override
    public void clientDisconnect(String clientId) throws RemoteException {
        // Each branch casts the stored item to the bean its type tag implies, so tag and item
        // class must agree or the cast throws ClassCastException. Customers take the integer 0,
        // while the other three types take the string "0".
        ChatClient cc = MessageManager.getChatClient(clientId);
        //通知客户端该用户掉线
        if (cc != null) {
            if (cc.getMessageItemType().equalsIgnoreCase("customer")) {
                CustomerItem ci = (CustomerItem) cc.getMessageItem();
                ci.setOnLine(0);
            } else if (cc.getMessageItemType().equalsIgnoreCase("interim")) {
                Agent ci = (Agent) cc.getMessageItem();
                ci.setOnLine("0");
            } else if (cc.getMessageItemType().equalsIgnoreCase("agent")) {
                WMAgent ci = (WMAgent) cc.getMessageItem();
                ci.setOnLine("0");
            } else if (cc.getMessageItemType().equalsIgnoreCase("friend")) {
                FMAgent ci = (FMAgent) cc.getMessageItem();
                ci.setOnLine("0");
            }

            // 发送消息通知MainActivity更新界面
            Message message = Message.obtain();
            // The refresh goes out whenever the session exists, even when its tag matches none of
            // the four branches and no flag changed.
            message.what = Constant.MESSAGE_FRESH_MESSAGE;
            message.obj = "1";
            XtApplication.sendMainActivityMessage(message);
        }
    }


    @Override
    public void clientInitOnline(List<OnlineInfo> info) throws RemoteException {
        // Ids without a session are skipped, customer sessions are left untouched, and interim,
        // agent and friend items get the string "0". The single refresh after the loop is posted
        // even for an empty list.
        for (OnlineInfo item : info) {
            ChatClient cc = MessageManager.getChatClient(item.getId());
            if (cc != null) {
                if (cc.getMessageItemType().equalsIgnoreCase("interim")) {
                    Agent ci = (Agent) cc.getMessageItem();
                    ci.setOnLine("0");
                } else if (cc.getMessageItemType().equalsIgnoreCase("agent")) {
                    WMAgent ci = (WMAgent) cc.getMessageItem();
                    ci.setOnLine("0");
                } else if (cc.getMessageItemType().equalsIgnoreCase("friend")) {
                    FMAgent ci = (FMAgent) cc.getMessageItem();
                    ci.setOnLine("0");
                }
            }
        }

        // 发送消息通知MainActivity更新界面
        Message message = Message.obtain();
        message.what = Constant.MESSAGE_FRESH_MESSAGE;
        message.obj = "1";
        XtApplication.sendMainActivityMessage(message);
    }


    /**
     * 上线或掉线通知客户端
     *
     * @param info
     */
    @Override
    public void clientOnline(List<OnlineInfo> info) throws RemoteException {
        // 通知客户端该用户上线
        for (OnlineInfo item : info) {
            // The handling mirrors clientInitOnline, but each matched non-customer session gets "1",
            // and one refresh follows the loop.
            ChatClient cc = MessageManager.getChatClient(item.getId());
            if (cc != null) {
                if (cc.getMessageItemType().equalsIgnoreCase("interim")) {
                    Agent ci = (Agent) cc.getMessageItem();
                    ci.setOnLine("1");
                } else if (cc.getMessageItemType().equalsIgnoreCase("agent")) {
                    WMAgent ci = (WMAgent) cc.getMessageItem();
                    ci.setOnLine("1");
                } else if (cc.getMessageItemType().equalsIgnoreCase("friend")) {
                    FMAgent ci = (FMAgent) cc.getMessageItem();
                    ci.setOnLine("1");
                }
            }
        }

        // 发送消息通知MainActivity更新界面
        Message message = Message.obtain();
        message.what = Constant.MESSAGE_FRESH_MESSAGE;
        message.obj = "1";
        // The refresh is sent once per call, not once per entry, so a list of five ids causes one
        // MESSAGE_FRESH_MESSAGE.
        XtApplication.sendMainActivityMessage(message);
    }

    /**
     * 上线或掉线通知客服
     *
     * @param customerItem
     */
    @Override
    public void customerOnline(CustomerItem customerItem) throws RemoteException {
        //设置客服为当前客服
        customerItem.setServiceAgentId(SysConfig.curAgentId);
        // The service agent id is always overwritten with the current agent's id, but the name is
        // set only when SysConfig.curAgent is loaded; otherwise the item keeps the name it arrived
        // with.
        if (SysConfig.curAgent != null) {
            customerItem.setServiceAgentName(SysConfig.curAgent.getAgentName());
        }

        //通知客户端该用户上线
        ChatClient cc = MessageManager.getChatClient(customerItem.getClientId());
        if (cc != null) {
            cc.setMessageItem(customerItem);

            // Reorders the session through MessageManager after its item is replaced and before
            // the refresh is posted.
            MessageManager.changeChatClientIndex(cc);

            // 发送消息通知MainActivity更新界面
            Message message = Message.obtain();
            message.what = Constant.MESSAGE_FRESH_MESSAGE;
            message.obj = "1";
            XtApplication.sendMainActivityMessage(message);
        } else {
            //允许未接入的会话放入列表
            if (SysConfig.showSiteVisitor) {
                // Reached only when showSiteVisitor is set; otherwise a customer with no session
                // is dropped without a refresh. The new session is tagged "customer" so later
                // callbacks take the customer branches, and it is added before being reordered.
                ChatClient chatClient = new ChatClient();
                chatClient.setClientId(customerItem.getClientId());
                chatClient.setMessageItem(customerItem);
                chatClient.setMessageItemType("customer");
                MessageManager.addChatClient(chatClient);

                MessageManager.changeChatClientIndex(chatClient);

                // 发送消息通知MainActivity更新界面
                Message message = Message.obtain();
                message.what = Constant.MESSAGE_FRESH_MESSAGE;
                message.obj = "1";
                XtApplication.sendMainActivityMessage(message);

            }
        }
    }

    /**
     * 连接状态回调
     *
     * @param msg
     */
    @Override
    public void onConnectStatus(int msg) throws RemoteException {
        // The state is stored even when no main activity exists, so SysConfig.netonlineState stays
        // current for later readers; the message carries the code as a String, e.g. 1 becomes "1".
        SysConfig.netonlineState = msg;
        Message message = Message.obtain();
        message.what = Constant.NET_ONLINE_STATUS;
        message.obj = String.valueOf(msg);
        if (XtApplication.mainActivity != null) {
            XtApplication.sendMainActivityMessage(message);
        }
    }

    /**
     * 强制退出，被踢线
     *
     * @throws RemoteException
     */
    @Override
    public void forceExit() throws RemoteException {
        // Takes the same path as onConnectStatus(2): both the stored state and the
        // NET_ONLINE_STATUS message carry 2.
        SysConfig.netonlineState = 2;
        Message message = Message.obtain();
        message.what = Constant.NET_ONLINE_STATUS;
        message.obj = "2";
        if (XtApplication.mainActivity != null) {
            XtApplication.sendMainActivityMessage(message);
        }
    }

    /**
     * 会话申请状态回调
     *
     * @param agentId
     * @param messageId
     */
    @Override
    public void onAcceptScreenMsg(String agentId, String messageId) {
        // Goes to the current activity, not the main one, under the same MESSAGE_SEND_WHAT code as
        // onMsgSendResult. Both carry message_id, but this one adds the sender id instead of a
        // success flag.
        Message message = Message.obtain();
        message.what = Constant.MESSAGE_SEND_WHAT;
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        bundle.putString("message_screenmsg_senderid", agentId);
        message.setData(bundle);
        XtApplication.sendCurActivityMessage(message);
    }

    /**
     * 用户上下线回调
     *
     * @param agentId
     * @param onlineState
     * @throws RemoteException
     */
    @Override
    public void onUserOnlineStateChange(String agentId, int onlineState) throws RemoteException {
        // findContact searches friends before workers, so an id present in both lists updates the
        // FMAgent. Unknown ids return early, no refresh is posted here, and the state is stored as
        // a String, e.g. 0 becomes "0".
        Object user = ContactManager.findContact(agentId);
        if (user == null) {
            return;
        }

        if (user instanceof WMAgent) {
            WMAgent workerAgent = (WMAgent) user;
            workerAgent.setOnLine(String.valueOf(onlineState));
        } else if (user instanceof FMAgent) {
            FMAgent friendAgent = (FMAgent) user;
            friendAgent.setOnLine(String.valueOf(onlineState));
        }
    }

    /**
     * 消息接收回调
     */
    @Override
    public void newMsg(NewMsg msg) throws RemoteException {
        // The NewMsg bean travels whole in the Bundle through putSerializable, so NewMsg must stay
        // Serializable; the main activity reads it under message_newmsg_bean.
        Message message = Message.obtain();
        message.what = Constant.MESSAGE_NEW_WHAT;
        Bundle bundle = new Bundle();
        bundle.putSerializable("message_newmsg_bean", msg);
        message.setData(bundle);
        XtApplication.sendMainActivityMessage(message);
    }

    /**
     * 消息发送回调
     *
     * @param agentId
     * @param messageId
     * @param result
     * @throws RemoteException
     */
    @Override
    public void onMsgSendResult(String agentId, String messageId, boolean result) throws RemoteException {
        // Logs the id and result under tag mmm, then posts message_id and message_is_success to
        // the current activity.
        Log.d("mmm", messageId + "==" + result);
        Message message = Message.obtain();
        message.what = Constant.MESSAGE_SEND_WHAT;
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        bundle.putBoolean("message_is_success", result);
        message.setData(bundle);
        XtApplication.sendCurActivityMessage(message);
    }
}
