/*
 * Middle step of the region picker: lists provinces from the user server. Tapping one opens
 * SelectCityActivity with that province and the country map received from the country screen. When
 * the city screen returns RESULT_OK, its intent, holding city, province and country, is forwarded
 * unchanged to this screen's caller, and this screen closes.
 */
package com.mobile.pro.prokf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SelectProvinceActivity extends BaseActivity{
	private XListView provincelistview;
	private static final int SELECTCITY_REQUEST_CODE = 0x00;
	/**
	 * Received from the country screen and only passed on to the city screen.
	 */
	private Map<String, Object> countryMap;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_select_province);
		provincelistview = (XListView) findViewById(R.id.provincelistview);
		provincelistview.setPullRefreshEnable(false);
		provincelistview.setPullLoadEnable(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.me_selectarea));
		countryMap = (Map<String, Object>) getIntent().getSerializableExtra("selectCountry");
		loadData();
	}

	@Override
	public void initListener() {
		
	}
	
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	private void loadData()
	{
		openTipDialog(getResources().getString(R.string.loading), true);
		JavaRemoteUtils.getUserServer().callRemoteMethod("agentService",
				 "getProvinceList", new ICallRemoteJavaResponder() {
					 @Override
					 public void onResult(Object data) {
						 if(data != null)
						 {
							 Message msg = Message.obtain();
							 msg.what = 7;
							 msg.obj = data;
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
				 },
				 new Object[] {});
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Closes the loading dialog for any message.
			closeTipDialog();
			switch (msg.what) {
				case 7:
					closeTipDialog();
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
					for (Map<String, Object> map : list)
					{
						map.put("item_go", ">");
					}
					// S_PROVNAME is the label column. The city screen later reads N_PROVID from
					// the same map.
					String[] item = { "S_PROVNAME", "item_go" };
					SimpleAdapter adapter = new SimpleAdapter(
							SelectProvinceActivity.this, list, R.layout.list_item_common,
							item, new int[] { R.id.item_label,
							R.id.item_go });
					provincelistview.setAdapter(adapter);
					provincelistview.setOnItemClickListener(itemOnClick);
					break;
				case 6:
					showToast(getResources().getString(R.string.neterror));
					// On failure the screen closes without a result, so the country screen stays
					// open.
					finish();
					break;
				default:
					break;
			}
		};
	};
	
	private AdapterView.OnItemClickListener itemOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> provincemap = (Map<String, Object>) provincelistview.getAdapter().getItem(position);
			Intent intent = new Intent(SelectProvinceActivity.this,SelectCityActivity.class);
			// The whole row map is passed so the city screen can read the province id and return
			// the map.
			intent.putExtra("selectProvince", (Serializable)provincemap);
			intent.putExtra("selectCountry", (Serializable)countryMap);
			goActivityForResult(intent, SELECTCITY_REQUEST_CODE);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECTCITY_REQUEST_CODE:
				// Only a successful pick is forwarded. Backing out of the city screen leaves the
				// province list open.
				if(resultCode==Activity.RESULT_OK&&data!=null){
					setResult(Activity.RESULT_OK,data);
					finish();
				}
				break;
		}
	}
}
