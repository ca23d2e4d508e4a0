/*
 * Supplies rows for a list of CmsItem entries, choosing per row between a one-image layout and a
 * three-image layout. getView reads the item's semicolon-separated imgs string to pick the
 * builder. Each builder inflates or reuses its own layout through a holder stored in the view tag,
 * then loads pictures with Glide and fills the title and counters. Because both layouts pass
 * through the same recycled views, each builder checks the type of the tag's holder before reusing
 * a view.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CommonFile;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	protected Context mContext;

	/**
	 * 图文数据集
	 */
	protected List<CmsItem> mDatas;

	/**
	 * 是否可以拖动
	 */
	private boolean canScroll = false;

	/**
	 * Drawable used as placeholder and error image for URLs taken from imgs, and loaded directly
	 * when an item has no picture at all.
	 */
	private  int icon = R.drawable.newsicon;

	public NewsAdapter(Context mContext, List<CmsItem> mDatas) {
		this.mContext = mContext;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CmsItem getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids move when entries are inserted into or removed
		// from mDatas.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CmsItem newItem = mDatas.get(position);
		// Items with no imgs go to the single layout, which can still fall back to the images
		// list. Three or more segments, such as "a;b;c", use the three-image layout, while one or
		// two segments, such as "a;b", use the single layout.
		if (newItem.getImgs() == null || newItem.getImgs().length() <= 0 )
			return this.getSingleImgItemView(newItem, convertView);
		else if(newItem.getImgs().split(";").length >= 3)
			return this.getMultImgItemView( newItem,convertView);
		else
			return this.getSingleImgItemView( newItem,convertView);
	}

	/**
	 * 单图图文item布局
	 */
	private View getSingleImgItemView(CmsItem newItem, View convertView) {
		ViewHolder hodler = null;
		// A view built by the three-image builder carries a MultViewHolder tag, so it is
		// re-inflated here rather than cast, which would throw ClassCastException.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {// hodler实例为空
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_new1, null);
			hodler = new ViewHolder();
			hodler.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			hodler.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			hodler.praisecount = (TextView) convertView
					.findViewById(R.id.praisecount);


			convertView.setTag(hodler);
		} else {// 复用hodler实例
			hodler = (ViewHolder) convertView.getTag();
		}

		// Picture source priority: first the imgs segment, then the first saved file on the
		// current site's getCommonFile path, then the bundled icon.
		if (newItem.getImgs() != null && newItem.getImgs().length() > 0) {
			String imgUrl = newItem.getImgs().split(";")[0];
			Glide.with( mContext).load(imgUrl).asBitmap() .placeholder(icon).error(icon).into(hodler.iv_image);
		}else if (newItem.getImages() != null && newItem.getImages().size() > 0) {
			String imgUrl = SysConfig.curAppSite.getDomainAddress() + "/getCommonFile/" + newItem.getImages().get(0).getSaveFileName();
			Glide.with(mContext).load(imgUrl).asBitmap()
					.placeholder(R.drawable.default_head).error(R.drawable.default_head)
					.into(hodler.iv_image);
		}else{
			Glide.with( mContext).load(icon).asBitmap() .placeholder(R.drawable.default_head).error(R.drawable.default_head).into(hodler.iv_image);
		}

		hodler.tv_title.setText(newItem.getTitle());
		// This layout has a single counter view, so the praise and read counts share one string
		// separated by spaces.
		hodler.praisecount.setText("赞"+newItem.getPraiseCount()+"         阅"+newItem.getReadCount());

		return convertView;
	}

	/**
	 * 多图图文item布局
	 */
	private View getMultImgItemView( CmsItem newItem, View convertView) {
		MultViewHolder hodler = null;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof MultViewHolder)) {// hodler实例为空
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_new2, null);
			hodler = new MultViewHolder();
			hodler.iv_image1 = (ImageView) convertView
					.findViewById(R.id.iv_image1);
			hodler.iv_image2 = (ImageView) convertView
					.findViewById(R.id.iv_image2);
			hodler.iv_image3 = (ImageView) convertView
					.findViewById(R.id.iv_image3);
			hodler.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);

			hodler.praisecount = (TextView) convertView
					.findViewById(R.id.praisecount);
			hodler.readcount = (TextView) convertView
					.findViewById(R.id.readcount);
			convertView.setTag(hodler);
		} else {// 复用hodler实例
			hodler = (MultViewHolder) convertView.getTag();
		}

		// Only reached with three or more segments, so all three image views get a picture.
		String [] imgs=newItem.getImgs().split(";");

		int index=0;

		// index counts segments, and segments past the third, such as d in "a;b;c;d", match none
		// of the checks and are skipped.
		for(String img:imgs) {
			if (index == 0){
				Glide.with( mContext).load(img).asBitmap() .placeholder(icon).error(icon).into(hodler.iv_image1);
			}else if (index == 1){
				Glide.with( mContext).load(img).asBitmap() .placeholder(icon).error(icon).into(hodler.iv_image2);
			}else if (index == 2){
				Glide.with( mContext).load(img).asBitmap() .placeholder(icon).error(icon).into(hodler.iv_image3);
			}
			index++;
		}

		hodler.tv_title.setText(newItem.getTitle());

		hodler.praisecount.setText("赞" + newItem.getPraiseCount());
		hodler.readcount.setText("阅" + newItem.getReadCount());

		return convertView;
	}



	/**
	 * 单图
	 *
	 */
	private class ViewHolder {
		ImageView iv_image;
		TextView tv_title;
		TextView praisecount;
	}

	/**
	 * 多图
	 *
	 */
	private class MultViewHolder {
		ImageView iv_image1;
		ImageView iv_image2;
		ImageView iv_image3;
		TextView tv_title;
		TextView praisecount;
		TextView readcount;
	}
}
