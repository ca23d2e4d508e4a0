/*
 * Stores one chat group as a local LitePal row: server-side ids, grade, note, notice, two-level
 * classification, a permission string, group number, name, icon, creator, creation time, server
 * address, alert type and owner. It is Serializable with a fixed serialVersionUID. Each accessor
 * reads or writes a single field. Apart from permissions, no field has an initial value, and
 * nothing here parses the permission text or checks ranges.
 */
package com.mobile.pro.prokf.db.bean;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class MChatGroup extends DataSupport implements Serializable {

    private static final long serialVersionUID = -100836853756097693L;
    /**
     * Local row key that LitePal maps from the field named id, separate from chatGroupId and
     * hostId.
     */
    private long id;
    /**
     * hostId, chatGroupId and serverAddress take the same roles as ChatGroupMsg's chatGroupHostId,
     * chatGroupId and chatGroupServerAddress, but no code here links the two records.
     */
    private String hostId;
    private String chatGroupId;
    /**
     * A plain int that starts at 0; no range is enforced.
     */
    private int groupGrade;
    private String chatGroupNote;// 聊天群备注
    private String chatGroupNotice;// 聊天群公告
    private String chatGroupBigClass;// 聊天群大类
    private String chatGroupLitleClass;// 聊天群小类
    /**
     * The number is kept as text. The listed values are distinct powers of two, so a sum
     * identifies its parts exactly; for example, 5 is 1 plus 4. The default "1" holds only the
     * first listed value, and any test requires parsing the string first.
     */
    private String permissions = "1";// 权限（-1 无权限 1 允许查询 2 允许添加联系人 4 允许发言 8 允许踢人 16
    // 允许修改分类 32 允许发布公告 64 允许创建子群 128 允许修改群说明 256 允许编辑讨论组 512 允许删讨论组）；
    private String groupNumber; // 群号码
    private String chatGroupName;
    private String chatGroupIcon; // 群头像
    private String creatorId;
    /**
     * Stored and returned as the same Date reference, with no copy taken.
     */
    private Date createTime;
    private String serverAddress;
    /**
     * Starts at 0; this class assigns no meaning to its values.
     */
    private int msgAlertType;
    private String ownerAgentId;

    public String getOwnerAgentId() {
        return ownerAgentId;
    }

    public void setOwnerAgentId(String ownerAgentId) {
        this.ownerAgentId = ownerAgentId;
    }

    public int getMsgAlertType() {
        return msgAlertType;
    }

    public void setMsgAlertType(int msgAlertType) {
        this.msgAlertType = msgAlertType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public int getGroupGrade() {
        return groupGrade;
    }

    public void setGroupGrade(int groupGrade) {
        this.groupGrade = groupGrade;
    }

    public String getChatGroupNote() {
        return chatGroupNote;
    }

    public void setChatGroupNote(String chatGroupNote) {
        this.chatGroupNote = chatGroupNote;
    }

    public String getChatGroupNotice() {
        return chatGroupNotice;
    }

    public void setChatGroupNotice(String chatGroupNotice) {
        this.chatGroupNotice = chatGroupNotice;
    }

    public String getChatGroupBigClass() {
        return chatGroupBigClass;
    }

    public void setChatGroupBigClass(String chatGroupBigClass) {
        this.chatGroupBigClass = chatGroupBigClass;
    }

    public String getChatGroupLitleClass() {
        return chatGroupLitleClass;
    }

    public void setChatGroupLitleClass(String chatGroupLitleClass) {
        this.chatGroupLitleClass = chatGroupLitleClass;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * Stores any string, including one that is not a number, so code reading the field must handle
     * parse failures.
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getChatGroupName() {
        return chatGroupName;
    }

    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }

    public String getChatGroupIcon() {
        return chatGroupIcon;
    }

    public void setChatGroupIcon(String chatGroupIcon) {
        this.chatGroupIcon = chatGroupIcon;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

}
