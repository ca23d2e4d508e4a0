/*
 * Shows the community ad management screen. It hosts a list fragment for the "communityAd"
 * catalog, filtered by SysConfig.communityId and sorted by createTime. Tapping the search input or
 * its button opens CmsSearchActivity with the same server address and catalog. tv_right opens
 * PublishFoodActivity, and the item it returns is added to the fragment. mHandler only closes the
 * tip dialog, adding a network-error toast for code 6.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;
import com.garrotix.biz.service.bean.CmsItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdActivity extends BaseActivity {

	private FoodMainListFragment myfragment;

	private static final int REQUESTCODE_PUBLISH = 1001;
	/**
	 * This initializer reads SysConfig when the activity object is built; initView reads it again
	 * before configuring the fragment.
	 */
	private String serverAddress = SysConfig.communityAppSite.getDomainAddress();
	/**
	 * The same catalog name goes to the fragment and to both the search and publish intents.
	 */
	private String catalogName = "communityAd";
	private EditText searchInput;
	private ImageButton search_clear, search_button;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 7:// 加载成功
				closeTipDialog();
				break;
			case 6:// 加载失败

				closeTipDialog();
				showToast(getResources().getString(R.string.neterror));
				break;
			}
		}
	};

	@Override
	public void initView() {

		setContentView(R.layout.activity_community_ad);
		searchInput = (EditText) findViewById(R.id.searchInput);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_button = (ImageButton) findViewById(R.id.search_button);

		serverAddress = SysConfig.communityAppSite.getDomainAddress();
		// All settings are applied before the commit, so the fragment starts with this catalog,
		// community, sort field and icon.
		myfragment = new FoodMainListFragment();
		myfragment.setCanScroll(true);
		myfragment.setShowPublishManaMenu(true);
		myfragment.setServerAddress(serverAddress);
		myfragment.setCatalogName(catalogName);
		myfragment.setCommuntyId(SysConfig.communityId);
		myfragment.setSortField("createTime");
		myfragment.setIcon(R.drawable.adicon);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, myfragment).commit();
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		tv_title.setText("社区广告管理");
		tv_right.setText("创建广告");

	}

	@Override
	public void initListener() {

		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSearch();
			}
		});

		// Tapping the field leads to the search screen instead of accepting typing here. goSearch
		// sends no keyword, so CmsSearchActivity opens straight in input mode without loading a
		// list.
		searchInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goSearch();
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The publish screen gets the same server and catalog. Its result returns under
				// REQUESTCODE_PUBLISH.
				Intent intent = new Intent(CommunityAdActivity.this, PublishFoodActivity.class);
				intent.putExtra("serverAddress", serverAddress);
				intent.putExtra("catalogName", catalogName);
				goActivityForResult(intent, REQUESTCODE_PUBLISH);
			}
		});
	}

	private void goSearch() {

		Intent intent = new Intent(CommunityAdActivity.this, CmsSearchActivity.class);
		intent.putExtra("serverAddress", serverAddress);
		intent.putExtra("catalogName", catalogName);
		goActivity(intent);
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful publish that returns data is handled. The returned "cmsItem" is
		// wrapped in a one-element list because addCmsItems takes a list.
		if (requestCode == REQUESTCODE_PUBLISH && resultCode == RESULT_OK && data != null) {
			CmsItem cmsItem = (CmsItem) data.getSerializableExtra("cmsItem");
			List<CmsItem> cmsItems = new ArrayList<CmsItem>();
			cmsItems.add(cmsItem);
			myfragment.addCmsItems(cmsItems);
		}
	}
}
