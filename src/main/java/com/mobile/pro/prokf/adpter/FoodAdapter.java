/*
 * Builds the rows of a list of CMS items, each with a cover image, the creator's round head icon,
 * a title, read and praise counts and the creator's name. getView reuses row views through
 * ViewHolder. Items whose catalog is "ershou" or "business" also show a source line and their
 * distance from the position held in SysConfig. Covers of "communityAd" items come from the
 * current site's domain, and all other covers from the server address given to the constructor.
 * When ContactManager knows the creator as a friend, the friend's show name replaces the creator
 * name.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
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
import com.tencent.map.geolocation.TencentLocationUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.CommonFile;

import java.util.List;

public class FoodAdapter extends CmsBaseAdapter {

	protected List<CmsItemEx> mDatas;
	protected Context mContext;

	private boolean canScroll = false;
	private String serverAddress;
	
	private int icon;

	/**
	 * icon is a drawable resource id used as the placeholder, the error image and the fallback
	 * cover for rows that are not ads.
	 */
	public FoodAdapter(Context mContext, List<CmsItemEx> mDatas,String serverAddress,int icon) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.serverAddress = serverAddress;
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
		CmsItem cmsItem = mDatas.get(i);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_food, null);

			holder = new ViewHolder();
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.userHeadIcon = (ImageView) view.findViewById(R.id.userHeadIcon);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.praisecount = (TextView) view.findViewById(R.id.praisecount);
			holder.agentName = (TextView) view.findViewById(R.id.agentName);
			holder.source = (TextView) view.findViewById(R.id.source);
			holder.distance = (TextView) view.findViewById(R.id.distance);

			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		if(cmsItem.getCatalogName().equalsIgnoreCase("ershou") || cmsItem.getCatalogName().equalsIgnoreCase("business")) {
			holder.source.setVisibility(View.VISIBLE);
			holder.distance.setVisibility(View.VISIBLE);
			holder.tv_title.setLines(1);
			holder.tv_title.setMaxLines(1);
			holder.source.setText("\ue60b"+cmsItem.getSource());

			// The distance is shown only when both stored coordinates are positive; otherwise the
			// text reads "unknown". The value is cut to an int and read as metres. For example,
			// 2500 is above 1000, so 2500/1000.0f = 2.5 goes through SysConfig.distanceFormt with
			// a kilometre suffix. Exactly 1000 is not above 1000, so it stays "1000" with a metre
			// suffix.
			if(SysConfig.latitude>0 && SysConfig.longitude>0) {
				int distance = (int) TencentLocationUtils.distanceBetween(SysConfig.latitude, SysConfig.longitude, cmsItem.getX(), cmsItem.getY());
				if(distance>1000){
					holder.distance.setText("\ue665"+SysConfig.distanceFormt.format(distance/1000.0f)+"千米");
				}else{
					holder.distance.setText("\ue665"+distance+"米");
				}
			}else{
				holder.distance.setText("\ue665未知");
			}
		}else{
			// Other catalogs hide source and distance and allow a two-line title. Both branches
			// set these properties because a recycled row may have shown the other kind of item.
			holder.source.setVisibility(View.GONE);
			holder.distance.setVisibility(View.GONE);
			holder.tv_title.setLines(2);
			holder.tv_title.setMaxLines(2);
		}
		// Only the first image is loaded. With no images, an ad row shows the adicon drawable over
		// a default_head placeholder, and any other row shows icon itself.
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
						.load(serverAddress + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName())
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
		// The head icon URL is built from the creator's own host, not from the list's server
		// address. An exception while starting the load is only printed, so the rest of the row is
		// still filled.
		String usericonurl = cmsItem.getCreaterHostAddress()+"/getHeadIcon?userId="+cmsItem.getCreaterId();
		try{
			Glide.with(mContext).load(usericonurl).asBitmap().transform(new CycleTransform(mContext)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(holder.userHeadIcon);
		}catch (Exception ex){ex.printStackTrace();}

		holder.tv_title.setText(cmsItem.getTitle());

		String agentName = cmsItem.getCreaterName();
		FMAgent fmAgent = ContactManager.findFriendAgent(cmsItem.getCreaterId());
		if(fmAgent!=null){
			agentName = fmAgent.getShowName();
		}
		holder.agentName.setText(agentName);

		// Read count and praise count share one text view, each behind its own fixed prefix
		// character and separated by spaces.
		holder.praisecount.setText("\ue652"+cmsItem.getReadCount()+"      \ue60f"+cmsItem.getPraiseCount());

		return view;
	}

	/**
	 * Holds a row's child views so that findViewById runs once per inflated row instead of on
	 * every bind.
	 */
	private class ViewHolder {
		ImageView iv_image;
		ImageView userHeadIcon;
		TextView tv_title;
		TextView praisecount;
		TextView agentName;
		TextView source;
		TextView distance;
	}
}
