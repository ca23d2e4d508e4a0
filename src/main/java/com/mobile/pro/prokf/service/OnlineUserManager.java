/*
 * Holds a process-wide, in-memory list of online users and reads chat groups and friend agents
 * from the LitePal database, reshaping them into maps. Users are matched by id ignoring case, and
 * adding skips an id already present, so the list holds at most one entry per id. The methods that
 * change the list lock on the class, while getOnlineList hands out the list itself.
 * createFriendMap groups the stored friend agents by host id and reports how many distinct hosts
 * it found.
 */
package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.mana.OnlineInfo;
import com.garrotix.red5Application.FriendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class OnlineUserManager {
    /**
     * Entries stay unique by id, ignoring case, because addOnlineUser checks before adding;
     * clearOnlineUserList empties the list.
     */
    private static List<OnlineInfo> onlineUserList = new ArrayList<>();

    public static List<OnlineInfo> getOnlineList(){
        return onlineUserList;
    }
    public synchronized static void addOnlineUser(OnlineInfo onlineInfo){
        boolean find = false;
        for(OnlineInfo tmpOnlineInfo:onlineUserList){
            if(tmpOnlineInfo.getId().equalsIgnoreCase(onlineInfo.getId())){
                find = true;
                break;
            }
        }
        if(!find){
            onlineUserList.add(onlineInfo);
        }
    }
    public synchronized static void delOnlineUser(String onlineInfoId){
        for(OnlineInfo tmpOnlineInfo:onlineUserList){
            // The loop breaks right after removing, because continuing a for-each after a
            // structural change would throw ConcurrentModificationException; only the first match
            // is removed, which is enough because add keeps ids unique.
            if(tmpOnlineInfo.getId().equalsIgnoreCase(onlineInfoId)){
                onlineUserList.remove(tmpOnlineInfo);
                break;
            }
        }
    }
    public synchronized static void clearOnlineUserList(){
        onlineUserList.clear();
    }

    public static List<MChatGroup> getChatGroup(){
        return DataSupport.findAll(MChatGroup.class);
    }

    public static List<Map<String,String>> createChatGroupInfo(List<MChatGroup> mChatGroups){
        List<Map<String,String>> rtnList = new ArrayList<Map<String,String>>();
        if(mChatGroups != null){
            for(MChatGroup mChatGroup:mChatGroups){
                // Groups without a host id are skipped, and a null input list yields an empty
                // result rather than null.
                if(mChatGroup.getHostId()!=null){
                    Map<String,String> chatGroupMap = new HashMap<String,String>();
                    chatGroupMap.put("hostId",mChatGroup.getHostId());
                    chatGroupMap.put("chatGroupId",mChatGroup.getChatGroupId());
                    rtnList.add(chatGroupMap);
                }

            }
        }
        return rtnList;
    }
    public static List<FMAgent> getAllFriends(){
        return DataSupport.findAll(FMAgent.class);
    }
    /**
     * Example: agents with host ids A, A and B give friendMap {A: two FriendInfo, B: one
     * FriendInfo} and hostCount 2, since the count rises only when a host's list is first created;
     * a null host id is a valid HashMap key and forms its own group.
     */
    public static Map<String,Object> createFriendMap(){
        Map<String,Object> rtnMap = new HashMap<String,Object>();
        Map<String,List<FriendInfo>> tmpFriendMap = new HashMap<String,List<FriendInfo>>();
        List<FMAgent> allFriends = getAllFriends();
        int hostCount = 0;
        if(allFriends != null){
            for(FMAgent friendAgent:allFriends){
                List<FriendInfo> tmpFriendList = tmpFriendMap.get(friendAgent.getHostId());
                if(tmpFriendList == null){
                    tmpFriendList = new ArrayList<FriendInfo>();
                    tmpFriendList.add(createFriend(friendAgent));
                    tmpFriendMap.put(friendAgent.getHostId(),tmpFriendList);
                    hostCount ++;
                }else{
                    tmpFriendList.add(createFriend(friendAgent));
                }
            }
        }
        rtnMap.put("friendMap",tmpFriendMap);
        rtnMap.put("hostCount",hostCount);
        return rtnMap;
    }
    private static FriendInfo createFriend(FMAgent friendAgent){
        FriendInfo friendInfo = new FriendInfo();
        friendInfo.agentId = friendAgent.getAgentId();
        friendInfo.hostId = friendAgent.getHostId();
        friendInfo.publishPointId = friendAgent.getPublishPointId();
        return friendInfo;
    }
}
