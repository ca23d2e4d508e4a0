/*
 * Supplies the emoji grid: each cell inflates emoji_item_layout and shows the item's icon
 * resource, or the delete-back drawable for the entry whose text equals
 * EmojiDataUtils.DELETE_ICON.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.widget.ImageView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.model.EmojiIcon;
import com.mobile.pro.prokf.utils.EmojiDataUtils;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

/**
 *  emoji表情gridview数据
 */

public class EmojiGridAdapter extends EasyLVAdapter<EmojiIcon> {
    private Context mcontext;

    public EmojiGridAdapter(Context context, List<EmojiIcon> list) {
        super(context, list);
        this.mcontext=context;
    }

    @Override
    public void convert(EasyLVHolder holder, int position, EmojiIcon bean) {
        ImageView imageview= holder.getView(R.id.emoji_iv);
        // The match is on icon text, so getIconText() must not be null; the delete entry's icon id
        // is never read.
        if(bean.getIconText().equals(EmojiDataUtils.DELETE_ICON)){
            imageview.setImageResource(R.drawable.delete_back_normal);
        }else{
            imageview.setImageResource(bean.getIconId());
        }

    }

    @Override
    public int getLayoutId(int position, EmojiIcon o) {
        return R.layout.emoji_item_layout;
    }

}
