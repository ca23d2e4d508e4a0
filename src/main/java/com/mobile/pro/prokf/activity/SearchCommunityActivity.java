/*
 * Finds communities near the device and lets the user open one, filter by name, or go create a new
 * one. On start it asks for location permission and requests a single Tencent location fix; once
 * the fix arrives it stops updates and loads the first page from the main server. Every later
 * page, search and permission-granted retry goes through loadCommunitys, which pages by using the
 * current size of mItems as the offset and limit as the page size. Results come back to mHandler
 * as message 7 (a Paging) or 6 (failure), and nothing can be loaded until mtencentLocation is set.
 */
package com.mobile.pro.prokf.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.List;

public class SearchCommunityActivity extends BaseActivity implements TencentLocationListener
{

	private XListView communitylistview;
	/**
	 * Grows by appending each page; the search button clears it so the next request starts from
	 * offset 0.
	 */
	private List<Community> mItems=new ArrayList<Community>();
	private BaseAdapter adapter=new CommunityAdpter();
	/**
	 * Page size sent with every request, and also the threshold for deciding whether another page
	 * may exist.
	 */
	private int limit=10;
	private EditText communityName;
	private Button search_button;
	private View addCommunityItem;
	private TencentLocationManager locationManager;
	private TencentLocationRequest locationRequest;
	/**
	 * Set only by a successful location callback; null means no search may be sent yet, which the
	 * load-more and search handlers check.
	 */
	private TencentLocation mtencentLocation;

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_community);
		this.communitylistview= (XListView) this.findViewById(R.id.communitylistview);
		this.communitylistview.setPullRefreshEnable(false);
		// Load-more starts enabled and is switched off by mHandler once a page comes back short.
		this.communitylistview.setPullLoadEnable(true);
		this.addCommunityItem= this.findViewById(R.id.addCommunityItem);
		this.communityName= (EditText) this.findViewById(R.id.communityName);
		this.search_button= (Button) this.findViewById(R.id.search_button);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(R.string.community_join);
		communitylistview.setAdapter(adapter);
		chekpermission();
		locationManager=TencentLocationManager.getInstance(this);
		// Asks for administrative-area precision with cached results allowed; the same request
		// object is reused when permission is granted later.
		locationRequest=TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA).setAllowCache(true);
	    locationManager.requestLocationUpdates(locationRequest,this);
		// Closed by mHandler after the first page, or by onLocationChanged if the fix fails.
		openTipDialog(getResources().getString(R.string.gps_search_community));
	}
	private void chekpermission(){
		//check permision
		if(Build.VERSION.SDK_INT>=23){
			String[] mPermissions={
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE};
			// Only the first permission (coarse location) is checked, but all three are requested
			// together under request code 0.
			if(this.checkSelfPermission(mPermissions[0])!= PackageManager.PERMISSION_GRANTED){
				this.requestPermissions(mPermissions,0);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Retries the location request only when all of these hold: this is the code-0 request,
		// index 0 (coarse location) was granted, no fix is stored yet, and initData has already
		// created the manager.
		if(requestCode==0&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&mtencentLocation==null&&locationManager!=null){
			locationManager.requestLocationUpdates(locationRequest,this);
			openTipDialog(getResources().getString(R.string.gps_search_community));
		}
	}
    @Override
	public void initListener() {
		addCommunityItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(CreateCommunityActivity.class);
			}
		});
		this.communitylistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Without a fix there is nothing to search around, so the footer spinner is
				// stopped right away instead of waiting for a response.
				if(mtencentLocation!=null){
					loadCommunitys();
				}else {
					communitylistview.stopLoadMore();
					showToast("还未定位成功，请稍候再试");
				}
			}
		});
		this.communitylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of mItems indices, and a resulting index at or past
				// the end of mItems is ignored.
				int pos=position-1;
			    if(pos>=mItems.size()){
			    	return;
				}
				Community community=mItems.get(pos);
				Intent intent = new Intent(SearchCommunityActivity.this, CommunityInfoActivity.class);
				intent.putExtra("communityId",community.getId());
				goActivity(intent);
			}
		});
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mtencentLocation!=null){
					// Clearing first makes loadCommunitys send offset 0, so a new name filter
					// starts a fresh result set instead of appending to the old one.
					mItems.clear();
					adapter.notifyDataSetChanged();
					openTipDialog(getResources().getString(R.string.gps_search_community));
					loadCommunitys();
				}else {
					showToast("还未定位成功，请稍候再试");
				}

			}
		});
	}
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes whichever loading dialog opened the request; both result codes also stop the
			// footer spinner.
			closeTipDialog();
			switch (msg.what){
				case 7:
					communitylistview.stopLoadMore();
					Paging paging = (Paging) msg.obj;
					List<Community> items=paging.getRecords();
					if(items!=null&&items.size()>0){
						mItems.addAll(items);
						adapter.notifyDataSetChanged();
					}
					// A full page keeps load-more enabled, for example 10 items with a limit of
					// 10. A short or empty page, such as 7 items, means the end was reached and
					// disables it.
					if(items!=null&&items.size()>=limit){
						if(items!=null&&items.size()>=limit){
							communitylistview.setPullLoadEnable(true);
						}
					}else{
						communitylistview.setPullLoadEnable(false);
					}
					break;
				case 6:
					communitylistview.stopLoadMore();
					showToast(getResources().getString(R.string.neterror));
					break;
			}
		}
	};

	private class CommunityAdpter extends BaseAdapter{
		private class ViewHolder {
			TextView communityName;
			TextView address;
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchCommunityActivity.this).inflate(R.layout.community_item_layout, null);
				holder = new ViewHolder();
				holder.communityName = (TextView) convertView.findViewById(R.id.communityName);
				holder.address = (TextView) convertView.findViewById(R.id.communityaddress);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			Community community=mItems.get(position);
			holder.communityName.setText(community.getCommunityName());
			holder.address.setText(community.getCommunityAddress());
			return convertView;
		}
		
	}


	private void loadCommunitys() {
		// Requires mtencentLocation to be non-null; every caller checks or sets it first.
		double latitude= mtencentLocation.getLatitude();
		double longitude=mtencentLocation.getLongitude();
		// Arguments follow the callback in this order: offset (items already shown), page size,
		// latitude, longitude, a fixed 1.0, and the trimmed name filter, which is an empty string
		// when the box is blank.
		JavaRemoteUtils.getMainServer().callRemoteMethod("communityManager", "findCommunityPageListByGisPoint", new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object data) {
				// A null result posts no message, so the handler can treat every code 7 payload as
				// a Paging.
				if(data!=null){
					Message msg = Message.obtain();
					msg.what = 7;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onStatus(Object data) {
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		},mItems.size(),limit,latitude,longitude,new Double(1),communityName.getText().toString().trim());

	}
	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
		// Updates are removed on both paths, so one callback ends the location request; on success
		// the first page is loaded with the fix just stored.
		if(i==TencentLocation.ERROR_OK){
			mtencentLocation=tencentLocation;
			locationManager.removeUpdates(this);
			loadCommunitys();
		}else {
			closeTipDialog();
			locationManager.removeUpdates(this);
			showToast(getResources().getString(R.string.gps_getlocation_fail)+","+getResources().getString(R.string.gps_cannotchearch_community));
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		// Provider names are compared ignoring case. Only these provider and status pairs produce
		// a toast, and none of them stops the request.
		if(name.equalsIgnoreCase("wifi")&&status==0){
			showToast(getResources().getString(R.string.gps_switch_off)+","+getResources().getString(R.string.gps_cannotchearch_community));
		}
		if(name.equalsIgnoreCase("wifi")&&status==5){
			showToast(getResources().getString(R.string.gps_switch_off)+","+getResources().getString(R.string.gps_getlocation_fail));
		}
		if(name.equalsIgnoreCase("gps")&&status==0){
			showToast(getResources().getString(R.string.gps_switch_off)+","+getResources().getString(R.string.gps_getlocation_fail));
		}
	}
	@Override
	protected void onDestroy() {
		// Drops the listener in case the screen closes before a fix arrived.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
}
