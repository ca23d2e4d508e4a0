/*
 * Fetches one agent's monthly online-time totals from the user server and lists them. initData
 * reads the WMAgent passed under "agent", shows its name, and calls loadData. The remote callbacks
 * post message 6 for a status reply or 7 for a result to mHandler. mHandler closes the loading
 * dialog and either shows a toast or builds a SimpleAdapter from getMapList's rows.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.OnlineTime;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineTimeCountActivity extends BaseActivity {



	XListView onlinetimelistview;
	private WMAgent agent;
	private TextView agentName;
	/**
	 * Turns each OnlineTime into a map whose keys match the adapter's from array; a null list
	 * gives an empty result.
	 */
	private List<Map<String, Object>> getMapList(List<OnlineTime> onlinetimes){
		List<Map<String, Object>> mapList=new ArrayList<Map<String, Object>>();
		if(onlinetimes!=null){
			for(OnlineTime onlineTime:onlinetimes){
				Map<String, Object> map=new HashMap<String, Object>();
				String monthStr=String.valueOf(onlineTime.getTimeMonth());
				// Zero-pads single-digit months: month 3 becomes "03", while 12 is kept as is.
				if(monthStr.length()==1){
					monthStr="0"+monthStr;
				}
				// The label is the year, the year resource, the padded month, the month resource
				// and a full-width colon.
				String yearMonth =onlineTime.getTimeYear()+getResources().getString(R.string.yearstr)
						+monthStr
						+getResources().getString(R.string.monthstr)+"：";
				map.put("yearMonth", yearMonth);
				String timeStr=DateUtil.getTimeCount(this, onlineTime.getTimeCount());
				map.put("timeCount", timeStr);
				mapList.add(map);
			}
		}
		
		return mapList;
	}
	
	
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_online_time_count);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		onlinetimelistview=(XListView)findViewById(R.id.onlinetimelistview);
		onlinetimelistview.setPullLoadEnable(false);
		onlinetimelistview.setPullRefreshEnable(false);
		agentName=(TextView)findViewById(R.id.agentName); 
		tv_title.setText(getResources().getString(R.string.custom_service8));
		// Callers must supply a WMAgent under "agent"; both the name label and the request's agent
		// id read it.
		agent=(WMAgent)getIntent().getSerializableExtra("agent");
		agentName.setText(agent.getAgentName());
		loadData();
	}

	private void loadData(){
		JavaRemoteCallClient userServer=JavaRemoteUtils.getUserServer();
		// Every message mHandler receives closes this dialog first.
		openTipDialog(getResources().getString(R.string.loading), true);
		userServer.callRemoteMethod("onlineTimeManager", "getOnlineTimeList", new ICallRemoteJavaResponder() {
			@Override
			public void onStatus(Object status) {
				Message msg=Message.obtain();
				msg.what=6;
				msg.obj=status;
				mHandler.sendMessage(msg);
			}
			@Override

			public void onResult(Object result) {
				// A null result posts nothing to the handler.
				if(result!=null){
					Message msg=Message.obtain();
					msg.what=7;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}
			}
		}, new Object[]{agent.getAgentId()});
	}
	@Override
	public void initListener() {
	
	}


	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			closeTipDialog();
			switch(msg.what){
			case 6:
				showToast(getResources().getString(R.string.neterror));
				break;
			case 7:
				List<OnlineTime> onlinetimes=(List<OnlineTime>)msg.obj;
				// An empty list still goes on to install an adapter with no rows, so the toast
				// appears over an empty list.
				if(onlinetimes==null||onlinetimes.size()==0){
					showToast(getResources().getString(R.string.nodata));
				}
				SimpleAdapter sa=new SimpleAdapter(OnlineTimeCountActivity.this, getMapList(onlinetimes), R.layout.list_item_onlinetime,
						new String[]{"yearMonth","timeCount"},
						new int[]{R.id.onlinetime_yearMonth,R.id.onlinetime_timeCount});
				onlinetimelistview.setAdapter(sa);
				break;
			}
		};
	};
	@Override
	public Handler getHandler() {
		return mHandler;
	}

}
