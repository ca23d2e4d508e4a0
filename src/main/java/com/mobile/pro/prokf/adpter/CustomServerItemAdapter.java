/*
 * Fills a ListView with one row per Item, showing the item's image resource and text. Rows are
 * recycled through a private holder stored in the row's tag, so each row's child views are looked
 * up only once.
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
 * 客服页的功能列表：每行一个图标、名称和箭头。
 */
public class CustomServerItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<Item> mItems;

    public CustomServerItemAdapter(Context context, List<Item> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // The adapter reads the caller's list directly, so the list must be non-null, and later
        // changes appear only after notifyDataSetChanged.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and have the switch hidden. A recycled row keeps both, and
        // INVISIBLE rather than GONE keeps the switch's space so the rows stay aligned.
        if (convertView == null) {
            // A null parent means the root layout params from the XML are ignored and the list
            // applies its defaults.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_server_item, null);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            // The shop switch of the shared row layout is only used on the "me" page.
            convertView.findViewById(R.id.flSwitch).setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Item item = mItems.get(position);
        holder.iv_image.setImageResource(item.getSourceid());
        holder.tv_text.setText(item.getText());
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_image;
        TextView tv_text;
    }
}
