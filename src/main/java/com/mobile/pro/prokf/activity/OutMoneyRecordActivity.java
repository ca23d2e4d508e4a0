/*
 * Lists the current agent's payment records page by page, appending each page to the list.
 * loaddata asks the main server's getAgentPayRecordPage for the page starting at mList.size(),
 * filtered by the agent's user name. Replies reach mHandler as message 6 (status) or 7 (a Paging).
 * Pull-to-refresh is off, and each load-more gesture requests the next page. Loading more is
 * switched off once a page comes back shorter than limit.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutMoneyRecordActivity extends BaseActivity {
	private PullToRefreshSwipeMenuListView payRecordlist;
	/**
	 * Page size, also used as the threshold for detecting the last page.
	 */
	private int limit = 10;
	/**
	 * Shared with the adapter; its size is the offset of the next request, so it must only grow by
	 * whole pages appended in order.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private CommonAdapter<Map<String, Object>> commonAdapter;
	/**
	 * Currency format for the default locale, allowing up to three fraction digits, with "元" added
	 * after it.
	 */
	private NumberFormat format = NumberFormat.getCurrencyInstance();
	@Override
	public void initView() {
		setContentView(R.layout.activity_out_money_record);
		payRecordlist = (PullToRefreshSwipeMenuListView) findViewById(R.id.payRecordlist);
		payRecordlist.setPullRefreshEnable(false);
		payRecordlist.setPullLoadEnable(true);
		format.setMaximumFractionDigits(3);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("我的付款记录");
		commonAdapter = new CommonAdapter<Map<String, Object>>(OutMoneyRecordActivity.this, mList,
				R.layout.payrecord_item) {
			@Override
			public void convert(ViewHolder helper,
					Map<String, Object> item) {
				// createTime must hold a Date, or the cast fails.
				helper.setText(R.id.record_date, DateUtil.getFormatDate(((Date)item.get("createTime")).getTime()));
				float money=0;
				try{
					// A missing consumerMoney makes toString throw, and unparsable text makes
					// parseFloat throw; in both cases money stays 0.
					money=Float.parseFloat(item.get("consumerMoney").toString());
				}catch(Exception ex){
					
				}
				helper.setImageResource(R.id.headIcon, R.drawable.zhichu);
				helper.setText(R.id.paycount, format.format(money) + "元");
				helper.setText(R.id.notes, (String)item.get("notes"));
			}
		};
		payRecordlist.setAdapter(commonAdapter);
		loaddata();

	}

	private void loaddata() {
		Map<String, String> p=new HashMap<String, String>();
		p.put("userName", SysConfig.curAgent.getUserName());
		JavaRemoteCallClient remote = JavaRemoteUtils.getMainServer();
		remote.callRemoteMethod("payRecordManager", "getAgentPayRecordPage",
				new ICallRemoteJavaResponder() {

					@Override
					public void onStatus(Object status) {
						Message msg = Message.obtain();
						msg.what = 6;
						msg.obj = status;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onResult(Object result) {
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}, new Object[] { mList.size(), limit,p });
	}

	@Override
	public void initListener() {
		payRecordlist.setXListViewListener(new IXListViewListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onRefresh() {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onLoadMore() {
				loaddata();
			}
		});

	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeTipDialog();
			switch (msg.what) {
			case 6:
				try{
					showToast("加载失败");
				}catch(Exception ex){
					
				}
				// The load-more footer is stopped on failure as well, so the gesture can be tried
				// again.
				payRecordlist.stopLoadMore();

				break;
			case 7:
				Paging p = (Paging) msg.obj;
				List<Map<String, Object>> results = p == null ? null : p
						.getRecords();
				// Example: 7 records (fewer than 10) switch loading off; exactly 10 keeps it on,
				// and an empty page on the next request switches it off.
				if (results == null||results.size()==0||results.size()<limit) {
					payRecordlist.setPullLoadEnable(false);
				} 
				// Only non-empty pages are appended, so mList.size() stays equal to the number of
				// records received.
				if(results!=null&&results.size()>0){
					mList.addAll(results);
					commonAdapter.notifyDataSetChanged();
				}
				payRecordlist.stopLoadMore();
				break;

			}

		};
	};

	@Override
	public Handler getHandler() {
		return null;
	}

}
