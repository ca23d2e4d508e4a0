/*
 * A search screen with two forms: one for people (account, mobile, nickname, sex, age range, area)
 * and one for groups (name, number). Each find button packs its form into extras and opens the
 * matching result activity. The sex and age dialogs write the chosen label back into their
 * `TextView`s, and the find button then reads those labels back. The area comes from
 * `SelectCountryActivity` through `onActivityResult`, which sets the three area ids and the place
 * text.
 */
package com.mobile.pro.prokf.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CommonSelectDialog;
import com.mobile.pro.prokf.dialog.SelectSexDialog;

import java.util.Map;

public class AddFriendOrGroup extends BaseActivity {
	/**
	 * Matched in `onActivityResult` to recognise the area picker's reply.
	 */
	private static final int SELECTAREA_REQUEST_CODE = 2;
	private Button btn_find;
	private Button btn_find_group;
	private EditText userName;
	private EditText mobileNumber;
	private EditText group_num;
	private EditText nickName;
	private EditText group_name;
	private TextView age;
	private TextView sex;
	private TextView place;
	private View sexLayout;
	private View ageLayout;
	private View arealayout;
	/**
	 * These ids stay 0 until an area is picked and are sent as they stand.
	 */
	private int countryId;
	private int provinceId;
	private int cityId;

	/**
	 * The same list fills the age dialog and turns the shown label back into `ageIndex`. Index 0,
	 * "不限", means no limit.
	 */
	final String[] items = { "不限", "18岁以下", "18-22岁", "23-26岁", "27-35岁",
			"35岁以上" };

	@Override
	public void initView() {
		setContentView(R.layout.add_friend_or_group);
		btn_find = (Button) findViewById(R.id.btn_find);
		userName = (EditText) findViewById(R.id.userName);
		mobileNumber = (EditText) findViewById(R.id.mobileNumber);
		nickName = (EditText) findViewById(R.id.nickName);
		group_name = (EditText) findViewById(R.id.group_name);
		btn_find_group = (Button) findViewById(R.id.btn_find_group);
		age = (TextView) findViewById(R.id.age);
		sex = (TextView) findViewById(R.id.sex);
		place = (TextView) findViewById(R.id.place);
		group_num = (EditText) findViewById(R.id.group_num);
		sexLayout = findViewById(R.id.sexLayout);
		ageLayout = findViewById(R.id.ageLayout);
		arealayout = findViewById(R.id.arealayout);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("查找");

	}

	@Override
	public void initListener() {
		btn_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(AddFriendOrGroup.this,
						SearchResultActivity.class);

				// "不限" is sent as an empty string; any other label is sent as its text.
				if (sex.getText().toString().equalsIgnoreCase("不限")) {
					it.putExtra("sex", "");
				} else {
					it.putExtra("sex", sex.getText().toString());
				}
				// The index is the position of the label in `items`, so "23-26岁" gives 3. If the
				// text matches no entry, `ageIndex` is not put at all.
				int i = 0;
				String ss = age.getText().toString();
				for (String s : items) {
					if (ss.equalsIgnoreCase(s)) {
						it.putExtra("ageIndex", i);
						break;
					}
					i++;
				}
				it.putExtra("agentNo", userName.getText().toString().trim());
				it.putExtra("mobileNumber", mobileNumber.getText().toString()
						.trim());
				it.putExtra("nickName", nickName.getText().toString().trim());
				it.putExtra("countryId", countryId);
				it.putExtra("provinceId", provinceId);
				it.putExtra("cityId", cityId);
				goActivity(it);
			}
		});
		btn_find_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(AddFriendOrGroup.this,
						SearchGroupResultActivity.class);
				it.putExtra("groupName", group_name.getText().toString().trim());
				it.putExtra("groupNumber", group_num.getText().toString().trim());
				goActivity(it);
			}
		});
		sexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This local list hides the field `items` within this listener. Index 0 is no
				// limit, 1 is man and 2 is female, the same order the click handler below relies
				// on.
				String[] items = new String[] { "不限",
						getResources().getString(R.string.man),
						getResources().getString(R.string.female) };
				SelectSexDialog dialog = new SelectSexDialog();
				// The preselection comes from the current text. Any text other than "不限" or the
				// man string selects index 2.
				if (AddFriendOrGroup.this.sex.getText().toString()
						.equalsIgnoreCase("不限")) {
					dialog.setSelectIndex(0);
				} else {
					if (AddFriendOrGroup.this.sex.getText().toString()
							.equalsIgnoreCase(
									getResources().getString(R.string.man))) {
						dialog.setSelectIndex(1);
					} else {
						dialog.setSelectIndex(2);
					}
				}
				dialog.setItems(items);
				dialog.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							AddFriendOrGroup.this.sex
									.setText(getResources().getString(
											R.string.man));
						} else if (which == 2) {
							AddFriendOrGroup.this.sex.setText(getResources()
									.getString(R.string.female));
						} else if (which == 0) {
							AddFriendOrGroup.this.sex.setText("不限");
						}
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "sex");
			}
		});
		ageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommonSelectDialog dialog = new CommonSelectDialog();
				dialog.setTitle("选择年龄");
				// The current label is preselected. If it matches nothing, the dialog keeps its
				// own default.
				int i = 0;
				String ss = age.getText().toString();
				for (String s : items) {
					if (ss.equalsIgnoreCase(s)) {
						dialog.setSelectIndex(i);
						break;
					}
					i++;
				}
				dialog.setItems(items);
				dialog.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here `items` is the age field array, because this listener declares no
						// local copy.
						AddFriendOrGroup.this.age.setText(items[which]);
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "commonSelectDialog");
			}
		});
		arealayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddFriendOrGroup.this,
						SelectCountryActivity.class);
				goActivityForResult(intent, SELECTAREA_REQUEST_CODE);
			}
		});
	}

	@Override
	public Handler getHandler() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an accepted result that carries data updates the area.
		if (requestCode == SELECTAREA_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null) {
			Map<String, Object> cityMap = (Map<String, Object>) data
					.getSerializableExtra("selectCountry");
			Map<String, Object> provMap = (Map<String, Object>) data
					.getSerializableExtra("selectProvince");
			Map<String, Object> curCityMap = (Map<String, Object>) data
					.getSerializableExtra("selectCity");
			String addressinfo = "";

			// The country is always read, while the province and the city may be absent. Parsing
			// through `Double` accepts both "12" and "12.0" and cuts the value to an int.
			addressinfo += cityMap.get("S_CITYNAME").toString();
			countryId = (int) Double
					.parseDouble(cityMap.get("N_CITYID").toString());
			// Resetting here stops an earlier, deeper choice from carrying over. For example,
			// choosing only a country after a city sets the province and city back to 0.
			provinceId = 0;
			cityId = 0;
			if (provMap != null) {
				provinceId = (int) Double.parseDouble(provMap.get("N_PROVID")
						.toString());
				addressinfo += " " + provMap.get("S_PROVNAME").toString();
				// The city is only looked at when a province is present.
				if (curCityMap != null) {
					cityId = (int) Double.parseDouble(curCityMap.get("N_CITYID")
							.toString());
					addressinfo += " " + curCityMap.get("S_CITYNAME").toString();
				}

			}
			// The place text shows the chosen names joined by spaces, as in "country province
			// city".
			place.setText(addressinfo);
		}
	}

}
