/*
 * Thin helpers for friend requests: one hands the accept reply to an AcceptAddFriendMsg and sends
 * it, and the other deletes stored NewFriendMsg rows.
 */
package com.mobile.pro.prokf.mana;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import org.litepal.crud.DataSupport;

public class FriendManager {

    public static void sendAcceptAddFriendMsg(FMAgent curAgent, String agentId, String friendId,String requestId,
                                              ICallRemoteJavaResponder responder) {
        AcceptAddFriendMsg acceptAddFriendMsg = new AcceptAddFriendMsg(curAgent, agentId, friendId,requestId, responder);
        acceptAddFriendMsg.sendMsg();
    }

    public static void deleteNewFriendMsg(String senderId) {
        // Removes only the rows that senderId sent to the current agent; SysConfig.curAgent must
        // be set.
        DataSupport.deleteAll(NewFriendMsg.class, "accepterId=? and senderId=?",
                SysConfig.curAgent.getAgentId(), senderId);
    }

}
