/*
 * Runs a paged friend search on the main server with the filters passed in the launching intent,
 * and lists each match with its name, online state and a round head image. initData reads the
 * filters, binds the adapter and fetches the first page, and each later pull-up calls loadData
 * again. loadData sends the current row count as the offset and limit as the page size. Its
 * responder forwards the outcome as a message to mHandler, which appends the rows and turns
 * load-more on or off. Tapping a row opens the user detail screen with that row's agentId.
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
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity{
	/**
	 * Every page fetched is appended here. Its size is also the offset for the next request, so it
	 * should only grow through handleMessage.
	 */
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private CommonAdapter<Map<String, Object>> adapter;
    private XListView lv_results;
    private TextView info_text;
    private String sex,agentNo,mobileNumber,nickName;
    private int ageIndex,countryId,provinceId,cityId;
    /**
     * Also the cut-off for spotting the last page: a reply shorter than this turns load-more off.
     */
    private int limit = 10;//每次从数据库中查询的数量
	@Override
	public void initView() {
		setContentView(R.layout.activity_search_result_layout);
		lv_results = (XListView) findViewById(R.id.lv_results);
		// Only pull-up paging is used; pull-down refresh stays off.
		lv_results.setPullRefreshEnable(false);
		lv_results.setPullLoadEnable(true);
		info_text = (TextView) findViewById(R.id.info_text);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		sex = getIntent().getStringExtra("sex");
		ageIndex = getIntent().getIntExtra("ageIndex", 0);
		agentNo = getIntent().getStringExtra("agentNo");
		mobileNumber = getIntent().getStringExtra("mobileNumber");
		nickName = getIntent().getStringExtra("nickName");
		countryId = getIntent().getIntExtra("countryId",0);
		provinceId = getIntent().getIntExtra("provinceId",0);
		cityId = getIntent().getIntExtra("cityId",0);
		tv_title.setText("查询结果");
		adapter = new CommonAdapter<Map<String, Object>>(
				SearchResultActivity.this, mList,
				R.layout.search_agent_item) {
			@Override
			public void convert(ViewHolder holder,final Map<String, Object> map) {
				View contentView = holder.getConvertView();
				holder.setText(R.id.tv_name, StringUtil.getString((String)map.get("agentName")));
				TextView tv_state = (TextView) contentView.findViewById(R.id.tv_state);
				ImageView iv_pic = (ImageView) contentView.findViewById(R.id.iv_head_image);
				// onLine may arrive as a number in text such as "1.0", so it is parsed as a double
				// and truncated. A missing value counts as offline (0), and any non-zero value
				// shows as online.
				int isOnLine = 0;
				if(map.get("onLine") != null){
					isOnLine = (int)Double.parseDouble(map.get("onLine").toString());
				}
				if(isOnLine == 0)
				{
					tv_state.setText("[离线]");
				}else
				{
					tv_state.setText("[在线]");
				}
				// The image URL is the row's siteAddress plus the agent user name. The default
				// head is shown while the image loads and if it fails.
				Glide.with(SearchResultActivity.this).load(map
						.get("siteAddress")
						+ "/getHeadIcon?userId="
						+ map.get("agentUserName")).asBitmap().transform(new CycleTransform(SearchResultActivity.this)).placeholder(R.drawable.default_head)
						.error(R.drawable.default_head).into(iv_pic);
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 is not a data row, so clicks on it are ignored and row n maps to mList
				// entry n-1.
				if (position > 0) {
					Map<String, Object> map = mList.get(position-1);
					Intent intent = new Intent(SearchResultActivity.this, UserInfoActivity.class);
					intent.putExtra("agentNo", (String) map.get("agentId"));
					goActivity(intent);
				}
			}
		});
	}

	@Override
	public Handler getHandler() {
		// Returns null; replies for this screen go through the private mHandler instead.
		return null;
	}
	
	private void loadData()
	{
		// The three text filters are always put in the map, even when null. The optional filters
		// below are added only when they are set.
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("agentUserName", agentNo);
		queryMap.put("mobileNumber", mobileNumber);
		queryMap.put("agentName", nickName);
		if(sex != null && !sex.equalsIgnoreCase(""))
		{
			queryMap.put("sex", sex);
		}
		// ageIndex picks an age band: 1 is up to 18, 2 is 18–22, 3 is 23–26, 4 is 27–35 and 5 is
		// from 35 up. A value of 0, or any other value, sends no age bounds.
		if(ageIndex == 1)
		{
			queryMap.put("endAge", 18);
		}else if(ageIndex == 2)
		{
			queryMap.put("startAge", 18);
			queryMap.put("endAge", 22);
		}else if(ageIndex == 3)
		{
			queryMap.put("startAge", 23);
			queryMap.put("endAge", 26);
		}else if(ageIndex == 4)
		{
			queryMap.put("startAge", 27);
			queryMap.put("endAge", 35);
		}else if(ageIndex == 5)
		{
			queryMap.put("startAge", 35);
		}
		// A region id of 0, which is the intent default, means no filter at that level.
		if(countryId > 0)
		{
			queryMap.put("countryId", countryId);
		}
		if(provinceId>0)
		{
			queryMap.put("provinceId", provinceId);
		}
		if(cityId>0)
		{
			queryMap.put("cityId", cityId);
		}
		 // The arguments are offset, page size and filters. With 20 rows already shown, the call
		 // asks for at most 10 rows starting at offset 20.
		 JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger",
				 "findFriends", new ICallRemoteJavaResponder() {

					 @Override
					 public void onResult(Object data) {
						 Message msg = Message.obtain();
						 // 7 carries the Paging reply. 6 marks a status callback, which
						 // handleMessage treats as a network error.
						 msg.what = 7;
						 msg.obj = data;
						 mHandler.sendMessage(msg);
					 }

					 @Override
					 public void onStatus(Object status) {
						 Message msg = Message.obtain();
						 msg.what = 6;
						 mHandler.sendMessage(msg);
					 }

				 },
				 new Object[] { mList.size(), limit,  queryMap});
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and can touch the list and views.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 7:
					Paging paging = (Paging) msg.obj;
					List<Map<String, Object>> agentinfo = paging.getRecords();
					if (agentinfo != null && agentinfo.size() > 0)
					{
						mList.addAll(agentinfo);
						adapter.notifyDataSetChanged();
					}
					// A page shorter than limit is taken as the last one. For example, 4 rows back
					// with limit 10 turns load-more off, while exactly 10 rows keeps it on.
					if(agentinfo == null || agentinfo.size() < limit)
					{
						lv_results.setPullLoadEnable(false);
					}else
					{
						lv_results.setPullLoadEnable(true);
					}
				// If the list is still empty after a reply, the no-results text is shown and
				// paging stays off.
				if(mList.size() == 0)
				{
					info_text.setVisibility(View.VISIBLE);
					lv_results.setPullLoadEnable(false);
				}
					
					// Ends the footer's loading state whether or not any rows arrived.
					lv_results.stopLoadMore();
					break;
				case 6:
					lv_results.stopLoadMore();
					showToast(getResources().getString(R.string.neterror));
					break;
				default:
					break;
			}
		};
	};
}
