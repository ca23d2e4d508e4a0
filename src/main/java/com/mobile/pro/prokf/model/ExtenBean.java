/*
 * Describes one entry of the chat input's extension menu as three strings: an identifying key, a
 * display name and an icon-font glyph. All three start null and are set only through the setters.
 */
package com.mobile.pro.prokf.model;

/**
 * 功能：聊天输入框的扩展菜单项（图片、视频、文件……）
 */
public class ExtenBean {
    private String key;// 菜单标识，见 ExtenMenuUtils
    private String name;// 显示名
    private String icon_key;// 图标字体的字符

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_key() {
        return icon_key;
    }

    public void setIcon_key(String icon_key) {
        this.icon_key = icon_key;
    }
}
