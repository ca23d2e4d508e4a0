/*
 * Describes one chat client: an identifier generated on construction, the account ID, an attached
 * message object with its type label, and two lists of ChatRecord entries for original and new
 * history. It is Serializable, but chatOldRecord is transient, so only chatNewRecord and the other
 * fields survive Java serialization.
 */
package com.mobile.pro.prokf.bean;

import com.mobile.pro.prokf.utils.UUIDGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatClient implements Serializable {
    //基本信息
    private String id = null;
    //帐号
    private String clientId = null;
    //消息对象
    private Object messageItem = null;
    private String messageItemType = null;

    //存放客户聊天的原始历史记录
    private transient List<ChatRecord> chatOldRecord = new ArrayList<ChatRecord>();
    //存放客户聊天的新增记录
    private List<ChatRecord> chatNewRecord = new ArrayList<ChatRecord>();
    //表示客户端存在软件类型 0 默认表示 网页中体验
    private int clientSoftType = 0;
    //软件版本号
    private String clientSoftVersion = "1.0.0";

    public ChatClient() {
        super();
        // Each constructed client gets its own generated id, which setId may later overwrite.
        this.id = new UUIDGenerator().generate();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getMessageItem() {
        return messageItem;
    }

    public void setMessageItem(Object messageItem) {
        this.messageItem = messageItem;
    }

    public String getMessageItemType() {
        return messageItemType;
    }

    public void setMessageItemType(String messageItemType) {
        this.messageItemType = messageItemType;
    }

    public List<ChatRecord> getChatOldRecord() {
        return chatOldRecord;
    }

    public void setChatOldRecord(List<ChatRecord> chatOldRecord) {
        this.chatOldRecord = chatOldRecord;
    }

    /**
     * Replaces a null list, for example one passed to setChatNewRecord, with a new empty list, so
     * callers can add to the result without a null check.
     */
    public List<ChatRecord> getChatNewRecord() {
        if (chatNewRecord==null)
        {
            chatNewRecord=new ArrayList<ChatRecord>();
        }
        return chatNewRecord;
    }

    public void setChatNewRecord(List<ChatRecord> chatNewRecord) {
        this.chatNewRecord = chatNewRecord;
    }

    public int getClientSoftType() {
        return clientSoftType;
    }

    public void setClientSoftType(int clientSoftType) {
        this.clientSoftType = clientSoftType;
    }

    public String getClientSoftVersion() {
        return clientSoftVersion;
    }

    public void setClientSoftVersion(String clientSoftVersion) {
        this.clientSoftVersion = clientSoftVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


}
