/*
 * Shows, page by page, the chat groups the main server returns for a group name and/or number
 * passed in the starting Intent. loadData sends both criteria with the count already loaded as the
 * offset and limit as the page size. The callbacks post message 7 with a Paging, or 6 on failure,
 * to mHandler. The handler appends each page to mList, the list the adapter displays, decides
 * whether load-more stays on, and shows info_text when nothing at all was found. Tapping a row
 * opens the group's detail screen with its id.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.biz.service.bean.MainChatGroup;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGroupResultActivity extends BaseActivity {

	private XListView lv_results;

	private CommonAdapter<Map<String, Object>> adapter;
	private List<Map<String, Object>> mList = new ArrayList<>();
	private TextView info_text;

	private String groupNumber, groupName;
	// 每页加载数量
	private int limit = 10;

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_result_layout);
		lv_results = (XListView) findViewById(R.id.lv_results);
		lv_results.setPullRefreshEnable(false);
		lv_results.setPullLoadEnable(true);
		info_text = findViewById(R.id.info_text);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		groupNumber = getIntent().getStringExtra("groupNumber");
		groupName = getIntent().getStringExtra("groupName");
		// Empty extras become null, so the request map carries null rather than "" for a criterion
		// that was not given; both may end up null.
		if (groupNumber == null || groupNumber.length() == 0) {
			groupNumber = null;
		}
		if (groupName == null || groupName.length() == 0) {
			groupName = null;
		}
		tv_title.setText("查询群结果");
		// Each record is a map whose "mainChatGroup" entry must hold a MainChatGroup, since
		// convert and the click handler cast and dereference it without checks.
		adapter = new CommonAdapter<Map<String, Object>>(SearchGroupResultActivity.this, mList, R.layout.search_group_item) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				MainChatGroup chatGroup = (MainChatGroup) item.get("mainChatGroup");
				MainPublishPoint publishPoint = (MainPublishPoint) item.get("mainPublishPoint");

				View view = helper.getConvertView();

				TextView tv_membercount = view.findViewById(R.id.tv_membercount);
				// The member count is prefixed with a fixed glyph and a space, so 12 members shows
				// that glyph followed by " 12".
				tv_membercount.setText("\ue646 " + String.valueOf(chatGroup.getMemberCount()));
				helper.setText(R.id.tv_name, StringUtil.getString(chatGroup.getChatGroupName()));

				// 群公告
				TextView tv_state = view.findViewById(R.id.tv_state);
				ImageView iv_head_image = view.findViewById(R.id.iv_head_image);
				tv_state.setText(StringUtil.getString(chatGroup.getChatGroupNote()));
				// Every row shows the same local drawable through CycleTransform, and that
				// drawable is also used as the placeholder and error image.
				Glide.with(SearchGroupResultActivity.this).load(R.drawable.a9p).asBitmap().transform(new CycleTransform(SearchGroupResultActivity.this)).placeholder(R.drawable.a9p).error(R.drawable.a9p).into(iv_head_image);
			}
		};
		lv_results.setAdapter(adapter);
		loadData();
	}

	@Override
	public void initListener() {
		lv_results.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 is not a data row, so row n maps to mList index n - 1.
				if (position > 0) {
					Map<String, Object> data = mList.get(position - 1);
					MainChatGroup chatGroup = (MainChatGroup) data.get("mainChatGroup");

					Intent intent = new Intent(SearchGroupResultActivity.this, GroupInfoActivity.class);
					intent.putExtra("chatGroupId", chatGroup.getId());
					goActivity(intent);
				}
			}
		});
	}

	private void loadData() {
		// A new map is built per request, but the criteria never change while the screen is open,
		// so every page uses the same filter.
		Map<String, Object> map = new HashMap<>();
		map.put("groupName", groupName);
		map.put("groupNumber", groupNumber);

		// Offset is mList.size() with page size limit, so after two full pages of 10 the next
		// request starts at offset 20.
		JavaRemoteUtils.getMainServer().callRemoteMethod("mainChatGroupManager", "getMainChatGroupPage", new ICallRemoteJavaResponder() {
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
				// Failure messages carry no payload; the handler only needs the code.
				mHandler.sendMessage(msg);
			}
		}, mList.size(), limit, map);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7:
					Paging paging = (Paging) msg.obj;
					List<Map<String, Object>> items = paging.getRecords();
					if (items != null && items.size() > 0) {
						mList.addAll(items);
						adapter.notifyDataSetChanged();
					}
					// A page shorter than limit, such as 4 of 10, means no more results and turns
					// load-more off; a full page keeps it on.
					if (items == null || items.size() < limit) {
						lv_results.setPullLoadEnable(false);
					} else {
						lv_results.setPullLoadEnable(true);
					}
					// Only when nothing was ever loaded is the empty-result text shown and paging
					// stopped for good.
					if (mList.size() == 0) {
						info_text.setVisibility(View.VISIBLE);
						lv_results.setPullLoadEnable(false);
					}
					// Called after the state changes here, and in the failure branch too, so the
					// footer spinner is stopped on both outcomes.
					lv_results.stopLoadMore();
					break;
				case 6:
					lv_results.stopLoadMore();
					showToast(getResources().getString(R.string.neterror));
					break;
			}
		}
	};

	@Override
	public Handler getHandler() {
		return null;
	}

}
