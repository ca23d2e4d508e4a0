/*
 * Manages the current agent's list of common words, stored as HTML snippets, through the remote
 * "commWordsManager" service: load, save and delete. The remote callbacks only post Message codes
 * to mHandler: 7/6 for load, 8/9 for save, 18/19 for delete. mHandler then closes the tip dialog,
 * updates mItems, assigns it to SysConfig.commWordsList and refreshes the adapter. Adding and
 * editing both go through RichEditActivity with request code 1. mCommWords records which entry was
 * being edited between launching the editor and onActivityResult; null means a new entry.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.CommWords;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

import me.wcy.htmltext.HtmlText;

public class CommWordsTypeSettingActivity extends BaseActivity {

	/**
	 * Backing list for the adapter, null until the first load succeeds. Load replaces it; save and
	 * delete change it in place. Each change assigns this same list object to
	 * SysConfig.commWordsList.
	 */
	private List<CommWords> mItems;
	private CommWordsAdpter adpter;
	private PullToRefreshSwipeMenuListView commwordlistview;
	/**
	 * The entry opened for editing. It is null when adding, and is cleared after each save
	 * attempt.
	 */
	private CommWords mCommWords;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// Runs for every message, so it closes whichever dialog the load, save or delete call
			// opened.
			closeTipDialog();
			switch (msg.what) {
			case 7:// 加载成功
				// A null load result becomes an empty list, so getCount and a later insert on save
				// have a list to work with.
				mItems = (List<CommWords>) msg.obj;
				if (mItems == null) {
					mItems = new ArrayList<CommWords>();
				}
				SysConfig.commWordsList = mItems;
				adpter.notifyDataSetChanged();
				break;
			case 6:// 加载失败
				showToast(getResources().getString(R.string.neterror));
				// Without the initial list the screen cannot work, so a load failure shows the
				// error and closes it.
				finish();
				break;
			case 8:// 保存成功
				CommWords commWords = (CommWords) msg.obj;

				// The saved entry returned by the server is matched against the list by id,
				// ignoring case. On a match only the words are copied into the existing item.
				// Otherwise the returned object is inserted at the top, so a newly created entry
				// appears at position 0.
				boolean find = false;
				for (CommWords comm : mItems) {

					if (comm.getId().equalsIgnoreCase(commWords.getId())) {
						comm.setWords(commWords.getWords());
						find = true;
						break;
					}
				}
				if (!find) {
					mItems.add(0, commWords);
				}
				SysConfig.commWordsList = mItems;
				adpter.notifyDataSetChanged();
				break;
			case 9:// 保存失败
				// Refreshes the list because onStatus has already put the old words back into the
				// edited entry.
				adpter.notifyDataSetChanged();
				showToast(getResources().getString(R.string.neterror));
				break;

			case 18:// 删除成功
				commWords = (CommWords) msg.obj;
				// List.remove(Object) matches by equals. The object here is the same one taken
				// from mItems when the delete was chosen.
				mItems.remove(commWords);
				SysConfig.commWordsList = mItems;
				adpter.notifyDataSetChanged();
				break;

			case 19:// 删除失败
				showToast(getResources().getString(R.string.neterror));
				break;

			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_comm_words_type_setting);
		commwordlistview = (PullToRefreshSwipeMenuListView) findViewById(R.id.commwordlistview);
		// Pull-to-refresh and load-more are both off, so the list changes only through mHandler.
		commwordlistview.setPullRefreshEnable(false);
		commwordlistview.setPullLoadEnable(false);
		adpter = new CommWordsAdpter();
		commwordlistview.setAdapter(adpter);
		// Each row gets two swipe buttons in a fixed order. That order sets the index seen in
		// onMenuItemClick: 0 for edit, 1 for delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());

				editItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// Each button is 70 dp wide, converted to pixels for the current screen.
				editItem.setWidth(DrawInfo.dip2px(getApplicationContext(), 70));
				editItem.setTitle("修改");
				editItem.setTitleSize(16);
				editItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(editItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(DrawInfo.dip2px(getApplicationContext(), 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		commwordlistview.setMenuCreator(creator);

		commwordlistview.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				// position indexes mItems directly, matching the adapter's getItem.
				final CommWords commWords = mItems.get(position);
				if (index == 0) {
					// Remembered so that onActivityResult saves the edited text onto this existing
					// object. The editor receives the words with empty HTML tags removed.
					mCommWords = commWords;
					CommWordsTypeSettingActivity.this.startActivityForResult(
							new Intent(CommWordsTypeSettingActivity.this, RichEditActivity.class).putExtra("content", StringUtil.removeEmptyHtmlTags(commWords.getWords())), 1);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
				} else if (index == 1) {
					// Only the id is sent. The success message carries the local object, not the
					// server's reply, so mHandler can remove it from mItems.
					openTipDialog(getResources().getString(R.string.deleteloading), true);
					JavaRemoteUtils.getUserServer().callRemoteMethod("commWordsManager", "deleteCommWords", new ICallRemoteJavaResponder() {

						@Override
						public void onResult(Object obj) {

							Message msg = Message.obtain();
							msg.what = 18;
							msg.obj = commWords;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onStatus(Object obj) {

							Message msg = Message.obtain();
							msg.what = 19;
							msg.obj = obj;
							mHandler.sendMessage(msg);
						}

					}, new Object[] { commWords.getId() });
				}
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		tv_title.setText(getResources().getString(R.string.me4));
		tv_right.setText(getResources().getString(R.string.addlabel));
		loadData();

	}

	/**
	 * With no form entry, a new CommWords is created for the current agent. Otherwise the given
	 * object is changed in place before the call. Its previous words are captured so a failed save
	 * can restore them, and the whole object is sent to the server.
	 */
	public void saveCommWords(CommWords formCommWords, String commWordsStr) {

		final CommWords commWords;
		if (formCommWords == null) {
			commWords = new CommWords();
			commWords.setAgentId(SysConfig.curAgent.getAgentId());

		} else {
			commWords = formCommWords;
		}

		final String oldWords = commWords.getWords();
		commWords.setWords(commWordsStr);
		openTipDialog(getResources().getString(R.string.saveloading), true);
		JavaRemoteUtils.getUserServer().callRemoteMethod("commWordsManager", "saveCommWords", new ICallRemoteJavaResponder() {

			@Override
			public void onResult(Object obj) {
				// A success message is posted only for a non-null reply. It carries the server's
				// object, which mHandler merges into mItems by id.
				if (obj != null) {
					mCommWords = null;
					Message msg = Message.obtain();
					msg.what = 8;
					msg.obj = obj;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStatus(Object obj) {
				// Rolls back the in-place edit so the list keeps showing the stored text.
				commWords.setWords(oldWords);
				mCommWords = null;
				Message msg = Message.obtain();
				msg.what = 9;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}

		}, new Object[] { commWords });
	}

	@Override
	public void initListener() {
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared so that the editor's result is saved as a new entry, not onto the last
				// edited one.
				mCommWords = null;
				CommWordsTypeSettingActivity.this.startActivityForResult(new Intent(CommWordsTypeSettingActivity.this, RichEditActivity.class), 1);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Adding and editing share request code 1. A cancelled editor returns no RESULT_OK, so
		// nothing is saved.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String commWordsStr = data.getStringExtra("content");
			if (mCommWords != null) {
				saveCommWords(mCommWords, commWordsStr);
			} else {
				saveCommWords(null, commWordsStr);
			}
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	private class CommWordsAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows an empty list until the first load assigns mItems.
			if (mItems == null)
				return 0;
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and keeps the label in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommWordsTypeSettingActivity.this).inflate(R.layout.list_commword_item, null);
				holder = new ViewHolder();
				holder.item_label = (TextView) convertView.findViewById(R.id.item_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Words are HTML. Empty tags are stripped before HtmlText renders them into the label.
			HtmlText.from(StringUtil.removeEmptyHtmlTags(mItems.get(position).getWords())).into(holder.item_label);

			return convertView;
		}

		private class ViewHolder {

			TextView item_label;
			View edit_button;
			View delete_button;
		}
	}

	/**
	 * Requests the current agent's list by agent id; the result arrives in mHandler as code 7 on
	 * success or 6 on failure.
	 */
	private void loadData() {
		openTipDialog(getResources().getString(R.string.loading), true);
		JavaRemoteUtils.getUserServer().callRemoteMethod("commWordsManager", "getCommWordsList", new ICallRemoteJavaResponder() {

			@Override
			public void onResult(Object obj) {

				Message msg = Message.obtain();
				msg.what = 7;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onStatus(Object obj) {

				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}

		}, new Object[] { SysConfig.curAgent.getAgentId() });
	}
}
