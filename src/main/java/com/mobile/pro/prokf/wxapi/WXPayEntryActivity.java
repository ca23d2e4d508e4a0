/*
 * Shows the result of a WeChat pay request and tells the rest of the app when a payment succeeded.
 * initView builds the screen and hands the launching intent to the WeChat API, which reports back
 * through onResp. onNewIntent does the same for later intents. onResp stores the error code and
 * sets the result text. Both back controls call sendResult, which sends the local
 * "refresh_pay_status" broadcast only for code 0 and then finishes.
 */
package com.mobile.pro.prokf.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	private TextView payresult;
	private Button backButton;

	// no answer yet: WeChat answers 0 for success and negative codes otherwise
	private int resultCode = Integer.MIN_VALUE;


	@Override
	public void initView() {
		setContentView(R.layout.pay_result);
		payresult = findViewById(R.id.payresult);
		backButton = findViewById(R.id.backButton);
		// The views are looked up before the intent is handled because onResp writes to payresult.
		api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);

		api.handleIntent(getIntent(), this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText("支付结果");
	}

	@Override
	public void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
			}
		});
	}

	private void sendResult() {
		// resultCode starts at a value WeChat never answers, so leaving before any pay response
		// arrives sends no broadcast.
		if (resultCode == 0) {
			Intent intent = new Intent("refresh_pay_status");
			LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(intent);
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Only pay responses change resultCode; responses of other types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			resultCode = resp.errCode;
			if (resp.errCode == 0) {
				payresult.setText("支付成功");
			} else if (resp.errCode == -1) {
				payresult.setText("支付失败");
			} else {
				payresult.setText("取消支付");
			}

		}
	}

	@Override
	public android.os.Handler getHandler() {
		return null;
	}
}
