/*
 * Keeps incoming NewMsg records in the LitePal database as a pending queue: addNewMsg saves one,
 * findMsg checks whether a message id is already queued, and getNewMsgList drains the whole queue.
 * All three methods lock on the class, so they never interleave with each other.
 */
package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.db.bean.NewMsg;

import java.util.List;

import org.litepal.crud.DataSupport;

public class NewMsgManager {
    public static final int CHATMSG = 0;//聊天信息
    public static final int PUBLICSHMSG = 1;
    public static final int ADDFRIENDMSG = 3;//聊天加好友请求信息
    public static final int MIC_ACTIVITY = 7;
    public static final int ADDGROUPREQUEST = 8;
    public static final int CMSMSG = 9;
    public static final int NEWWEBVISITER = 10;//新网站访客通知
    public static final int REDPACKAGEMSG = 11; //红包消息
    public static final int SYN_CHATMSG = 12;//同步聊天消息
    public static final int WORKSHEETMSG = 13;// 工单
    public static final int LINKMSG = 14; //网址
    /**
     * Reads every row and then deletes every row under the class lock, so no addNewMsg call can
     * land between the read and the delete and be lost unread.
     */
    public synchronized static List<NewMsg> getNewMsgList(){
        List<NewMsg> result = DataSupport.findAll(NewMsg.class);
        DataSupport.deleteAll(NewMsg.class);
        return result;
    }
    public synchronized static void addNewMsg(NewMsg newMsg){
        newMsg.save();
    }
    public synchronized static boolean findMsg(String msgId){
        // A null id is reported as not found rather than passed to the query.
        if (msgId == null){
            return false;
        }
        List<NewMsg> mNewMsgLists =  DataSupport.where("msgId = ?",msgId).find(NewMsg.class);
        if(mNewMsgLists != null && mNewMsgLists.size()>0){
            return true;
        }
        return false;
    }

}
