/*
 * Binds CMS items to rows of the community food layout: cover image, the creator's round head
 * icon, title, creator name, an optional community name, and read and praise counts. Unlike
 * FoodAdapter it takes no server address. Covers that are not ads are fetched from each item's own
 * server address, while "communityAd" covers come from the current site's domain. Rows are reused
 * through ViewHolder, so each bind rewrites every field it shows.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.fragment.CmsBaseAdapter;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.CommonFile;

import java.util.List;

public class FoodCmsItemExAdapter extends CmsBaseAdapter {

	protected List<CmsItemEx> mDatas;
	protected Context mContext;

	private boolean canScroll = false;
	
	private int icon;

	/**
	 * icon is a drawable resource id used as the placeholder, the error image and the fallback
	 * cover for rows that are not ads.
	 */
	public FoodCmsItemExAdapter(Context mContext, List<CmsItemEx> mDatas, int icon) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.icon = icon;
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	@Override
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CmsItem getItem(int index) {
		return mDatas.get(index);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		CmsItemEx cmsItem = mDatas.get(i);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_food_community, null);

			holder = new ViewHolder();
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.userHeadIcon = (ImageView) view.findViewById(R.id.userHeadIcon);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.praisecount = (TextView) view.findViewById(R.id.praisecount);
			holder.agentName = (TextView) view.findViewById(R.id.agentName);
			holder.communityName = (TextView) view.findViewById(R.id.communityName);

			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		// Only the first image of the list is loaded. With no images, ad rows show the adicon
		// drawable over a default_head placeholder, and other rows show icon itself.
		if(cmsItem.getImages() != null && cmsItem.getImages().size()>0){
			if(cmsItem.getCatalogName().equalsIgnoreCase("communityAd")) {
				Glide.with(mContext)
						.load(SysConfig.curAppSite.getDomainAddress() + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName())
						.asBitmap()
						.placeholder(icon)// 占位图
						.error(icon)// 出错时的图
						.into(holder.iv_image);
			}else{
				Glide.with(mContext)
						.load(cmsItem.getServerAddress() + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName())
						.asBitmap()
						.placeholder(icon)// 占位图
						.error(icon)// 出错时的图
						.into(holder.iv_image);
			}
		}else{
			if(cmsItem.getCatalogName().equalsIgnoreCase("communityAd")) {
				Glide.with(mContext)
						.load(R.drawable.adicon)
						.asBitmap()
						.placeholder(R.drawable.default_head)// 占位图
						.error(R.drawable.default_head)// 出错时的图
						.into(holder.iv_image);
			}else{
				Glide.with(mContext)
						.load(icon)
						.asBitmap()
						.placeholder(icon)// 占位图
						.error(icon)// 出错时的图
						.into(holder.iv_image);
			}
		}
		// Head icons come from the creator's host, with the creator id as the query. An exception
		// while starting the load is only printed, so the rest of the row is still bound.
		String usericonurl = cmsItem.getCreaterHostAddress()+"/getHeadIcon?userId="+cmsItem.getCreaterId();
		try{
			Glide.with(mContext).load(usericonurl).asBitmap().transform(new CycleTransform(mContext)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(holder.userHeadIcon);
		}catch (Exception ex){ex.printStackTrace();}

		holder.tv_title.setText(cmsItem.getTitle());

		String agentName = cmsItem.getCreaterName();
		// When ContactManager finds a friend contact for the creator id, that contact's show name
		// replaces the creator name carried by the item.
		FMAgent fmAgent = ContactManager.findFriendAgent(cmsItem.getCreaterId());
		if(fmAgent!=null){
			agentName = fmAgent.getShowName();
		}
		holder.agentName.setText(agentName);
		// The null check lets this adapter work with a layout that has no communityName view. An
		// empty or null community name clears the text, so a recycled row does not keep the
		// previous item's name.
		if(holder.communityName != null) {
			if(TextUtils.isEmpty(cmsItem.getCommunityName())) {
				holder.communityName.setText("");
			}else {
				holder.communityName.setText("\ue60b"+StringUtil.getString(cmsItem.getCommunityName()));
			}
		}
		holder.praisecount.setText("\ue652"+cmsItem.getReadCount()+"      \ue60f"+cmsItem.getPraiseCount());

		return view;
	}

	private class ViewHolder {
		ImageView iv_image;
		ImageView userHeadIcon;
		TextView tv_title;
		TextView praisecount;
		TextView agentName;
		TextView communityName;
	}
}
