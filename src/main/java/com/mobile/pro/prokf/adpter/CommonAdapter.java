/*
 * Generic list adapter that uses one layout for every item and leaves binding to subclasses.
 * getView obtains a ViewHolder from ViewHolder.get using the context, convertView, parent, layout
 * id and position, passes it with the item to convert, and returns the holder's root view.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{

    protected LayoutInflater mInflater;

    protected Context mContext;

    protected List<T> mDatas;

    private int layoutId;

    public CommonAdapter(Context context, List<T> mDatas, int layoutId)
    {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
                layoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    /**
     * Runs on every getView, so a subclass must set every view it uses each time, including
     * resetting conditional ones.
     */
    public abstract void convert(ViewHolder helper, T item);
}
