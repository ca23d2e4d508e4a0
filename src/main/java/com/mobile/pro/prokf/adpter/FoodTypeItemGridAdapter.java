/*
 * Shows the child types of one category as buttons in a grid and tracks which of them are picked.
 * Each cell keeps its own state in the hidden selectvalue text: "1" for selected, "0" otherwise.
 * The button background switches between rect_round2 and rect_round1 to match. Every click reports
 * the type and its new state to the OnCheckListener.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.garrotix.biz.service.bean.CmsType;

import java.util.List;

public class FoodTypeItemGridAdapter extends BaseAdapter {

	private List<CmsType> mItems;
	private Context mContext;
	private OnCheckListener checkListener;
	/**点击模式，0 时可选中**/
	private int clickMode = 0;
	/**
	 * Types to show as selected when cells are drawn, matched by type name. It may be null, in
	 * which case every cell starts unselected.
	 */
	private List<CmsType> selectCmsTypes;

	public FoodTypeItemGridAdapter(Context mContext, List<CmsType> mItems, OnCheckListener checkListener, List<CmsType> selectCmsTypes) {
		this.mContext = mContext;
		this.mItems = mItems;
		this.checkListener = checkListener;
		this.selectCmsTypes = selectCmsTypes;
	}

	public int getClickMode() {
		return clickMode;
	}

	public void setClickMode(int clickMode) {
		this.clickMode = clickMode;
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
			view = LayoutInflater.from(mContext).inflate(R.layout.food_type_grid_item, null);

			holder = new ViewHolder();
			holder.cmdtypebutton = (TextView) view.findViewById(R.id.cmdtypebutton);
			holder.selectvalue = (TextView) view.findViewById(R.id.selectvalue);

			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		CmsType cmsType = mItems.get(i);

		holder.cmdtypebutton.setText(cmsType.getTypeName());

		// The cell is reset to unselected first because a recycled view may still carry the
		// previous type's state. It is marked selected only in click mode 0 and only when its name
		// is in the list.
		holder.cmdtypebutton.setBackgroundResource(R.drawable.rect_round1);
		holder.selectvalue.setText("0");
		if(selectCmsTypes != null) {
			if(hasCmsType(cmsType.getTypeName()) && clickMode == 0) {
				holder.cmdtypebutton.setBackgroundResource(R.drawable.rect_round2);
				holder.selectvalue.setText("1");
			}
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder)v.getTag();
				// Outside click mode 0 a click never selects. It always takes the second branch,
				// which restores the plain background and reports false.
				if(holder.selectvalue.getText().toString().equalsIgnoreCase("0") && clickMode == 0){
					holder.cmdtypebutton.setBackgroundResource(R.drawable.rect_round2);
					holder.selectvalue.setText("1");
					checkListener.onCheck(FoodTypeItemGridAdapter.this,cmsType,true);
				}else{
					holder.cmdtypebutton.setBackgroundResource(R.drawable.rect_round1);
					holder.selectvalue.setText("0");
					checkListener.onCheck(FoodTypeItemGridAdapter.this,cmsType,false);
				}
			}
		});
		return view;
	}

	/**
	 * Searches the list in order by type name, ignoring case, so "Noodles" and "noodles" count as
	 * the same type.
	 */
	private boolean hasCmsType(String typeName){
		for(CmsType cmsType :selectCmsTypes){
			if(cmsType.getTypeName().equalsIgnoreCase(typeName)){
				return true;
			}
		}
		return false;
	}

	private class ViewHolder {
		TextView cmdtypebutton;
		TextView selectvalue;
	}
}
