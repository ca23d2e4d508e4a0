/*
 * Binds a list of CmsDiscuss comments to list rows, each showing the creator's name and round head
 * icon, the rendered content, a timestamp, a praise button and a reply button. getView reuses row
 * views through a ViewHolder stored as the view tag, then rebinds every field and listener for the
 * item at that position. A praise tap updates the item and its button locally, then sends a praise
 * record to the remote "cmsManager" service at serverAddress under catalogName. A reply tap passes
 * a reply prefix naming the creator to whichever of three hosting activities the context is.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.CmsItemDiscussActivity;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.activity.ShowPropertyActivity;
import com.mobile.pro.prokf.activity.UserInfoActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

public class CmsDiscussAdapter extends BaseAdapter{

	protected Context mContext;
	protected List<CmsDiscuss> mDatas;
	/**
	 * Address of the remote server that praise calls are sent to.
	 */
	private String serverAddress;
	/**
	 * Catalog name, sent as the first argument of every praise call.
	 */
	private String catalogName;

	/**
	 * The list is kept by reference, so later changes to it show up in getCount and getView.
	 */
	public CmsDiscussAdapter(Context mContext,
	                         List<CmsDiscuss> mDatas, String serverAddress, String catalogName) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		this.serverAddress = serverAddress;
		this.catalogName = catalogName;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CmsDiscuss getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when earlier items are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// A fresh row is inflated only when no recycled view is passed; a recycled view already
		// carries its holder as its tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_cms_discuss, null);
			holder = new ViewHolder();

			holder.iv_image = (ImageView) view
					.findViewById(R.id.iv_image);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.discusscontext = (LinearLayout) view.findViewById(R.id.discusscontext);
			holder.createTime = (TextView) view.findViewById(R.id.createTime);
			holder.feedbackbutton = (TextView) view.findViewById(R.id.feedbackbutton);
			holder.praisebutton = (TextView) view.findViewById(R.id.praisebutton);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		final CmsDiscuss cmsDiscuss = mDatas.get(position);
		String createrName = cmsDiscuss.getCreaterName();

		// A friend found for the creator id overrides the creator name carried on the comment.
		FMAgent fmAgent = ContactManager.findFriendAgent(cmsDiscuss.getCreaterId());
		if(fmAgent != null){
			createrName = fmAgent.getShowName();
		}
		holder.tv_title.setText(createrName);
		// The head icon URL joins the creator's host address with a query on the creator id.
		String headIconUrl = cmsDiscuss.getCreaterHostAddress()+"/getHeadIcon?userId="+cmsDiscuss.getCreaterId();

		// Load errors are caught and logged so the row is still returned without its icon.
		try {
			Glide.with(mContext).load(headIconUrl).asBitmap()
					.transform(new CycleTransform(mContext))
					.placeholder(R.drawable.default_head)
					.error(R.drawable.default_head)
					.into(holder.iv_image);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Listeners are set again on every bind, so a recycled row always acts on its current
		// item; the context must be a BaseActivity for the cast to succeed.
		holder.iv_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("agentNo", cmsDiscuss.getCreaterId());
				((BaseActivity)mContext).goActivity(intent);
			}
		});

		CmsUtil.showCmsDicussContent(mContext,holder.discusscontext,cmsDiscuss.getContext());

		holder.createTime.setText(DateUtil.getTimestampString(cmsDiscuss.getCreateTime()));

		// The prefix shows the praised state, followed by the count; for example, an unpraised
		// item with count 4 shows the second string followed by "4".
		String title = cmsDiscuss.getIsPraise()?"\ue63e":"\ue60f";
		holder.praisebutton.setText(title + cmsDiscuss.getPraiseCount());
		holder.praisebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first praise takes effect: the count goes from 4 to 5 and the button
				// updates before the remote call is made. The empty responder callbacks leave the
				// local state unchanged whatever the call returns.
				if (!cmsDiscuss.getIsPraise()){
					TextView textView = (TextView) v;
					cmsDiscuss.setPraiseCount(cmsDiscuss.getPraiseCount()+1L);
					String title = "\ue63e";
					textView.setText(title + cmsDiscuss.getPraiseCount());
					PraiseUser praiseUser = new PraiseUser();
					praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
					// The device manufacturer is stored in the phone field.
					praiseUser.setCreatePhone(Build.MANUFACTURER);
					praiseUser.setCreaterId(SysConfig.curAgent.getUserName());
					praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					praiseUser.setRelationId(cmsDiscuss.getId());

					JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager",
							"addDiscussPraiseCount", new ICallRemoteJavaResponder() {
								@Override
								public void onStatus(Object o) {

								}

								@Override
								public void onResult(Object o) {

								}
							}, new Object[]{catalogName, cmsDiscuss.getId(),praiseUser});
					// Once the item is marked praised, later taps show a toast instead.
					cmsDiscuss.setIsPraise(true);
				}else{
					((BaseActivity) mContext).showToast("已经赞过了");
				}
			}
		});

		holder.feedbackbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these three activity types receive the reply prefix; a tap under any other
				// context does nothing.
				if(mContext instanceof ShowCmsItemActivity){
					((ShowCmsItemActivity) mContext).insertMsgText("回复"+cmsDiscuss.getCreaterName()+":");
				}else if(mContext instanceof CmsItemDiscussActivity){
					((CmsItemDiscussActivity) mContext).insertMsgText("回复"+cmsDiscuss.getCreaterName()+":");
				} else if(mContext instanceof ShowPropertyActivity){
					((ShowPropertyActivity) mContext).insertMsgText("回复"+cmsDiscuss.getCreaterName()+":");
				}
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		TextView tv_title;
		ImageView iv_image;
		LinearLayout discusscontext;
		TextView createTime;
		TextView feedbackbutton;
		TextView praisebutton;
	}

}
