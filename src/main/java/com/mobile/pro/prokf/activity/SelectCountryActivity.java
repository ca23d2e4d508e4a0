/*
 * First step of the region picker: lists countries from the user server. Tapping a country returns
 * it directly, except the one country named by me_area_country, which opens SelectProvinceActivity
 * to pick a province and city. The result of those nested screens comes back through
 * onActivityResult and is passed on unchanged. Either way, this screen's caller gets a single
 * RESULT_OK intent.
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

public class SelectCountryActivity extends BaseActivity{
	private XListView countrylistview;//国家选择的listview
	/**
	 * Only one child screen is started from here, so a single request code is enough.
	 */
	private static final int SELECTPROVICE_REQUEST_CODE = 0x00;
	@Override
	public void initView() {
		setContentView(R.layout.activity_select_country);
		countrylistview = (XListView) findViewById(R.id.countrylistview);
		countrylistview.setPullRefreshEnable(false);
		countrylistview.setPullLoadEnable(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.me_selectarea));
		loadData();
	}

	@Override
	public void initListener() {
		
	}
	
	private void loadData()
	{
		openTipDialog(getResources().getString(R.string.loading), true);
		JavaRemoteUtils.getUserServer().callRemoteMethod("agentService",
				 "getCountryList", new ICallRemoteJavaResponder() {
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

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			closeTipDialog();
			switch (msg.what)
			{
				case 7:
				closeTipDialog();
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
					for (Map<String, Object> map : list)
					{
						map.put("item_go", ">");
					}
					// Country rows use the S_CITYNAME key for their label, and the click handler
					// reads the same key.
					String[] item = { "S_CITYNAME", "item_go" };
					SimpleAdapter adapter = new SimpleAdapter(
							SelectCountryActivity.this, list, R.layout.list_item_common,
							item, new int[] { R.id.item_label,
							R.id.item_go });
					countrylistview.setAdapter(adapter);
					countrylistview.setOnItemClickListener(itemOnClick);
					break;
				case 6:
					showToast(getResources().getString(R.string.neterror));
					// A failure closes the picker without a result.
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
			Map<String, Object> map = (Map<String, Object>) countrylistview.getAdapter().getItem(position);
			String countryname = map.get("S_CITYNAME").toString();
			Intent intent = new Intent(SelectCountryActivity.this,SelectProvinceActivity.class);
			// Only the country that matches me_area_country leads on to provinces. Any other
			// country is returned as the final choice, with no province or city.
			if(countryname.equalsIgnoreCase(getResources().getString(R.string.me_area_country)))
			{
				intent.putExtra("selectCountry", (Serializable)map);
				goActivityForResult(intent, SELECTPROVICE_REQUEST_CODE);
			}else
			{
				Intent data = new Intent();
				data.putExtra("selectCountry", (Serializable)map);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECTPROVICE_REQUEST_CODE:
				// If the province screen is cancelled or returns nothing, this list stays open so
				// another country can be picked. A successful result, holding country, province
				// and city, is forwarded as it is.
				if(resultCode==Activity.RESULT_OK&&data!=null){
					setResult(Activity.RESULT_OK,data);
					finish();
				}
				break;
		}
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

}
