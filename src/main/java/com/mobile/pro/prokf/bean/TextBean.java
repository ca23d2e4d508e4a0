/*
 * Holds a text message body, the gif flag and an optional translation. toString gives Gson JSON
 * keyed by field name. Gson leaves out null fields by default, so translateContent is absent from
 * the JSON until it is set.
 */
package com.mobile.pro.prokf.bean;

import com.google.gson.Gson;

/**
 * 文字消息，isgif 为 true 时 content 是大表情的 key
 */
public class TextBean {
    private String content;
    private boolean isgif;
    private String translateContent;// 翻译后的内容

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public void setTranslateContent(String translateContent) {
        this.translateContent = translateContent;
    }

    /**
     * The getter is named isgif after the field rather than following the isIsgif bean pattern.
     */
    public boolean isgif() {
        return isgif;
    }

    public void setIsgif(boolean isgif) {
        this.isgif = isgif;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
