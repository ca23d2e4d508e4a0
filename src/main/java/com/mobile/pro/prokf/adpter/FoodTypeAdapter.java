/*
 * Lists top-level CMS types; each row is a title plus a GridView of the type's children, driven by
 * FoodTypeItemGridAdapter. The listener, click mode and selected-type list given here are passed
 * to every child grid. As a result, picks made in any grid reach the same OnCheckListener.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.garrotix.biz.service.bean.CmsType;

import java.util.List;

public class FoodTypeAdapter extends BaseAdapter {

	private List<CmsType> mItems;
	private Context mContext;
	private OnCheckListener checkListener;
	private int checkModel;
	/**
	 * This list is passed by reference to the child grids, which read it only when their cells are
	 * drawn. Set it before rows are bound; a grid that is already built keeps the list it was
	 * given.
	 */
	private List<CmsType> selectCmsTypes;

	public List<CmsType> getSelectCmsTypes() {
		return selectCmsTypes;
	}

	public void setSelectCmsTypes(List<CmsType> selectCmsTypes) {
		this.selectCmsTypes = selectCmsTypes;
	}

	public FoodTypeAdapter(Context mContext, List<CmsType> mItems, OnCheckListener checkListener, int checkModel) {
		this.mContext = mContext;
		this.mItems = mItems;
		this.checkListener = checkListener;
		this.checkModel = checkModel;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_food_type, null);

			holder = new ViewHolder();
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.subfoodtypegrid = (GridView) view.findViewById(R.id.subfoodtypegrid);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		CmsType cmsType = mItems.get(i);

		holder.tv_title.setText(cmsType.getTypeName());

		//设置data

		FoodTypeItemGridAdapter foodTypeItemGridAdapter = new FoodTypeItemGridAdapter(mContext,cmsType.getChildren(),checkListener,selectCmsTypes);
		// A new grid adapter is made on every bind, so a recycled row always shows the children of
		// its current type rather than those of the row it came from.
		foodTypeItemGridAdapter.setClickMode(checkModel);
		holder.subfoodtypegrid.setAdapter(foodTypeItemGridAdapter);
		return view;
	}

	private class ViewHolder {
		TextView tv_title;
		GridView subfoodtypegrid;
	}
}
