/*
 * Fills a grid with one cell per Item, showing its image resource and text. Each cell caches its
 * image and text views in a private holder kept in the view's tag, so recycled cells skip
 * findViewById.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.model.Item;

import java.util.List;

/**
 * 社区页的功能宫格：每格一个图标和名称。
 */
public class ItemGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<Item> mItems;

    public ItemGridAdapter(Context context, List<Item> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so it must be non-null, and changes show only after
        // notifyDataSetChanged.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the cell's root layout params from the XML are
            // replaced by the grid's defaults.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_item_layout, null);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Item item = mItems.get(position);
        holder.iv_image.setImageResource(item.getSourceid());
        holder.tv_content.setText(item.getText());
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_image;
        TextView tv_content;
    }
}
