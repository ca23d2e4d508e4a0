/*
 * Describes one tappable grid cell: an icon resource id, a caption, the screen to open and the
 * string parameters to pass along. The parameter map is stored and returned as the same instance,
 * and it stays null unless set.
 */
package com.mobile.pro.prokf.model;

import java.util.Map;

/**
 * 功能：功能格子（图标、文字、点击打开的界面及其参数）
 */
public class Item {
    private int sourceid;// 图标资源
    private String text;
    private String activityName;// 点击打开的界面
    private Map<String, String> paramters;// 打开界面时带的参数

    public int getSourceid() {
        return sourceid;
    }

    public void setSourceid(int sourceid) {
        this.sourceid = sourceid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Map<String, String> getParamters() {
        return paramters;
    }

    public void setParamters(Map<String, String> paramters) {
        this.paramters = paramters;
    }
}
