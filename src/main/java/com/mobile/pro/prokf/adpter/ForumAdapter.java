/*
 * Binds forum posts to rows with a cover image, the creator's round head icon, title, creator
 * name, and read and praise counts. Posts made by the current agent also get a delete button.
 * Confirming its dialog calls the remote deleteCmsItem method on the post's server. The callback
 * then posts code 18 or 19 to mHandler, which either removes the post from mDatas or shows a
 * failure toast. The Context must be a BaseActivity, since both the dialog and the toast go
 * through it.
 */
package com.mobile.pro.prokf.adpter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.fragment.CmsBaseAdapter;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.List;

public class ForumAdapter extends CmsBaseAdapter {

	protected List<CmsItemEx> mDatas;
	protected Context mContext;

	private boolean canScroll = false;
	private String serverAddress;

	/**
	 * The constructor overwrites this default with the icon it receives, which serves as the
	 * placeholder, the error image and the fallback cover.
	 */
	private int icon = R.drawable.chatrobot;

	public ForumAdapter(Context mContext, List<CmsItemEx> mDatas,String serverAddress,int icon) {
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
		final CmsItemEx cmsItem = mDatas.get(i);
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_forum, null);

			holder = new ViewHolder();
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.userHeadIcon = (ImageView) view.findViewById(R.id.userHeadIcon);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.praisecount = (TextView) view.findViewById(R.id.praisecount);
			holder.agentName = (TextView) view.findViewById(R.id.agentName);
			holder.deletebutton = (TextView) view.findViewById(R.id.deletebutton);

			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		//显示删除按钮
		if(cmsItem.getCreaterId().equalsIgnoreCase(SysConfig.curAgentId)){
			// Only the post's creator, matched against SysConfig.curAgentId ignoring case, sees
			// the button. The else branch hides it again when a row is recycled for another
			// author's post.
			holder.deletebutton.setVisibility(View.VISIBLE);
		}else{
			holder.deletebutton.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so it always deletes the post of the current
		// row, captured as the final cmsItem.
		holder.deletebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommAlertDialog commAlertDialog = new CommAlertDialog();
				commAlertDialog.setAlertMsg("确信要删除吗？");
				commAlertDialog.setDialogListener(new DialogListener() {

					// The call goes to the post's own server, with the catalog name and id as
					// arguments. A non-null result counts as success; a null result or any status
					// callback counts as failure. The outcome reaches the UI only through
					// mHandler, never directly from the callback.
					@Override
					public void onConfirm(DialogFragment dialogFragment) {
						// 18：删除成功，19：删除失败
						JavaRemoteUtils.getFriendRemoteObject(cmsItem.getServerAddress())
								.callRemoteMethod("cmsManager", "deleteCmsItem", new ICallRemoteJavaResponder() {
							@Override
							public void onResult(Object result) {
								if (result != null) {
									Message msg = Message.obtain();
									msg.what = 18;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}else{
									Message msg = Message.obtain();
									msg.what = 19;
									msg.obj = result;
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
						}, new Object[]{cmsItem.getCatalogName(), cmsItem.getId()});
					}

					@Override
					public void onCancel(DialogFragment dialogFragment) {

					}

					@Override
					public void onClose(DialogFragment dialogFragment) {

					}
				});
				commAlertDialog.show(((BaseActivity)mContext).getSupportFragmentManager(), "commAlertDialog");
			}
		});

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
				// A post that is not an ad and has no images shows icon, with default_head as
				// placeholder and error image.
				Glide.with(mContext)
						.load(icon)
						.asBitmap()
						.placeholder(R.drawable.default_head)// 占位图
						.error(R.drawable.default_head)// 出错时的图
						.into(holder.iv_image);
			}
		}

		// The head icon is requested from the creator's host. An exception while starting the load
		// is only printed, and the row is still completed.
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

		holder.praisecount.setText("\ue652"+cmsItem.getReadCount()+"      \ue60f"+cmsItem.getPraiseCount());

		return view;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter. The list change and notifyDataSetChanged happen on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == 18) {
				// On success the result is taken as the deleted post's id, and the first post with
				// that id, ignoring case, is removed. The loop breaks right after the removal, so
				// iteration does not go on over the changed list. mDatas is the list given to the
				// constructor, so the caller's list loses the post too.
				String messageId = (String)msg.obj;
				for(CmsItem cmsItem : mDatas) {
					if(cmsItem.getId().equalsIgnoreCase(messageId)) {
						mDatas.remove(cmsItem);
						notifyDataSetChanged();
						break;
					}
				}
				notifyDataSetChanged();
			}else if(what == 19) {
				((BaseActivity)mContext).showToast("删除失败");
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * Caches a row's child views so the lookups run once per inflated row.
	 */
	private class ViewHolder {
		ImageView iv_image;
		ImageView userHeadIcon;
		TextView tv_title;
		TextView deletebutton;
		TextView praisecount;
		TextView agentName;
	}
}
