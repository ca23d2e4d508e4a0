// Stand-in for EasyAdapter's EasyLVAdapter (com.yuyh.easyadapter.abslistview): a BaseAdapter over
// the caller's live list. Each row inflates getLayoutId(position, item) and is bound by convert();
// a recycled row is reused only when it was inflated from the same layout.
package com.yuyh.easyadapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EasyLVAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    protected int[] layoutIds;

    public EasyLVAdapter(Context context, List<T> list, int... layoutIds) {
        this.mContext = context;
        this.mList = list;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getData(int position) {
        return mList.get(position);
    }

    /** Layout of the row; the first layout given to the constructor unless overridden. */
    public int getLayoutId(int position, T item) {
        return layoutIds[0];
    }

    public abstract void convert(EasyLVHolder holder, int position, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = getLayoutId(position, item);
        EasyLVHolder holder = convertView == null ? null : (EasyLVHolder) convertView.getTag();
        if (holder == null || holder.layoutId != layoutId) {
            holder = new EasyLVHolder(mContext, layoutId, parent);
        }
        holder.position = position;
        convert(holder, position, item);
        return holder.getConvertView();
    }
}
