/*
 * Supplies rows for a list of CmsItemEx entries using one layout, whose holder is created with the
 * view and reused from its tag. getView decides from the catalog name which extra lines appear and
 * picks a preview image by media type. It then loads the creator's round head icon and writes the
 * title, creator name and counters. The coordinates held in SysConfig feed the distance label, and
 * CmsUtil supplies the default catalog icon and parses item content into typed entries for video
 * previews and album titles.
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
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.garrotix.biz.service.bean.CmsItemEx;

import java.util.List;
import java.util.Map;

public class NewsHotsItemAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 图文数据集
	 */
	protected List<CmsItemEx> mDatas;

	public NewsHotsItemAdapter( Context mContext, List<CmsItemEx> mDatas) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CmsItemEx ex = mDatas.get(position);

		ViewHolder hodler = null;
		
		// Only one layout is used, so any recycled view already carries a ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.newinfo_item, null);

			hodler = new ViewHolder();
			hodler.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			hodler.userHeadIcon = (ImageView) convertView.findViewById(R.id.userHeadIcon);
			hodler.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			hodler.praisecount = (TextView) convertView.findViewById(R.id.praisecount);
			hodler.agentName = (TextView) convertView.findViewById(R.id.agentName);
			hodler.source = (TextView) convertView.findViewById(R.id.source);
			hodler.distance = (TextView) convertView.findViewById(R.id.distance);

			hodler.playbutton = convertView.findViewById(R.id.playbutton);



			convertView.setTag(hodler);

		} else {// 复用hodler实例
			hodler = (ViewHolder) convertView.getTag();
		}

		// Each branch sets visibility and title line count explicitly, because a recycled view
		// keeps whatever the previous row left there.
		if(ex.getCatalogName().equalsIgnoreCase("ershou") || ex.getCatalogName().equalsIgnoreCase("business")){
			hodler.source.setVisibility(View.VISIBLE);
			hodler.distance.setVisibility(View.VISIBLE);
			hodler.tv_title.setLines(1);
			hodler.tv_title.setMaxLines(1);
			hodler.source.setText("\ue60b" +ex.getSource());

			// Distance is shown only when both stored coordinates are positive; otherwise the
			// label reads as unknown.
			if(SysConfig.latitude > 0 && SysConfig.longitude > 0){
				int distance = (int) TencentLocationUtils.distanceBetween(SysConfig.latitude, SysConfig.longitude,ex.getX(),ex.getY());
				// The distance is truncated to whole meters. For 2500, 2500/1000f = 2.5 is passed
				// to distanceFormt with a kilometre suffix, while exactly 1000 stays in meters.
				if(distance > 1000){
					hodler.distance.setText("\ue665"+SysConfig.distanceFormt.format((distance/1000f)) + "千米");
				}else{
					hodler.distance.setText("\ue665"+distance + "米");
				}
			}else{
				hodler.distance.setText("\ue665未知");
			}

		}else{
			if(ex.getCommunityName()!=null){
				hodler.source.setVisibility(View.VISIBLE);
				hodler.distance.setVisibility(View.GONE);
				hodler.tv_title.setLines(1);
				hodler.tv_title.setMaxLines(1);
				hodler.source.setText("\ue60b" +ex.getCommunityName());
			}else{
				hodler.source.setVisibility(View.GONE);
				hodler.distance.setVisibility(View.GONE);
				// With no source line, the title may use two lines instead of one.
				hodler.tv_title.setLines(2);
				hodler.tv_title.setMaxLines(2);
			}

		}

		// Fallback picture for this catalog, used as placeholder, as error image and as the image
		// itself when no preview exists.
		int defaultIcon = CmsUtil.getCmsCatalogInfo(ex.getCatalogName()).icon;

		if(ex.getMediaType() == 0){//图文类型

			hodler.playbutton.setVisibility(View.INVISIBLE);

			if (ex.getImages() != null && ex.getImages().size() > 0) {
				String previewUrl  = ex.getServerAddress() + "/getCommonFile/" + ex.getImages().get(0).getSaveFileName();

				Glide.with(mContext).load(previewUrl).asBitmap()
						.placeholder(defaultIcon).error(defaultIcon)
						.into(hodler.iv_image);
			} else  {
				Glide.with(mContext).load(defaultIcon).asBitmap()
						.placeholder(defaultIcon).error(defaultIcon)
						.into(hodler.iv_image);
			}

		}else{//视频类型
			hodler.playbutton.setVisibility(View.VISIBLE);
			// The default icon is shown first and replaced only when a preview URL can be derived
			// from the content.
			Glide.with(mContext).load(defaultIcon).asBitmap()
					.placeholder(defaultIcon).error(defaultIcon)
					.into(hodler.iv_image);

			List<Map<String, String>> results  = CmsUtil.analyzeCms(ex.getContext());

			// A preview is derived only when the content parses to more than one entry and the
			// first entry is of type video. Its src, with .mp4 or .3gp replaced by .jpg (for
			// example clip.mp4 to clip.jpg), is loaded as the thumbnail.
			if(results != null && results.size() >1){

				Map<String,String> mainR = results.get(0);
				if(mainR.get("type").equalsIgnoreCase("video")) {
					String previewUrl = mainR.get("src").replace(".mp4", ".jpg").replace(".3gp", ".jpg");

					Glide.with(mContext).load(previewUrl).asBitmap()
							.placeholder(defaultIcon).error(defaultIcon)
							.into(hodler.iv_image);
				}
			}
		}


		String headImgUrl = ex.getCreaterHostAddress() + "/getHeadIcon?userId=" + ex.getCreaterId();
		// Failures while starting the head icon load are caught and printed, so the row is still
		// returned.
		try {
			Glide.with(mContext).load(headImgUrl).asBitmap().transform(new  CycleTransform(mContext))
					.placeholder(R.drawable.default_head).error(R.drawable.default_head)
					.into(hodler.userHeadIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}


		if(ex.getCatalogName().equalsIgnoreCase("album")){

			// For albums, the title is the text entries joined with newlines and trimmed; if
			// nothing remains, a fixed placeholder sentence is shown.
			List<Map<String, String>> results  = CmsUtil.analyzeCms(ex.getContext());

			String titleStr = "";
			for(Map<String,String> map : results){
				if(map.get("type").equalsIgnoreCase("text")) {
					titleStr += map.get("result") + "\n";
				}
			}

			titleStr = titleStr.trim();
			if(titleStr.length() == 0){
				hodler.tv_title.setText("这家伙很懒，什么都没写");
			}else{
				hodler.tv_title.setText(titleStr);
			}

		}else{
			hodler.tv_title.setText(ex.getTitle());
		}


		hodler.agentName.setText(ex.getCreaterName());

		// The read count comes first and the praise count second, each after its own prefix
		// character.
		hodler.praisecount.setText("\ue652"+ex.getReadCount()+"      \ue60f"+ ex.getPraiseCount());

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_image;
		ImageView userHeadIcon;
		TextView tv_title;
		TextView agentName;
		TextView praisecount;
		TextView source;
		TextView distance;
		View playbutton;

	}
}
