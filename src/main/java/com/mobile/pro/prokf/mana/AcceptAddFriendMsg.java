/*
 * Builds the two directed friend records for accepting a friend request, saves them through one
 * remote call, and then notifies the other side. sendMsg fills localaf with the current agent as
 * owner and the given FMAgent as friend, and fills agent2 as the mirror record with the roles
 * swapped. It then calls saveFriendAgentAndRemote on friendAgentManager with both records. When a
 * result arrives, an add-friend message with flag 1 goes out through ServiceClient, and the
 * caller's responder learns the outcome through onResult or onStatus.
 */
package com.mobile.pro.prokf.mana;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.Date;

/**
 * 通知对方，添加好友成功
 */
public class AcceptAddFriendMsg {

    /**
     * The friend being accepted; it supplies the friend fields of localaf, the owner id of agent2
     * and the target of the notification.
     */
    private FMAgent agent = null;

    /**
     * Set only by sendMsg and read in the remote callback, where it is handed to the responder on
     * success.
     */
    private FriendAgent localaf;

    //添加的好友的组织ID
    private String friendGroupId;

    //添加成功回调
    private ICallRemoteJavaResponder responder;

    //好友备注名
    private String noteName = null;

    /**
     * 验证信息
     */
    private String requestMsg;

    /**
     * Only stores the arguments; nothing is built or sent until sendMsg is called.
     */
    public AcceptAddFriendMsg(final FMAgent agent, final String friendGroupId, String noteName, String requestMsg, ICallRemoteJavaResponder responder) {
        this.agent = agent;
        this.friendGroupId = friendGroupId;
        this.responder = responder;
        this.requestMsg = requestMsg;
        this.noteName = noteName;
    }

    public void sendMsg() {
        localaf = new FriendAgent();
        // SysConfig.curAgent must be loaded before sendMsg, since both records read from it.
        localaf.setAgentId(SysConfig.curAgent.getAgentId());
        localaf.setCreateTime(new Date());
        localaf.setFriendAgentId(agent.getAgentId());
        localaf.setFriendUserName(agent.getUserName());
        localaf.setPublishPointId(agent.getPublishPointId());
        localaf.setFriendAgentName(agent.getAgentName());
        localaf.setSignature(agent.getSignature());
        // A null group id leaves the group unset, and noteName below is skipped the same way when
        // null or empty.
        if (friendGroupId != null) {
            localaf.setFriendGroupId(friendGroupId);
        }
        localaf.setHeadIcon(agent.getHeadIcon());
        localaf.setHeadImg(agent.getHeadImg());
        localaf.setHostId(agent.getHostId());
        localaf.setIsAgent(agent.getIsAgent());
        localaf.setServerAddress(agent.getHttpAdd());

        if (noteName != null && !noteName.equalsIgnoreCase("")) {
            localaf.setNoteName(noteName);
        }

        // Mirror record owned by the friend and pointing at the current agent; its update time is
        // the same Date object as its creation time.
        FriendAgent agent2 = new FriendAgent();
        agent2.setAgentId(agent.getAgentId());
        agent2.setCreateTime(new Date());
        agent2.setUpdateTime(agent2.getCreateTime());
        agent2.setFriendAgentId(SysConfig.curAgent.getAgentId());
        agent2.setFriendUserName(SysConfig.curAgent.getUserName());
        agent2.setSignature(SysConfig.curAgent.getSignature());
        agent2.setPublishPointId(SysConfig.curAgent.getPublishPointId());
        agent2.setFriendAgentName(SysConfig.curAgent.getAgentName());
        agent2.setHeadIcon(SysConfig.curAgent.getHeadIcon());
        agent2.setHeadImg(SysConfig.curAgent.getHeadImg());
        agent2.setHostId(SysConfig.curAgent.getHostId());
        agent2.setIsAgent(SysConfig.curAgent.getIsAgent());

        JavaRemoteUtils.getUserServer().callRemoteMethod("friendAgentManager", "saveFriendAgentAndRemote", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                //通知对方
                if (ServiceClient.serviceClient.sendAddFriendMsg(agent.getAgentId(), 1, requestMsg, agent.getHostId(), agent.getPublishPointId())) {
                    // The responder gets localaf only when sendAddFriendMsg returns true; on false
                    // it gets the remote result through onStatus instead.
                    responder.onResult(localaf);
                } else {
                    responder.onStatus(obj);
                }
            }

            @Override
            public void onStatus(Object statusCode) {
                // A status from the remote call hands the FMAgent, not the status code, to the
                // caller's onStatus.
                responder.onStatus(agent);
            }
        }, new Object[]{localaf, agent2});

    }
}
