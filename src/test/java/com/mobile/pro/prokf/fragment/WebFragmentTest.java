/*
 * Covers the shop page that the contacts switch opens and its nativeApp script bridge: head image,
 * barcode scanning, token renewal and temporary chats. The web view loads no pages here. So page
 * content is read with fetch, and what the app sends back to the page is read as the last script
 * the view evaluated. openShop, lastScript, fetch and waitForStart are public static helpers that
 * other tests, such as the work-order test, also use.
 */
package com.mobile.pro.prokf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.garrotix.biz.service.bean.Agent;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.activity.QrCodeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import wendu.dsbridge.DWebView;

@RunWith(DeviceRunner.class)
public class WebFragmentTest extends AppTestBase {

	@Before
	public void freshApp() {
		newProcess();
	}

	@Test
	public void shopSwitchOpensTheShopPageAndItsBridgeScansForIt() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		DWebView web = openShop(main);
		String page = fetch(web.getUrl());
		assertTrue(page, page.contains("<title>商城</title>") && page.contains(SysConfig.curAgent.getAgentName()));

		// The bridge takes a JSON argument and returns a JSON string whose "data" field holds the
		// result.
		JSONObject head = new JSONObject(web.call("nativeApp.getHeadImage", "{\"data\":null}"));
		assertEquals(SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg(), head.getString("data"));

		// scanBarCode: the scanner reads a product's code and the page's scanCode handler gets it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With the camera permission already granted, the bridge starts the scanner for a result.
		web.call("nativeApp.scanBarCode", "{\"data\":null}");
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
		QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, scan).setup().get();
		((ZXingView) qr.findViewById(R.id.zxingview)).decodeQRCode(QRCodeEncoder.syncEncodeQRCode("6901234567892", 300));
		// Decoding one code is enough for the scanner to finish with its result set.
		assertTrue(qr.isFinishing());
		// The scanner's result intent is delivered to the main activity as the answer to the scan
		// request.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
		// The scanned digits must reach the page through a scanCode call.
		waitFor(() -> lastScript(web).contains("scanCode(6,\"6901234567892\")"), 5000);

		// tokenExpired: a new mall code for the page
		web.call("nativeApp.tokenExpired", "{\"data\":null,\"_dscbstub\":\"cb1\"}");
		// The "_dscbstub" value names the page's callback, so the reply is evaluated as cb1(...).
		waitFor(() -> lastScript(web).startsWith("cb1("), 10000);
		// substring(4, length - 1) strips the four characters "cb1(" and the closing ")". For
		// example, "cb1({\"a\":1})" becomes "{\"a\":1}".
		JSONObject renewed = new JSONObject(lastScript(web).substring(4, lastScript(web).length() - 1));
		assertTrue(renewed.getBoolean("success"));
		// The renewed code must open the agent's page through /preauth, as the first load did.
		assertTrue(fetch(HOST + "/preauth?code=" + renewed.getString("code")).contains(SysConfig.curAgent.getAgentName()));
	}

	@Test
	public void startTempChatOpensAChatWithTheSellerOrRefusesAnUnknownOne() throws Exception {
		String seller = newUserName();
		register(seller, "abc12345");
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		DWebView web = openShop(main);

		// acceptorAgentId carries the seller's user name, and the chat opens with the message
		// ready to send.
		web.call("nativeApp.startTempChat", "{\"data\":{\"acceptorAgentId\":\"" + seller + "\",\"message\":\"这件还有货吗\"}}");
		Intent chat = waitForStart(ChatActivity.class, 10000);
		assertEquals("interim", chat.getStringExtra("key_chat_type"));
		assertEquals(seller, ((Agent) chat.getSerializableExtra("key_chat_object")).getUserName());
		assertEquals("这件还有货吗", chat.getStringExtra("sendBody"));

		web.call("nativeApp.startTempChat", "{\"data\":{\"acceptorAgentId\":\"nobody\",\"message\":\"x\"}}");
		waitFor(() -> "用户信息无效".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The toast record is cleared so that the next wait cannot pass on the toast left by the
		// previous call.
		ShadowToast.reset();
		web.call("nativeApp.startTempChat", "{\"data\":{\"acceptorAgentId\":\"\",\"message\":\"x\"}}");
		waitFor(() -> "用户信息无效".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Turns the shop switch of the contacts page on and returns the shop page's web view once it loads. */
	public static DWebView openShop(MainActivity main) {
		// The switch asks for confirmation in an AlertDialog, and the positive button accepts it.
		find(main, R.id.flSwitch).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(200);
		assertEquals(View.VISIBLE, find(main, R.id.shop).getVisibility());
		DWebView web = (DWebView) find(main, R.id.webLoadView);
		// The page is ready once its URL starts with HOST plus "/preauth?code=", waiting up to 10
		// s.
		waitFor(() -> web.getUrl() != null && web.getUrl().startsWith(HOST + "/preauth?code="), 10000);
		return web;
	}

	/** The last script the page was given to run (the web view's engine is the host's). */
	public static String lastScript(DWebView web) {
		// Gives "" instead of null when nothing has been evaluated yet, so callers can use
		// contains and startsWith directly.
		String s = shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
		return s == null ? "" : s;
	}

	/** The page at url as a web view gets it (the app's web views load no pages under the host). */
	public static String fetch(String url) {
		// The stream is closed by try-with-resources and decoded as UTF-8. An IOException is
		// rethrown unchecked, so callers need no throws clause.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the app starts an activity of class c and returns its intent. */
	public static Intent waitForStart(Class<?> c, long timeoutMs) {
		Intent[] next = new Intent[1];
		// Each poll takes the next recorded start off the queue. Intents with no component or of
		// another class are dropped, not put back.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && c.getName().equals(next[0].getComponent().getClassName()), timeoutMs);
		return next[0];
	}
}
