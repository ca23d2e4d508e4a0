/*
 * Lists the current agent's screened entries fetched from the user server and lets each row be
 * removed by swiping to a one-item menu. loadData requests the full list, and the remote callbacks
 * hand results to mHandler as messages. In the handler, code 7 replaces mItems, 6 (load failure)
 * shows an error and closes the screen, 18 (delete succeeded) triggers a fresh loadData, and 19
 * (delete failure) only shows an error. mItems is shared by the handler, the adapter and the swipe
 * listener, and stays null until the first load answers, so the adapter reports zero rows until
 * then.
 */
package com.mobile.pro.prokf.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.ScreenMsg;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

public class ScreenMsgActivity extends BaseActivity
{
	/**
	 * Created in initView and refreshed by mHandler after each load; it reads mItems directly
	 * rather than holding its own copy.
	 */
	private ScreenMsgAdpter adpter;
	/**
	 * Replaced wholesale on every successful load, never appended to; null before the first
	 * result.
	 */
	private List<ScreenMsg> mItems;
	private PullToRefreshSwipeMenuListView screenmsglistview;

	@Override
	public void initView() {
		setContentView(R.layout.activity_screen_msg);
		screenmsglistview =(PullToRefreshSwipeMenuListView) findViewById(R.id.screenmsglistview);
		// Both pull gestures are off, so the list only changes through loadData.
		screenmsglistview.setPullRefreshEnable(false);
		screenmsglistview.setPullLoadEnable(false);
		adpter=new ScreenMsgAdpter();
		screenmsglistview.setAdapter(adpter);
		// Each row gets the same swipe menu with a single red button 70 dp wide, so the index
		// passed to onMenuItemClick is always 0 and is not checked.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,
						0x25)));
				openItem.setWidth(DrawInfo.dip2px(getApplicationContext(), 70));
				openItem.setTitle("解除");
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		screenmsglistview.setMenuCreator(creator);
		screenmsglistview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Captured in a final local before the remote call, so the callback still refers
				// to the swiped row even if mItems is replaced meanwhile.
				final ScreenMsg screenMsg=mItems.get(position);
				openTipDialog(getResources().getString(R.string.deleteloading), true);
				// The delete is addressed by both the entry id and its ip; on success the whole
				// list is reloaded instead of removing the row locally, so the view matches the
				// server.
				JavaRemoteUtils.getUserServer().callRemoteMethod("screenMsgManager", "deleteScreenMsg", new ICallRemoteJavaResponder() {
					@Override
					public void onResult(Object data) {
						Message msg = Message.obtain();
						msg.what = 18;
						msg.obj = screenMsg;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onStatus(Object data) {
						Message msg = Message.obtain();
						msg.what = 19;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				},screenMsg.getId(),screenMsg.getIp());
			}
		});
	}
	@Override
	public void initListener() {
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		// loadData here is the first request; it opens a loading dialog that mHandler closes.
		tv_title.setText(getResources().getString(R.string.me10));
		loadData();
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	private void loadData() {
		openTipDialog(getResources().getString(R.string.loading), true);
		// The list is scoped to the agent in SysConfig.curAgent, which must be set before this
		// screen opens; the dialog opened above stays up until mHandler receives either result
		// code.
		JavaRemoteUtils.getUserServer().callRemoteMethod("screenMsgManager",
				"getAgentScreenMsgList",
						new ICallRemoteJavaResponder() {
							@Override
							public void onResult(Object data) {
								Message msg = Message.obtain();
								msg.what = 7;
								msg.obj = data;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onStatus(Object data) {
								Message msg = Message.obtain();
								msg.what = 6;
								msg.obj = data;
								mHandler.sendMessage(msg);
							}
						},SysConfig.curAgent.getAgentId());


	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that created
	 * the activity. Every branch starts by closing the tip dialog opened by loadData or the delete
	 * call.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeTipDialog();
			switch (msg.what){
				case 7:
					// A null payload becomes an empty list, so getCount and getView never see null
					// after a load.
					mItems=(List<ScreenMsg>) msg.obj;
					if(mItems==null){
						mItems=new ArrayList();
					}
					adpter.notifyDataSetChanged();
					break;
				case 18:
					// Reopens the loading dialog and fetches the list again; the deleted entry
					// disappears only once the server stops returning it.
					loadData();
					break;
				case 6:
                      // A failed load ends the screen, unlike a failed delete, which leaves it
                      // open.
                      showToast(getResources().getString(R.string.neterror));
                      finish();
					  break;
				case 19:
					showToast(getResources().getString(R.string.neterror));
					break;
			}
		}
	};

	private class ScreenMsgAdpter extends BaseAdapter{
        private class ViewHolder {
			TextView item_label;
			ImageView item_icon;
		}
		@Override
		public int getCount() {
			if(mItems==null){
				return 0;
			}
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
			ScreenMsgAdpter.ViewHolder holder = null;
			if (convertView == null) {
				// Row views are inflated once and reused through the ViewHolder tag, so only the
				// text and icon are rebound on later calls.
				convertView = LayoutInflater.from(ScreenMsgActivity.this).inflate(R.layout.list_item_screen, null);
				holder = new ScreenMsgAdpter.ViewHolder();
				holder.item_label = (TextView) convertView.findViewById(R.id.item_label);
				holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ScreenMsgAdpter.ViewHolder) convertView.getTag();

			}
			ScreenMsg screenMsg=mItems.get(position);
			// The ip is shown in parentheses only when non-empty: name "A" with ip "x" gives
			// "A(x)", while an empty or null ip gives just "A".
			holder.item_label.setText(screenMsg.getName()+(TextUtils.isEmpty(screenMsg.getIp())?"":"("+screenMsg.getIp()+")"));
			holder.item_icon.setImageResource(R.drawable.visitor);
			return convertView;
		}
	}
}
