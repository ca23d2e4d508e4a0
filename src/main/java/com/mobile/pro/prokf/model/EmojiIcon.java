/*
 * Describes one emoji entry: an icon id, an optional id for a larger version, the text it stands
 * for, and whether it is a static or GIF icon.
 */
package com.mobile.pro.prokf.model;

/**
 * 功能：表情
 */
public class EmojiIcon {
    private int iconId;
    private int big_icon_id;//大表情资源
    private String inconName;
    private String iconText;
    /**
     * Null when the no-argument constructor is used, so readers of getType must allow for it.
     */
    private Type type;

    public enum Type {
        NORMAL, GIF
    }

    public EmojiIcon() {

    }

    /**
     * Leaves big_icon_id at 0 and inconName at null; use the four-argument form when a larger icon
     * exists.
     */
    public EmojiIcon(int iconId, String iconText, Type type) {
        this.iconId = iconId;
        this.iconText = iconText;
        this.type = type;
    }

    public EmojiIcon(int iconId, int big_icon_id, String iconText, Type type) {
        this.iconId = iconId;
        this.iconText = iconText;
        this.type = type;
        this.big_icon_id = big_icon_id;
    }

    public int getBig_icon_id() {
        return big_icon_id;
    }

    public void setBig_icon_id(int big_icon_id) {
        this.big_icon_id = big_icon_id;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getInconName() {
        return inconName;
    }

    public void setInconName(String inconName) {
        this.inconName = inconName;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
