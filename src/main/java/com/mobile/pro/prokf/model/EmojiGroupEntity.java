/*
 * Holds one group of emoji icons plus the tab icon and grid size used to lay that group out. It is
 * a plain mutable holder, and each setter stores the passed value as given, so a list set here is
 * the same instance the caller holds.
 */
package com.mobile.pro.prokf.model;

import java.util.List;

/**
 * 功能：一组表情（表情面板的一页签）
 */
public class EmojiGroupEntity {
    private List<EmojiIcon> emojiIconList;
    private int icon;// 页签图标资源
    /**
     * Together with numRows this fixes how many icons one page holds; for example 7 columns by 3
     * rows gives 21 cells.
     */
    private int numColumns;// 每页列数
    private int numRows;// 每页行数
    private EmojiIcon.Type type;

    public List<EmojiIcon> getEmojiIconList() {
        return emojiIconList;
    }

    public void setEmojiIconList(List<EmojiIcon> emojiIconList) {
        this.emojiIconList = emojiIconList;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public EmojiIcon.Type getType() {
        return type;
    }

    public void setType(EmojiIcon.Type type) {
        this.type = type;
    }
}
