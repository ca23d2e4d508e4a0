/*
 * Shows the customer-service layout under its title and does nothing else: it registers no
 * listeners and returns no handler.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;

public class CustomerServiceActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_customer_service);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.webim_label));

	}

	@Override
	public void initListener() {

	}

	@Override
	public Handler getHandler() {
		return null;
	}

}
