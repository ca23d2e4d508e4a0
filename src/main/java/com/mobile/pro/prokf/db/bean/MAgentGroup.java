/*
 * Stores one agent group as a local LitePal row: its server-side id, parent id, name, notes,
 * publish point and owner. getAgentGroup converts the record into the service-layer AgentGroup
 * type; every other member is a plain field accessor.
 */
package com.mobile.pro.prokf.db.bean;

import com.garrotix.biz.service.bean.AgentGroup;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class MAgentGroup extends DataSupport implements Serializable {

    /**
     * Local row key that LitePal maps from the field named id; agentGroupId is the value copied
     * into AgentGroup's id.
     */
    private long id;
    private String agentGroupId;
    private String parentId; // 父ID
    private String groupName; // 名称
    private String notes; // 标记/签名
    private String publishPointId; // 发布点ID
    private String ownerAgentId;

    public String getOwnerAgentId() {
        return ownerAgentId;
    }

    public void setOwnerAgentId(String ownerAgentId) {
        this.ownerAgentId = ownerAgentId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAgentGroupId() {
        return agentGroupId;
    }

    public void setAgentGroupId(String agentGroupId) {
        this.agentGroupId = agentGroupId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPublishPointId() {
        return publishPointId;
    }

    public void setPublishPointId(String publishPointId) {
        this.publishPointId = publishPointId;
    }

    /**
     * Builds a fresh AgentGroup on every call from five fields, putting agentGroupId (not the
     * local id) into its id. ownerAgentId is not carried over, and edits to the returned object
     * never change this record.
     */
    public AgentGroup getAgentGroup() {
        AgentGroup agentGroup = new AgentGroup();
        agentGroup.setId(this.agentGroupId);
        agentGroup.setGroupName(this.groupName);
        agentGroup.setNotes(this.notes);
        agentGroup.setParentId(this.parentId);
        agentGroup.setPublishPointId(this.publishPointId);
        return agentGroup;
    }
}
