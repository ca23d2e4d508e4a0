/*
 * Lists the service plans from the servicePlanInfo extra, showing each plan's name and its price
 * formatted as currency. Tapping a plan opens GotoBuyServicePlanActivity. It forwards the chosen
 * plan, the current plan, and the publishPoint, mainPublishPoint and buyType extras this screen
 * received. When that purchase screen returns RESULT_OK with data, this screen passes the same
 * data back as its own result and closes, so its caller gets the purchase result directly.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.biz.service.bean.PublishPoint;
import com.garrotix.biz.service.bean.ServicePlan;
import com.garrotix.biz.service.bean.ServicePlanInfo;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

import java.text.NumberFormat;
import java.util.List;

/**
 * 选择客服套餐
 */
	
public class ServicePlanListActivity extends BaseActivity {
	private static final int BUYSERVICEPLAN_REQUEST_CODE = 0;
	private ServicePlanInfo servicePlanInfo;
	private PullToRefreshSwipeMenuListView servicePlanList;
	private CommonAdapter<ServicePlan> commonAdapter;
	private MainPublishPoint mainPublishPoint;
	private PublishPoint publishPoint;

	private String buyType;
	/**
	 * Uses the currency of the default locale; initView raises the maximum to three decimals.
	 */
	private NumberFormat format = NumberFormat.getCurrencyInstance();
	private List<ServicePlan> servicePlanLists;

	@Override
	public void initView() {
		setContentView(R.layout.activity_service_plan_list);
		servicePlanInfo = (ServicePlanInfo) getIntent().getSerializableExtra(
				"servicePlanInfo");
		// servicePlanInfo must be present in the intent, or this call throws.
		servicePlanLists = servicePlanInfo.getServicePlanList();
		mainPublishPoint = (MainPublishPoint) getIntent().getSerializableExtra(
				"mainPublishPoint");
		publishPoint = (PublishPoint) getIntent().getSerializableExtra(
				"publishPoint");
		buyType = getIntent().getStringExtra("buyType");

		servicePlanList = findViewById(R.id.servicePlanList);
		// Pull-to-refresh and load-more are both off because the plan list comes wholly from the
		// intent.
		servicePlanList.setPullRefreshEnable(false);
		servicePlanList.setPullLoadEnable(false);
		// With a two-decimal currency, 0.125 then shows all three decimals instead of being
		// rounded to two.
		format.setMaximumFractionDigits(3);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("选择客服套餐");
		commonAdapter = new CommonAdapter<ServicePlan>(this, servicePlanLists,
				R.layout.service_plan_item) {
			@Override
			public void convert(ViewHolder holder, ServicePlan servicePlan) {
				holder.setText(R.id.servicePlanName,
						servicePlan.getServiceName());
				holder.setText(R.id.servicePlanPrice,
						format.format(servicePlan.getPrice()));
			}
		};
		servicePlanList.setAdapter(commonAdapter);
	}

	@Override
	public void initListener() {
		servicePlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 列表带有下拉头部，位置需减一
				ServicePlan servicePlan = servicePlanLists.get(position - 1);
				Intent intent = new Intent(ServicePlanListActivity.this,
						GotoBuyServicePlanActivity.class);
				intent.putExtra("servicePlan", servicePlan);
				intent.putExtra("curServicePlan",
						servicePlanInfo.getCurServicePlan());
				intent.putExtra("mainPublishPoint", mainPublishPoint);
				intent.putExtra("publishPoint", publishPoint);
				intent.putExtra("buyType", buyType);
				// The request code must match the check in onActivityResult for the purchase
				// result to be passed on.
				goActivityForResult(intent, BUYSERVICEPLAN_REQUEST_CODE);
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
		if (requestCode == BUYSERVICEPLAN_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				// The purchase screen's data is passed back unchanged. If data is null, no result
				// is set and this screen stays open.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
