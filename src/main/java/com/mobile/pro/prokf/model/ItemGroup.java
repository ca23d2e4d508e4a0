/*
 * Group node of the contact tree. It has no no-argument constructor, so every instance is built
 * with all four values, and each value may be changed afterwards through its setter.
 */
package com.mobile.pro.prokf.model;

/**
 * 功能：联系人树的分组节点
 */
public class ItemGroup {
    private String groupId;// 空为未分组
    private String groupName;
    private int groupType;// 0同事分组，1好友分组
    private String notes;

    /**
     * Values are taken as given without validation, so a groupType other than 0 or 1 is not
     * rejected.
     */
    public ItemGroup(String groupId, String groupName, int groupType, String notes) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.notes = notes;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
