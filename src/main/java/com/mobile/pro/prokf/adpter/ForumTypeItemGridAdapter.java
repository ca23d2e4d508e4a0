/*
 * Backs a four-column grid of CmsType cells, each a square a quarter of the screen wide, with a
 * name and an icon. The constructor pads the given list in place to a multiple of four. getView
 * then draws any entry with a null id as an empty cell, so the last row keeps its borders.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.garrotix.biz.service.bean.CmsType;

import java.util.List;

public class ForumTypeItemGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<CmsType> mItems;
	private int defaultIcon;

	public ForumTypeItemGridAdapter(Context context, List<CmsType> items,
									int defaultIcon) {
		this.mContext = context;
		this.mItems = items;
		this.defaultIcon = defaultIcon;
		// pad the list with empty entries so the last grid row is full
		int remainder = mItems.size() % 4;
		// Example: 6 items give remainder 2 and missing 2, so 2 are added for 8. With 8 or 0
		// items, missing is 4 and nothing is added. Because the caller's own list grows, a later
		// adapter on the same list adds nothing more.
		int missing = 4 - remainder;
		if (missing < 4) {
			for (int i = 0; i < missing; i++) {
				mItems.add(new CmsType());
			}
		}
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
		final CmsType item = mItems.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_item_layout, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cell is a square a quarter of sys_width on each side; for example, 1080 gives 270 by
		// 270.
		holder.rl_item.setLayoutParams(new AbsListView.LayoutParams(
				DrawInfo.sys_width / 4, DrawInfo.sys_width / 4));

		// Positions 3, 7, 11 and so on close a row and get only a bottom gap; the rest also get a
		// right gap, which forms the grid lines. The cast binds to DrawInfo.density alone, so any
		// fraction is dropped before multiplying by 1.
		if ((position + 1) % 4 == 0) {
			holder.rl_item
					.setPadding(0, 0, 0, (int) DrawInfo.density * 1);
		} else {
			holder.rl_item.setPadding(0, 0, (int) DrawInfo.density * 1,
					(int) DrawInfo.density * 1);
		}

		// Visibility is set in both branches because a recycled cell may have been blank or filled
		// before.
		if (item.getId() != null) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.iv_image.setVisibility(View.VISIBLE);
			holder.tv_content.setText(item.getTypeName());
			if (item.getTypeIcon() != null) {
				Glide.with(mContext).load(SysConfig.mainServerAddress + "/" + item.getTypeIcon())
						.asBitmap()
						.placeholder(defaultIcon)
						.error(defaultIcon)
						.into(holder.iv_image);

			} else {
				// Clearing first stops an earlier load into this recycled view from replacing the
				// default icon.
				Glide.clear(holder.iv_image);
				holder.iv_image.setImageResource(defaultIcon);
			}

		} else {
			holder.tv_content.setVisibility(View.INVISIBLE);
			holder.iv_image.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		TextView tv_content;
		RelativeLayout rl_item;
	}
}
