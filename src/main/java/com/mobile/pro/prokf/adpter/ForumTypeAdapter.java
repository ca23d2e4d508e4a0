/*
 * Shows one row per top-level CmsType: its title above a nested GridView of that type's children.
 * Each bind builds a fresh ForumTypeItemGridAdapter over item.getChildren(). A tap on a grid cell
 * is mapped back through that same children list and passed to the OnCheckListener given at
 * construction. Cells without an id are not passed on.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.garrotix.biz.service.bean.CmsType;

import java.util.List;

public class ForumTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<CmsType> mItems;
	private OnCheckListener checkListener;
	private int defaultIcon;

    private List<CmsType> selectCmsTypes;

    public List<CmsType> getSelectCmsTypes() {
        return selectCmsTypes;
    }

    public void setSelectCmsTypes(List<CmsType> selectCmsTypes) {
        this.selectCmsTypes = selectCmsTypes;
    }

    public ForumTypeAdapter(Context context, List<CmsType> items,
							OnCheckListener listener, int defaultIcon) {
		this.mContext = context;
		this.mItems = items;
		this.checkListener = listener;
		this.defaultIcon = defaultIcon;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_forum_type, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.subfoodtypegrid = (GridView) convertView
					.findViewById(R.id.subfoodtypegrid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can read this row's children when a cell is
		// tapped.
		final CmsType item = mItems.get(position);
		holder.tv_title.setText(item.getTypeName());
		// A new grid adapter is made on each bind, and its constructor pads item.getChildren() in
		// place. That keeps the list indexed in onItemClick the same length as the grid.
		final ForumTypeItemGridAdapter adapter = new ForumTypeItemGridAdapter(
				mContext, item.getChildren(),  defaultIcon);
		holder.subfoodtypegrid.setAdapter(adapter);

		holder.subfoodtypegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CmsType subItem = item.getChildren().get(position);
				// Entries with a null id are the cells the grid adapter draws blank, and they are
				// ignored. Real picks always reach the listener with the checked flag set to true.
				if (subItem.getId() != null) {
					checkListener.onCheck(view, subItem, true);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		GridView subfoodtypegrid;
	}

}
