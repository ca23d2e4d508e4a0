/*
 * Shows a fixed list of four agent online states, ticks the row matching SysConfig.onlineState,
 * and lets the user move the tick by tapping a row. The choice lives only in the rows' selected
 * flags until finish(). finish() then copies the ticked value into the current agent, SysConfig
 * and the saved config, and sends it to the user server through updateAgentState. initView must
 * run before initData and initListener, because both use the list view it looks up.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.List;

public class OnlineStateSettingActivity extends BaseActivity {

	private XListView onlinestatelistview;
	OnlineStateAdpter onlineStateAdpter;
	/**
	 * One list row: stateValue is the code stored in SysConfig and sent to the server, and
	 * selected controls the row's check mark.
	 */
	private class OnlineState{
		int stateValue;
		String stateName;
		boolean selected;
	}
	/**
	 * Row order here is display order, so entry i is list position i+1 because of the header row.
	 */
	List<OnlineState> mItems;
	private class OnlineStateAdpter extends BaseAdapter{
		@Override
		public int getCount() {
			// mItems stays null until initData builds it, so the adapter reports no rows instead
			// of throwing.
			if(mItems==null){
				return 0;
			}
			return mItems.size();
		}
		private class ViewHolder{
			TextView item_label;
			TextView selectCheck;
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
			ViewHolder vh;
			// Reuses a recycled row when there is one; the holder kept in the tag saves repeated
			// findViewById lookups.
			if(convertView==null){
				convertView=LayoutInflater.from(OnlineStateSettingActivity.this).inflate(R.layout.online_state_item,null);
				vh=new ViewHolder();
				vh.item_label=(TextView)convertView.findViewById(R.id.item_label);
				vh.selectCheck=(TextView)convertView.findViewById(R.id.selectCheck);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			final OnlineState onlineState=mItems.get(position);
			vh.item_label.setText(onlineState.stateName);
			if(onlineState.selected){
				vh.selectCheck.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the mark's space reserved, so labels stay
				// aligned whether or not a row is ticked.
				vh.selectCheck.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_online_state_seting);
		onlinestatelistview=(XListView)findViewById(R.id.onlinestatelistview);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.me1));
		onlinestatelistview.setPullLoadEnable(false);
		onlinestatelistview.setPullRefreshEnable(false);
		mItems=new ArrayList<>();
		OnlineState item0=new OnlineState();
		// Stored values 0 and 1 both tick the first row; because that row's stateValue is 0, a
		// stored 1 is saved back as 0 on finish.
		if(SysConfig.onlineState==0 || SysConfig.onlineState==1){
			item0.selected=true;
		}
		item0.stateValue=0;
		item0.stateName="在线";
		mItems.add(item0);
		
		OnlineState item1=new OnlineState();
		// Values 2, 3 and 4 each tick one row; any other stored value leaves no row ticked.
		if(SysConfig.onlineState== 2){
			item1.selected=true;
		}
		item1.stateValue=2;
		item1.stateName="隐身";
		mItems.add(item1);
		
		OnlineState item2=new OnlineState();
		if(SysConfig.onlineState==3){
			item2.selected=true;
		}
		item2.stateValue=3;
		item2.stateName="忙碌";
		mItems.add(item2);
		
		OnlineState item3=new OnlineState();
		if(SysConfig.onlineState==4){
			item3.selected=true;
		}
		item3.stateValue=4;
		item3.stateName="请勿打扰";
		mItems.add(item3);
		onlineStateAdpter=new OnlineStateAdpter();
		onlinestatelistview.setAdapter(onlineStateAdpter);
	}

	@Override
	public void initListener() {
		onlinestatelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list view has a header row, so positions are offset by one
				OnlineState onlineState=mItems.get(position-1);
				// Clearing every flag before setting the tapped one keeps at most one row ticked.
				for(OnlineState state:mItems){
					state.selected=false;
				}
				onlineState.selected=true;
				onlineStateAdpter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void finish() {
		// Takes the first ticked row; if none is ticked, nothing is saved locally but the request
		// below still sends the unchanged SysConfig.onlineState.
		for(OnlineState state:mItems){
			if(state.selected){
				SysConfig.curAgent.setAgentState(state.stateValue);
				SysConfig.onlineState=state.stateValue;
				SysConfig.saveConfig(this);
				break;
			}
		}
		JavaRemoteCallClient userServer=JavaRemoteUtils.getUserServer();
		// Both callbacks are empty, so the result of the server update has no effect on this
		// screen.
		userServer.callRemoteMethod("mobileMseesageManager","updateAgentState", new ICallRemoteJavaResponder() {
			
			@Override
			public void onStatus(Object status) {
				
			}
			
			@Override
			public void onResult(Object result) {
				
			}
		}, new Object[]{SysConfig.curAgentId,SysConfig.onlineState});
		super.finish();
	}
	@Override
	public Handler getHandler() {
		return null;
	}
}
