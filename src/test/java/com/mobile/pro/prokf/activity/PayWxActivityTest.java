package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(DeviceRunner.class)
public class PayWxActivityTest extends MoneyTestBase {

	/**
	 * WeChat Pay: the server makes the order and the app hands it to the WeChat SDK (no WeChat
	 * here, so nothing opens); WeChat's answer comes back to WXPayEntryActivity, which shows a
	 * cancelled payment and leaves without telling the pages to refresh.
	 */
	@Test
	public void wechatTopUpShowsTheCancelledAnswer() {
		newUser();
		PaySelectActivity select = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		waitFor(() -> select.findViewById(R.id.wx_pay).getVisibility() == View.VISIBLE, 10000);
		select.findViewById(R.id.wx_pay).performClick();
		PayWxActivity pay = started(PayWxActivity.class);
		settle(1000);
		pay.findViewById(R.id.payButton).performClick();
		waitForToast(pay.getString(R.string.webim_pay_nomoeytip));
		type(pay, R.id.totalMoney, "30");
		pay.findViewById(R.id.payButton).performClick();
		assertFalse(pay.findViewById(R.id.payButton).isEnabled());
		settle(2000);
		// Order made (a failed one would give "创建订单失败" and a lost call would enable the buttons again).
		assertFalse(pay.findViewById(R.id.backButton).isEnabled());

		List<String> broadcasts = listenForPayStatus();
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
		result.onResp(resp);
		assertEquals("取消支付", ((TextView) result.findViewById(R.id.payresult)).getText().toString());
		result.findViewById(R.id.backButton).performClick();
		settle(200);
		assertTrue(result.isFinishing());
		assertTrue(broadcasts.isEmpty());
	}

	static List<String> listenForPayStatus() {
		List<String> got = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter("refresh_pay_status"));
		return got;
	}
}
