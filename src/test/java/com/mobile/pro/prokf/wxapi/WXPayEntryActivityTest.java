package com.mobile.pro.prokf.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.MoneyTestBase;
import com.mobile.pro.prokf.activity.NoTitleWebActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import wendu.dsbridge.DWebView;

@RunWith(DeviceRunner.class)
public class WXPayEntryActivityTest extends MoneyTestBase {

	/**
	 * A web page pays through the bridge's wechatPay (handed to the WeChat SDK); when WeChat
	 * reports the payment done (set by this test) the result screen says so and, on leaving, the
	 * page is called back through callPayStatus.
	 */
	@Test
	public void pagePaymentIsReportedBackToThePage() {
		DWebView page = payingPage();
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = PayResp.ErrCode.ERR_OK;
		result.onResp(resp);
		assertEquals("支付成功", ((TextView) result.findViewById(R.id.payresult)).getText().toString());
		result.findViewById(R.id.backButton).performClick();
		settle(300);
		assertEquals("typeof callPayStatus=='function'?callPayStatus():null",
				shadowOf(systemWebView(page)).getLastEvaluatedJavascript());
	}

	/** Leaving the result screen before WeChat has answered does not report the page's payment as done. */
	@Test
	public void unansweredPaymentIsNotReported() {
		DWebView page = payingPage();
		Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().findViewById(R.id.backButton).performClick();
		settle(300);
		assertNotEquals("typeof callPayStatus=='function'?callPayStatus():null",
				shadowOf(systemWebView(page)).getLastEvaluatedJavascript());
	}

	/** A new user's web page that pays through the bridge's wechatPay (handed to the WeChat SDK). */
	private static DWebView payingPage() {
		newUser();
		Intent intent = new Intent().putExtra(NoTitleWebActivity.PATH_URL, HOST + "/softDown/mobiledown.jsp");
		NoTitleWebActivity web = Robolectric.buildActivity(NoTitleWebActivity.class, intent).setup().get();
		DWebView page = web.findViewById(R.id.webLoadView);
		page.call("nativeApp.wechatPay", "{\"data\":{\"value\":{\"appId\":\"wxappid\",\"partnerId\":\"1600000000\","
				+ "\"prepayId\":\"wx1\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"paySign\":\"s\"}}}");
		return page;
	}

	/** The platform WebView that the X5 view draws with when no X5 core is present. */
	static android.webkit.WebView systemWebView(View v) {
		if (v instanceof android.webkit.WebView) {
			return (android.webkit.WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView w = systemWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
