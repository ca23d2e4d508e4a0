/*
 * Binds a list of album-style content items to rows and drives each row's remote actions: delete,
 * praise, red-package tipping, posting a discussion and lazily loading discussions. getView fills
 * a recycled ViewHolder from the item, then attaches click listeners that capture that item. The
 * listeners call cmsManager methods on the item's server through JavaRemoteCallClient. Responder
 * callbacks post Messages to Handlers, which change the shared mDatas list, the item's cached
 * discussions and the row views. Discussions are fetched once per item and cached on it, so later
 * binds render from the cache without a remote call.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.CmsMsg;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.dialog.SendRedPackageDialog;
import com.mobile.pro.prokf.fragment.CmsBaseAdapter;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.CmsDiscuss;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmsExAlbumAdapter extends CmsBaseAdapter {

	/**
	 * Only stored and returned through isCanScroll/setCanScroll; nothing else here reads it.
	 */
	private boolean canScroll = false;

	private int icon = R.drawable.chatrobot;

	/**
	 * Sent as the first argument of every cmsManager remote call made by this adapter (delete,
	 * praise, discussion save and load), whatever catalog the item itself reports.
	 */
	private String catalogName;

	//消息提示处理机器
	private Handler mHandler = new Handler() {

		// Handles replies to delete requests. Code 18 carries the remote result, which is cast to
		// String and matched case-insensitively against item ids. The first match is removed from
		// mDatas and the loop stops at once, so the list is never changed again while it is being
		// iterated. Code 19 (a null result or a status callback) shows a failure toast. Every path
		// ends with notifyDataSetChanged.
		public void handleMessage(Message msg) {
			if (msg.what == 18) {
				String itemId = (String) msg.obj;
				for (CmsItem item : mDatas) {
					if (item.getId().equalsIgnoreCase(itemId)) {
						mDatas.remove(item);
						notifyDataSetChanged();
						break;
					}
				}
				notifyDataSetChanged();
			} else if (msg.what == 19) {
				((BaseActivity) mContext).showToast("删除失败");
			}
			notifyDataSetChanged();
		}
	};

	//更新列表数据
	protected List<CmsItemEx> mDatas;

	protected Context mContext;

	/**
	 * Caches a row's child views so a recycled convertView skips the findViewById lookups. Every
	 * field is rewritten or re-listened on each bind, because a holder can be reused for a
	 * different item.
	 */
	private	class ViewHolder {
		ImageView iv_image;

		JZVideoPlayerStandard video_player;

		ImageView userHeadIcon;
		// 标题
		TextView cms_title;
		// 创建时间
		TextView createTime; 

		TextView praisebutton;

		TextView agentName;
		TextView userphone;
		TextView communityName;
		TextView cmscontent;
		LinearLayout cmsDiscussLayout;
		View line1;
		View contentLayouthead;

		TextView redpackagebutton;
		Button publishDiscussButon;
		EditText discussEdit;
		TextView tv_praisecount;

		TextView deletebutton;

		/**
		 * The item this holder is currently bound to. The async discussion loader compares it with
		 * the item it was started for, so results never land on a row that has since been recycled
		 * for another item.
		 */
		CmsItemEx boundItem;
	}


	public boolean isCanScroll() {
		return canScroll;
	}

	@Override
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	/**
	 * Keeps a reference to the caller's list, not a copy. Removals made by the delete handler
	 * therefore also change the caller's list. mContext must be a BaseActivity, because dialogs,
	 * toasts and navigation cast it.
	 */
	public CmsExAlbumAdapter(Context context, List<CmsItemEx> datas,int icon,String catalogName) {
		super();
		this.mContext = context;
		this.mDatas = datas;

		this.icon = icon;
		this.catalogName = catalogName;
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
		// The position doubles as the row id, so ids are not stable across removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CmsItemEx cmsItem = mDatas.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the new row is not attached here; the ListView
			// attaches the returned view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_album_community, null);
			holder = new ViewHolder();
			holder.iv_image =  convertView.findViewById(R.id.iv_image);
			
			holder.video_player = convertView.findViewById(R.id.video_player);
			holder.userHeadIcon = convertView.findViewById(R.id.userHeadIcon);
			holder.cms_title =  convertView.findViewById(R.id.cms_title);
			holder.createTime =  convertView.findViewById(R.id.createTime);

			holder.praisebutton =  convertView.findViewById(R.id.praisebutton);
			holder.agentName =  convertView.findViewById(R.id.agentName);
			holder.userphone =  convertView.findViewById(R.id.userphone);
			holder.communityName =  convertView.findViewById(R.id.communityName);
			holder.cmscontent =  convertView.findViewById(R.id.cmscontent);
			holder.cmsDiscussLayout =  convertView.findViewById(R.id.cmsDiscussLayout);
			holder.line1 =  convertView.findViewById(R.id.line1);
			holder.contentLayouthead =  convertView.findViewById(R.id.contentLayouthead);
			holder.redpackagebutton =  convertView.findViewById(R.id.redpackagebutton);
			holder.publishDiscussButon =  convertView.findViewById(R.id.publishDiscussButon);
			holder.discussEdit =  convertView.findViewById(R.id.discussEdit);
			holder.tv_praisecount =  convertView.findViewById(R.id.tv_praisecount);
			holder.deletebutton =  convertView.findViewById(R.id.deletebutton);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The delete button is shown only when the item's creator id equals the signed-in agent
		// id, ignoring case.
		if (cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgentId)) {
			holder.deletebutton.setVisibility(View.VISIBLE);
		} else {
			holder.deletebutton.setVisibility(View.GONE);
		}
		holder.deletebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommAlertDialog commAlertDialog = new CommAlertDialog();
				commAlertDialog.setAlertMsg("确信要删除吗？");
				commAlertDialog.setDialogListener(new DialogListener() {
					@Override
					public void onConfirm(DialogFragment dialog) {

						// Runs only after the user confirms. The delete goes to the item's own
						// server, and the argument order is catalogName then item id. Every
						// outcome comes back to the field handler mHandler as code 18 or 19.
						JavaRemoteCallClient remoteCallClient = JavaRemoteUtils.getFriendRemoteObject(cmsItem.getServerAddress());
						remoteCallClient.callRemoteMethod("cmsManager","deleteCmsItem", new ICallRemoteJavaResponder() {
							@Override
							public void onResult(Object obj) {
								if(obj != null){
									Message msg = Message.obtain();
									msg.what = 18;
									msg.obj = obj;
									mHandler.sendMessage(msg);
								}else{
									Message msg = Message.obtain();
									msg.what = 19;
									msg.obj = obj;
									mHandler.sendMessage(msg);
								}
							}
							@Override
							public void onStatus(Object status) {
								Message msg = Message.obtain();
								msg.what = 19;
								msg.obj = status;
								mHandler.sendMessage(msg);
							}
						}, new Object[]{catalogName, cmsItem.getId()});
					}
					@Override
					public void onCancel(DialogFragment dialog) {
					}
					@Override
					public void onClose(DialogFragment dialog) {

					}
				});
				// Needs mContext to be a BaseActivity to reach its support FragmentManager.
				commAlertDialog.show(((BaseActivity) mContext).getSupportFragmentManager(),"commAlertDialog");
			}
		});

		// Media type 0 shows the first image; any other value shows the video player when the
		// first parsed entry is a video.
		if(cmsItem.getMediaType() == 0){
			holder.video_player.setVisibility(View.GONE);

			if(cmsItem.getImages() != null && cmsItem.getImages().size() > 0){
				holder.iv_image.setVisibility(View.VISIBLE);
				Glide.with(mContext).load(cmsItem.getServerAddress() + "/getCommonFile/" + cmsItem.getImages().get(0).getSaveFileName())
						.asBitmap()
						.placeholder(R.drawable.default_head)
						.error(R.drawable.default_head)
						.into(holder.iv_image);
			}else{
				holder.iv_image.setVisibility(View.GONE);
			}
		}else{
			// Both media views are hidden first, so a recycled row never keeps the image or video
			// of its previous item. Only the first parsed entry is checked, and only when it is a
			// video.
			holder.iv_image.setVisibility(View.GONE);
			holder.video_player.setVisibility(View.GONE);
			List<Map<String,String>> fileItem = CmsUtil.analyzeCms(cmsItem.getContext());
			if(fileItem != null && fileItem.size() > 0){
				Map<String,String> itemInfo = fileItem.get(0);
				if(itemInfo.get("type").equalsIgnoreCase("video")){
					holder.video_player.setVisibility(View.VISIBLE);
					holder.video_player.setUp(itemInfo.get("src"), 1, "");
					// The thumbnail URL is derived from the video URL by swapping the extension.
					// For example, ".../clip.mp4" becomes ".../clip.jpg", and a .3gp source is
					// handled the same way.
					Glide.with(mContext).load(itemInfo.get("src").replace(".mp4",".jpg").replace(".3gp",".jpg")).asBitmap()
							.into(holder.video_player.thumbImageView);
				}
			}
		}
		try {
			// The creator's avatar is fetched from the creator's host rather than from the item's
			// server. Any exception while starting the load is printed, and the row still binds.
			String url = cmsItem.getCreaterHostAddress() + "/getHeadIcon?userId=" + (cmsItem.getCreaterId());
			Glide.with(mContext)
					.load(url).asBitmap()
					.transform(new CycleTransform(mContext))
					.placeholder(R.drawable.default_head)
					.error(R.drawable.default_head)
					.into(holder.userHeadIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder strBuilder = new StringBuilder();

			// 解析文本 多文本显示
			List<Map<String, String>> cmsDetail = CmsUtil.analyzeCms(cmsItem.getContext());
			// Only "text" entries contribute, each followed by a newline, and the result is
			// trimmed. For example, text entries "a" and "b" with an image between them give
			// "a\nb". Entries of other types are shown only through the media views above.
			for (Map<String, String> itemContext : cmsDetail) {
				if (itemContext.get("type").equalsIgnoreCase("text")) {
					strBuilder.append( itemContext.get("result") + "\n");
				}
			}

		// finalContent is final so the red-package listener can capture it and use it as the
		// relation title.
		final String finalContent = strBuilder.toString().trim();
		if(finalContent.length() > 0){
			holder.cmscontent.setVisibility(View.VISIBLE);
			holder.cmscontent.setText(finalContent);

		}else{
			holder.cmscontent.setVisibility(View.GONE);
		}


		holder.createTime.setText(DateUtil.getTimestampString(cmsItem.getCreateTime()));
		String userName =cmsItem.getCreaterName();

		// A friend record's display name, when one exists, replaces the creator name stored on the
		// item. addCmsDiscusscontext applies the same rule to discussion authors.
		FMAgent item = ContactManager.findFriendAgent(cmsItem.getCreaterId());
		if(item != null){
			userName = item.getShowName();
		}
		holder.agentName.setText(userName);
		if(holder.communityName != null) {
			if (TextUtils.isEmpty(cmsItem.getCommunityName())) {
				holder.communityName.setText("");
			} else {
				holder.communityName.setText("\ue60b" + StringUtil.getString(cmsItem.getCommunityName()));
			}
		}
		// The userphone view actually shows the red-package tip count, and it is cleared when the
		// count is zero.
		if (cmsItem.getRedPackageCount() > 0) {
			holder.userphone.setText(cmsItem.getRedPackageCount()+"人打赏了红包");
		}else{
			holder.userphone.setText("");
		}
		// The glyph depends on whether the current user has already praised this item. The praise
		// click handler switches to the same praised glyph.
		String praiseStr = "\ue60f";
		if (cmsItem.getIsPraise()) {
			praiseStr = "\ue63e";
		}

		// Builds a RedPackage with the recipient fields taken from the item's creator and the
		// sender fields taken from the signed-in agent and app site in SysConfig. The sender phone
		// is filled with the device model. This listener makes no remote call itself; it hands the
		// package, a title made by StringUtil.subStirng(finalContent, 20) and the item's server
		// address to SendRedPackageDialog.
		holder.redpackagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendRedPackageDialog sendRedPackageDialog = new SendRedPackageDialog();
				RedPackage redPackage = new RedPackage();
				redPackage.setCatalogName(cmsItem.getCatalogName());
				redPackage.setAcceptRedPackageAgentHostAddress(cmsItem.getCreaterHostAddress());
				redPackage.setAcceptRedPackageAgentHostId(cmsItem.getCreaterHostId());
				redPackage.setAcceptRedPackageAgentId(cmsItem.getCreaterId());
				redPackage.setAcceptRedPackageAgentName(cmsItem.getCreaterName());
				redPackage.setAcceptRedPackageAgentPublishPointId(cmsItem.getCreaterPublishPointId());
				redPackage.setAcceptRedPackageAgentNo(cmsItem.getCreaterAgentNo());

				
				redPackage.setRelationId(cmsItem.getId());
				redPackage.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
				redPackage.setSenderHostId(SysConfig.curAppSite.getAppSiteId());
				redPackage.setSenderAgentNo(SysConfig.curAgent.getUserName());
				redPackage.setSenderHostAddress(SysConfig.curAppSite.getDomainAddress());
				redPackage.setSenderId(SysConfig.curAgentId);
				redPackage.setSenderName(SysConfig.curAgent.getAgentName());
				redPackage.setSenderPhone(Build.MODEL);

				sendRedPackageDialog.setRedPackage(redPackage);
				sendRedPackageDialog.setRelationTitle(StringUtil.subStirng(finalContent,20));
				sendRedPackageDialog.setServerAddress(cmsItem.getServerAddress());
				sendRedPackageDialog.show(((BaseActivity)mContext).getSupportFragmentManager(),"SendRedPackageDialog");
			}
		});
		// Tapping the header opens ShowCmsItemActivity for this item. It passes the item's own
		// catalogName and server address, so the detail screen can query the same server.
		holder.contentLayouthead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowCmsItemActivity.class);
				intent.putExtra("cmsItemId",cmsItem.getId());
				intent.putExtra("catalogName",cmsItem.getCatalogName());
				intent.putExtra("serverAddress",cmsItem.getServerAddress());
				((BaseActivity)mContext).goActivity(intent);
			}
		});
		
		holder.praisebutton.setText(praiseStr);
		holder.tv_praisecount.setText(String.valueOf(cmsItem.getPraiseCount()));
		// A final copy of the holder, so the anonymous listeners and handlers can capture it.
		final ViewHolder holderRef = holder;
		holder.praisebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The update is optimistic. The count, the glyph and the count text change before
				// the remote addItemPraiseCount call. Both responder callbacks are empty, so these
				// local changes stay whatever the server answers. Because isPraise is set right
				// after the call is dispatched, further taps only show the "already praised"
				// toast.
				if (!cmsItem.getIsPraise()) {
					TextView praiseButton = (TextView) view;
					//更新点赞在上传到服务器
					cmsItem.setPraiseCount(cmsItem.getPraiseCount() + 1);

					praiseButton.setText("\ue63e");

					holderRef.tv_praisecount.setText(String.valueOf(cmsItem.getPraiseCount()));

					final PraiseUser praiseUser = new PraiseUser();
					praiseUser.setCreaterName(SysConfig.curAgent.getAgentName());
					praiseUser.setCreatePhone(Build.MODEL);
					praiseUser.setCreaterId(SysConfig.curAgent.getAgentId());
					praiseUser.setCreaterAgentNo(SysConfig.curAgent.getUserName());
					praiseUser.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					praiseUser.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					praiseUser.setRelationId(cmsItem.getId());

					JavaRemoteCallClient remoteCallClient = JavaRemoteUtils.getFriendRemoteObject(cmsItem.getServerAddress());
					remoteCallClient.callRemoteMethod("cmsManager", "addItemPraiseCount", new ICallRemoteJavaResponder() {
						@Override
						public void onResult(Object obj) {

						}

						@Override
						public void onStatus(Object status) {

						}
					}, new Object[]{catalogName, cmsItem.getId(), praiseUser});
					cmsItem.setIsPraise(true);
				} else {
					((BaseActivity) mContext).showToast("已经赞过了");
				}
			}
		});

		holder.publishDiscussButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blank input (after trim) is rejected with a toast, and no remote call is made.
				String context = holderRef.discussEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(context)) {

					// A Handler local to this click, which shadows the delete-handler field. It is
					// created on the UI thread inside onClick, so saveDiscuss replies are handled
					// there. Each reply first closes the tip dialog opened below, then code 8 (a
					// saved CmsDiscuss) updates the row and code 9 shows a failure toast.
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							((BaseActivity) mContext).closeTipDialog();
							if (msg.what == 8) {
								CmsDiscuss discuss = (CmsDiscuss) msg.obj;
								if(cmsItem.getCmsDiscussItems() == null){
									cmsItem.setCmsDiscussItems(new ArrayList<>());
								}
								// The saved discussion is appended to the item's cached list. Only
								// a one-element list is rendered, so existing rows in the layout
								// are not duplicated.
								cmsItem.getCmsDiscussItems().add(discuss);
								List<CmsDiscuss> discusses = new ArrayList<>();
								discusses.add(discuss);

								// The first discussion of an item also shows the list, hidden while empty.
								holderRef.cmsDiscussLayout.setVisibility(View.VISIBLE);
								holderRef.line1.setVisibility(View.VISIBLE);
								addCmsDiscusscontext(holderRef.cmsDiscussLayout, discusses);

								// The author notification is sent only when the item has a
								// non-null, non-empty creator agent number. Its relation id is the
								// new discussion's id.
								if(cmsItem.getCreaterAgentNo() != null && !cmsItem.getCreaterAgentNo().equalsIgnoreCase("")){
									//发送消息给文章主人
									CmsMsg cmsMsg = new CmsMsg();
									cmsMsg.setCatalogName(catalogName);
									cmsMsg.setCmsItemId(cmsItem.getId());
									cmsMsg.setTitle(cmsItem.getTitle());
									cmsMsg.setType(0);
									cmsMsg.setReplyAgentId(SysConfig.curAgent.getAgentId());
									cmsMsg.setReplayAgentName(SysConfig.curAgent.getAgentName());
									cmsMsg.setReplayAgentNo(SysConfig.curAgent.getUserName());
									cmsMsg.setReplayPublishPointId(SysConfig.curAgent.getPublishPointId());
									cmsMsg.setReplayHostId(SysConfig.curAppSite.getAppSiteId());
									cmsMsg.setRelationId(discuss.getId());//评论id
									cmsMsg.setContentText(discuss.getContext());
									cmsMsg.setServerAddress(cmsItem.getServerAddress());
									cmsMsg.setMsgTime(new Date());
									if(cmsItem.getImages() != null && cmsItem.getImages().size() > 0){
										cmsMsg.setIconUrl(cmsItem.getImages().get(0).getSaveFileName());
									}
									CmsUtil.sendCmsNotifyMsg(cmsMsg,cmsItem.getCreaterId(),cmsItem.getCreaterPublishPointId(),cmsItem.getCreaterHostId());
								}
							} else if (msg.what == 9) {
								((BaseActivity) mContext).showToast("评论失败");
							}
						}

					};

					// The input is cleared and the tip dialog opened before the remote call
					// starts, so the dialog stays up until the handler receives code 8 or 9.
					holderRef.discussEdit.setText("");
					((BaseActivity) mContext).openTipDialog(mContext.getResources().getString(R.string.saveloading));
					final JavaRemoteCallClient objAgentClient = JavaRemoteUtils.getFriendRemoteObject(cmsItem.getServerAddress());

					CmsDiscuss discuss = new CmsDiscuss();

					
					discuss.setCreaterId(SysConfig.curAgent.getAgentId());
					discuss.setCreaterAgentNo(SysConfig.curAgent.getUserName());
					discuss.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
					discuss.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
					discuss.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
					discuss.setCreatePhone(Build.MODEL);
					discuss.setCreaterName(SysConfig.curAgent.getAgentName());
					discuss.setContext(context);
					discuss.setCommuntyId(cmsItem.getCommuntyId());
					discuss.setItemId(cmsItem.getId());

					objAgentClient.callRemoteMethod("cmsManager", "saveDiscuss", new ICallRemoteJavaResponder() {
						@Override
						public void onResult(Object obj) {
							if (obj != null) {
								Message msg = Message.obtain();
								msg.what = 8;
								msg.obj = obj;
								mHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = 9;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void onStatus(Object status) {
							Message msg = Message.obtain();
							msg.what = 9;
							mHandler.sendMessage(msg);
						}
					}, new Object[]{catalogName, discuss});

				} else {
					((BaseActivity) mContext).showToast("请输入评论内容");
				}
			}
		});
		// Recycled rows may still hold discussion views from a previous item, so the layout is
		// emptied before any new rows are added.
		holderRef.cmsDiscussLayout.removeAllViews();
		holderRef.boundItem = cmsItem;
		if(cmsItem.getCmsDiscussItems() == null){
			// Discussions are fetched only while the item has no cached list. A successful reply
			// (code 7, carrying a Paging) is stored on the item even when the row has moved on to
			// another item, so the next bind of this item uses the cache. The reply is dropped if
			// a list appeared meanwhile, for example from a posted discussion. A null records list
			// becomes an empty list, so an item with no discussions is not fetched again.
			loadCmsDiscuss(cmsItem, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 加载失败时不带分页数据
					if (msg.what != 7) {
						return;
					}
					if (cmsItem.getCmsDiscussItems() != null) {
						return;
					}
					Paging paging = (Paging) msg.obj;
					List<CmsDiscuss> discusses = paging.getRecords();
					if (discusses == null) {
						discusses = new ArrayList<>();
					}
					cmsItem.setCmsDiscussItems(discusses);
					if (holderRef.boundItem != cmsItem) {
						return;
					}
					if (discusses.size() == 0) {
						holderRef.cmsDiscussLayout.setVisibility(View.GONE);
						holderRef.line1.setVisibility(View.GONE);
					} else {
						holderRef.cmsDiscussLayout.setVisibility(View.VISIBLE);
						holderRef.line1.setVisibility(View.VISIBLE);
						addCmsDiscusscontext(holderRef.cmsDiscussLayout, discusses);
					}
				}
			});
		}else{
			// An empty cached list hides both the discussion layout and its divider line.
			if ( cmsItem.getCmsDiscussItems().size() == 0) {
				holder.cmsDiscussLayout.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
			} else {
				holder.cmsDiscussLayout.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
				addCmsDiscusscontext(holder.cmsDiscussLayout, cmsItem.getCmsDiscussItems());
			}
		}

		return convertView;
	}

	/**
	 * Appends one inflated row per discussion, showing the author name plus ":" and the content
	 * rendered by CmsUtil.showCmsContent. The layout is never cleared here; getView clears it
	 * before a full render, and the post handler passes only the new discussion.
	 */
	private void addCmsDiscusscontext(LinearLayout cmsDiscussLayout, List<CmsDiscuss> discusses) {
		for(CmsDiscuss cmsDiscuss: discusses){
			View discussView = LayoutInflater.from(mContext).inflate(R.layout.list_item_album_cms_discuss, null);
			TextView agentName = (TextView) discussView.findViewById(R.id.agentName);
			String userName = cmsDiscuss.getCreaterName();
			FMAgent item = ContactManager.findFriendAgent(cmsDiscuss.getCreaterId());
			if(item != null){
				userName = item.getShowName();
			}
			agentName.setText(userName+":");

			LinearLayout discussTextLayout = (LinearLayout) discussView.findViewById(R.id.discusscontext);
			cmsDiscussLayout.addView(discussView);
			CmsUtil.showCmsContent(mContext,discussTextLayout,cmsDiscuss.getContext(),true,13);
		}
	}

	/**
	 * Requests the first page (index 0, size 100) of the item's discussions from the item's
	 * server, sorted by createTime ascending. The "curAgentNo" key is filled with the agent id. A
	 * non-null result is posted as code 7 with the Paging object. A null result or a status
	 * callback is posted as code 6, which the caller ignores.
	 */
	private void loadCmsDiscuss(CmsItemEx cmsItem, Handler mHandler) {
		int pageIndex = 0;
		int pageSize = 100;
		Map<String,String> sortInfo = new HashMap<>();
		sortInfo.put("sortField","createTime");
		sortInfo.put("sortType","asc");
		sortInfo.put("curAgentNo",SysConfig.curAgent.getAgentId());
		JavaRemoteCallClient remoteCallClient = JavaRemoteUtils.getFriendRemoteObject(cmsItem.getServerAddress());
		remoteCallClient.callRemoteMethod("cmsManager", "getCmsDiscussPaging", new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object obj) {
				if(obj != null){
					Message msg = Message.obtain();
					msg.what = 7;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}else{
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}
			@Override
			public void onStatus(Object status) {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = status;
				mHandler.sendMessage(msg);
			}
		}, new Object[]{catalogName, cmsItem.getId(), pageIndex, pageSize, sortInfo});
	}




}
