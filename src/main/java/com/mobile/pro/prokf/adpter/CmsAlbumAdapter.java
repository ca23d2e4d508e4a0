/*
 * Binds each CmsItemEx album entry to a list row showing a cover image, the creator's circular
 * head icon, the title, creation time, creator name and phone, and a praise button. Images load
 * through Glide from serverAddress or from the creator's own host, with the icon resource as the
 * cover when an entry has no images. Tapping praise on an unpraised entry raises the count
 * locally, sends a PraiseUser built from SysConfig's current agent and site to serverAddress's
 * cmsManager under catalogName, and marks the entry praised; a later tap only shows a toast.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.fragment.CmsBaseAdapter;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.CommonFile;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

public class CmsAlbumAdapter extends CmsBaseAdapter {
	protected List<CmsItemEx> mDatas;
	protected Context mContext;
	/**
	 * Stored and returned through setCanScroll and isCanScroll only; getView never reads it.
	 */
	private boolean canScroll = false;
	/**
	 * Base address for the cover images and for the praise call.
	 */
	private String serverAddress;
	/**
	 * Drawable resource loaded as the cover when an entry has no images.
	 */
	private int icon;
    private String catalogName;
    
 
	public boolean isCanScroll() {
		return canScroll;
	}

	@Override
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public CmsAlbumAdapter(Context mContext, List<CmsItemEx> mDatas,String serverAddress,
			int icon,String catalogName) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.serverAddress=serverAddress;
		this.icon=icon;
		this.catalogName=catalogName;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CmsItem getItem(int i) {
		return mDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		ImageView iv_image;
		ImageView userHeadIcon;
		TextView cms_title;
		TextView createTime;
		TextView praisebutton;
		TextView agentName;
		TextView userphone;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final CmsItem cmsItem = mDatas.get(i);
		ViewHolder vh;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_album, null);
			vh = new ViewHolder();
			vh.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			vh.userHeadIcon = (ImageView) view.findViewById(R.id.userHeadIcon);
			vh.cms_title = (TextView) view.findViewById(R.id.cms_title);
			vh.createTime = (TextView) view.findViewById(R.id.createTime);
			vh.praisebutton = (TextView) view.findViewById(R.id.praisebutton);
			vh.agentName = (TextView) view.findViewById(R.id.agentName);
			vh.userphone = (TextView) view.findViewById(R.id.userphone);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// Only the first attached image is used as the cover; a saved file name "a.jpg" gives
		// serverAddress + "/getCommonFile/a.jpg".
		List list = cmsItem.getImages();
		if(list != null && list.size()>0){
			Glide.with(mContext)			
			.load(serverAddress+"/getCommonFile/"+((CommonFile) list.get(0)).getSaveFileName())
			.asBitmap()
			.placeholder(R.drawable.default_head)
			.error(R.drawable.default_head)
			.into(vh.iv_image);
		}else{
			Glide.with(mContext)			
			.load(icon)
			.asBitmap()
			.placeholder(R.drawable.default_head)
			.error(R.drawable.default_head)
			.into(vh.iv_image);
		}
		// The head icon comes from the creator's host address rather than serverAddress, with the
		// creator id as the userId query parameter.
		String headicon_url=cmsItem.getCreaterHostAddress()+"/getHeadIcon?userId="+cmsItem.getCreaterId();
		try {
			Glide.with(mContext)			
			.load(headicon_url)
			.asBitmap()
			.transform(new CycleTransform(mContext))
			.placeholder(R.drawable.default_head)
			.error(R.drawable.default_head)
			.into(vh.userHeadIcon);
		} catch (Exception e) {
           e.printStackTrace();			
		}
		
		vh.createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));
		vh.cms_title.setText("相册名称:"+cmsItem.getTitle());
		vh.agentName.setText(cmsItem.getCreaterName());
		if(cmsItem.getCreatePhone() != null){
			vh.userphone.setText(cmsItem.getCreatePhone());
		}
		else{
			vh.userphone.setText("");
		}
		// The button text is one of two icon-font glyphs followed directly by the count; the first
		// glyph is used when the entry is already praised.
		String iconfont = cmsItem.getIsPraise() ? "\ue63e" : "\ue60f";
		vh.praisebutton.setText(iconfont+cmsItem.getPraiseCount());
		// A new listener is attached on every bind and captures this row's cmsItem, so a recycled
		// row never acts on the item it showed before.
		vh.praisebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count and the flag change before the remote call and the responder ignores
				// both callbacks, so the row shows the praise whether or not the server records
				// it; a count of 5 becomes 6 at once. The toast branch casts mContext to
				// BaseActivity, so the adapter must be built with such an activity.
				if(!cmsItem.getIsPraise()){
					TextView tv_praise=(TextView) v;
					cmsItem.setPraiseCount(cmsItem.getPraiseCount()+1);
					tv_praise.setText("\ue63e"+cmsItem.getPraiseCount());
					PraiseUser user = new PraiseUser();
					user.setCreaterName(SysConfig.curAgent.getAgentName());
					// The phone field of the praise record carries the device model string from
					// Build.MODEL.
					user.setCreatePhone(Build.MODEL);
					user.setCreaterId(SysConfig.curAgent.getUserName());
					user.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					user.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					user.setRelationId(cmsItem.getId());
					JavaRemoteUtils.getFriendRemoteObject(serverAddress)
			    	.callRemoteMethod("cmsManager", "addItemPraiseCount", new ICallRemoteJavaResponder() {
						
						@Override
						public void onStatus(Object status) {
						}
						
						@Override
						public void onResult(Object obj) {
						}
					}, new Object[]{catalogName,cmsItem.getId(),user});
			    	cmsItem.setIsPraise(true);
				}else{
					((BaseActivity)mContext).showToast("已经赞过了");
				}
			}
		});
		return view;
	}
}
