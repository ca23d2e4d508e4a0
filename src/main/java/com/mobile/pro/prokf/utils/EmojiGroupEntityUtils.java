/*
 * Packs the emoji held by the EmojiDataUtils singleton into EmojiGroupEntity objects, each
 * carrying an icon list, a grid size, a type and a tab icon. getEmojiGroupEntities returns a
 * one-element list holding the normal emoji group, while getGifEntity returns the GIF group on its
 * own.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.model.EmojiGroupEntity;
import com.mobile.pro.prokf.model.EmojiIcon;

import java.util.ArrayList;
import java.util.List;

public class EmojiGroupEntityUtils {

    public static List<EmojiGroupEntity> getEmojiGroupEntities(Context context){
        List<EmojiGroupEntity> emojiGroupEntities = new ArrayList<EmojiGroupEntity>();
        EmojiGroupEntity emojiGroupEntity1 = new EmojiGroupEntity();

        // The group holds the singleton's list itself, not a copy, so later changes to that list
        // show up here.
        emojiGroupEntity1.setEmojiIconList(EmojiDataUtils.getInstance(context).getDefautlist());
        // 7 columns by 4 rows gives 28 cells per grid.
        emojiGroupEntity1.setNumColumns(7);
        emojiGroupEntity1.setNumRows(4);
        emojiGroupEntity1.setType(EmojiIcon.Type.NORMAL);
        emojiGroupEntity1.setIcon(R.mipmap.emoji_0x1f604);

        emojiGroupEntities.add(emojiGroupEntity1);
        return emojiGroupEntities;
    }

    public static EmojiGroupEntity getGifEntity(Context context){
        EmojiGroupEntity emojiGroupEntity1 = new EmojiGroupEntity();
        List<EmojiIcon> emojiIconList = new ArrayList<EmojiIcon>();

        emojiGroupEntity1.setEmojiIconList(EmojiDataUtils.getInstance(context).getBiglist());
        // 4 columns by 2 rows gives 8 cells per grid.
        emojiGroupEntity1.setNumColumns(4);
        emojiGroupEntity1.setNumRows(2);
        emojiGroupEntity1.setType(EmojiIcon.Type.GIF);
        emojiGroupEntity1.setIcon(R.mipmap.title_tuzi);
        return emojiGroupEntity1;
    }
}
