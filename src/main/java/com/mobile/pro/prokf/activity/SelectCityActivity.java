/*
 * Last step of the country, province and city picker: fetches the cities of the province chosen on
 * the previous screen and returns the picked city together with the province and country maps.
 * initData reads both maps and the province id. loadData then queries the user server behind a
 * loading dialog, and mHandler fills the list once the reply arrives. A tap sets RESULT_OK with
 * all three maps and closes, so the earlier screens can pass the result up to their caller.
 */
package com.mobile.pro.prokf.activity;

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

public class SelectCityActivity extends BaseActivity{
	private XListView citylistview;
	private int provinceId;
	Map<String, Object> provincemap;
	private Map<String, Object> countryMap;
	@Override
	public void initView() {
		setContentView(R.layout.activity_select_city);
		citylistview = (XListView) findViewById(R.id.citylistview);
		citylistview.setPullRefreshEnable(false);
		citylistview.setPullLoadEnable(false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.me_selectarea));
		
		// The country map is not used here; it is only handed back so the final result holds the
		// whole chain.
		countryMap = (Map<String, Object>) getIntent().getSerializableExtra("selectCountry");
		provincemap = (Map<String, Object>) getIntent().getSerializableExtra("selectProvince");
		// selectProvince must be present and hold N_PROVID. The id may come as decimal text such
		// as "12.0", so it is parsed as a double and truncated to 12.
		provinceId = (int)Double.parseDouble(provincemap.get("N_PROVID").toString());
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
				 "getCityList", new ICallRemoteJavaResponder() {
					 @Override
					 public void onResult(Object data) {
						 // Only a non-null reply is forwarded to the handler.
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
				 new Object[] {provinceId});
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Closes the loading dialog for every message, whether success or failure.
			closeTipDialog();
			switch (msg.what) {
				case 7:
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
					for (Map<String, Object> map : list)
					{
						// Adds the arrow column shown on each row. These same maps are returned
						// later, so they carry this key too.
						map.put("item_go", ">");
					}
					String[] item = { "S_CITYNAME", "item_go" };
					SimpleAdapter adapter = new SimpleAdapter(
							SelectCityActivity.this, list, R.layout.list_item_common,
							item, new int[] { R.id.item_label,
							R.id.item_go });
					citylistview.setAdapter(adapter);
					citylistview.setOnItemClickListener(itemOnClick);
					break;
				case 6:
					showToast(getResources().getString(R.string.neterror));
					// A failed request closes the screen without setting a result.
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
			// Reads the tapped row's map through the list's adapter and returns it as the chosen
			// city.
			Map<String, Object> citymap = (Map<String, Object>) citylistview.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("selectCity", (Serializable)citymap);
			intent.putExtra("selectProvince", (Serializable)provincemap);
			intent.putExtra("selectCountry", (Serializable)countryMap);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
