/*
 * Holds a work-order reminder with order and template ids, title, type code, receive time and read
 * flag. It implements Serializable, so it can travel in an Intent or Bundle extra.
 */
package com.mobile.pro.prokf.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 工单提醒消息
 */
public class WorkSheetMsg implements Serializable {
    private String formId;// 工单id
    private String flowTemplateId;// 流程模板id
    private String formTitle;
    private int type;// 0待签收，1待处理，2待查看，3催办
    private Date accepterTime;
    private int isRead;// 0未读，1已读

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFlowTemplateId() {
        return flowTemplateId;
    }

    public void setFlowTemplateId(String flowTemplateId) {
        this.flowTemplateId = flowTemplateId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Any int is stored; values outside the codes listed on the field are not rejected here.
        this.type = type;
    }

    public Date getAccepterTime() {
        return accepterTime;
    }

    public void setAccepterTime(Date accepterTime) {
        this.accepterTime = accepterTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        // Any int is stored; nothing here limits it to 0 or 1.
        this.isRead = isRead;
    }
}
