/*
 * Tests for the QR scanner that the main screen's title bar opens. Each scan encodes text into a
 * QR bitmap, hands it to the ZXing view, and reads the intent the app starts next. A link to
 * HOST's mall becomes a one-time preauth link that carries the encoded mall link as its redirect.
 * A workflow link on HOST gets the session token appended, another site's link passes unchanged,
 * and plain text opens the result screen. The second test checks that a blank image starts
 * nothing, and that a mall code can be redeemed only once.
 */
package com.mobile.pro.prokf.activity;

import static com.mobile.pro.prokf.fragment.WebFragmentTest.fetch;
import static com.mobile.pro.prokf.fragment.WebFragmentTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.fragment.WebFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

@RunWith(DeviceRunner.class)
public class QrCodeActivityTest extends AppTestBase {

	@Before
	public void freshApp() {
		// Every test begins with newProcess, so state from an earlier test does not carry over.
		newProcess();
	}

	@Test
	public void scannedLinksOpenTheMallWithACodeOrThePageWithTheTokenAndTextIsShown() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		String name = SysConfig.curAgent.getAgentName();

		String mall = HOST + "/mall/goods.html?id=7&urlType=mch";
		String url = scan(main, mall).getStringExtra("url");
		// For example, ".../mall/goods.html?id=7&urlType=mch" must come back as HOST +
		// "/preauth?code=<code>&redirect=" followed by the URL-encoded mall link. The url is
		// passed as the message so a failure shows what came back.
		assertTrue(url, url.startsWith(HOST + "/preauth?code=") && url.endsWith("&redirect=" + URLEncoder.encode(mall, "utf-8")));
		WorkSheetServiceActivity page = Robolectric.buildActivity(WorkSheetServiceActivity.class, new Intent().putExtra("url", url)).setup().get();
		assertEquals(url, ((WebView) page.findViewById(R.id.web_view)).getUrl());
		// Fetching the preauth link redeems the code, and the page returned must show the
		// logged-in agent's name and the mall path.
		String shown = fetch(url);
		assertTrue(shown, shown.contains(name) && shown.contains("/mall/goods.html?id=7"));

		String process = HOST + "/workflow/processShow.jsp?id=5";
		url = scan(main, process).getStringExtra("url");
		// The workflow link already has a query, so the token is appended as "&token=" + sysToken
		// and nothing else changes.
		assertEquals(process + "&token=" + SysConfig.sysToken, url);
		assertTrue(fetch(url).contains(name));
		// another site's links open as they are: no session token and no mall code go to it
		String other = "http://shop.other.example/goods.html?id=7";
		assertEquals(other, scan(main, other).getStringExtra("url"));
		// Even with urlType=mch, a link to another host gets no preauth code.
		assertEquals(other + "&urlType=mch", scan(main, other + "&urlType=mch").getStringExtra("url"));

		Intent text = scan(main, "会议室在三楼");
		// Text that is not a link is sent to QrCodeResultActivity, which is checked by the started
		// component's class name.
		assertEquals(QrCodeResultActivity.class.getName(), text.getComponent().getClassName());
		QrCodeResultActivity result = Robolectric.buildActivity(QrCodeResultActivity.class, text).setup().get();
		assertEquals("会议室在三楼", ((TextView) result.findViewById(R.id.tvResult)).getText().toString());
	}

	@Test
	public void anImageWithoutACodeIsNotReadAndAMallCodeOpensOnce() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		QrCodeActivity qr = openScanner(main);
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		((ZXingView) qr.findViewById(R.id.zxingview)).decodeQRCode(blank);
		waitFor(() -> "无法识别二维码".equals(ShadowToast.getTextOfLatestToast()), 2000);
		// No activity may be queued after an unreadable image; the toast alone reports it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		String url = scan(main, HOST + "/mall/index.html?urlType=mch").getStringExtra("url");
		fetch(url);
		// The first fetch redeems the code, so the second must fail with an HTTP 403 surfaced as a
		// RuntimeException. The AssertionError thrown inside the try is an Error, so this catch
		// does not swallow it.
		try {
			fetch(url);
			throw new AssertionError("a used mall code opened the mall again");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("403"));
		}
	}

	/** Taps the title bar's scan button (camera allowed) and returns the scanner the app opens. */
	private static QrCodeActivity openScanner(MainActivity main) {
		// Camera permission is granted before the tap so the scanner screen is started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		find(main, R.id.qrcodebutton).performClick();
		// waitForStart returns the intent the app started, which is then built into a live scanner
		// activity.
		return Robolectric.buildActivity(QrCodeActivity.class, waitForStart(QrCodeActivity.class, 5000)).setup().get();
	}

	/** Shows the scanner a QR code of text and returns the activity the app opens for it. */
	private static Intent scan(MainActivity main, String text) {
		QrCodeActivity qr = openScanner(main);
		((ZXingView) qr.findViewById(R.id.zxingview)).decodeQRCode(QRCodeEncoder.syncEncodeQRCode(text, 400));
		// The lambda cannot assign a local variable, so a one-element array carries the polled
		// intent out of it.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue, so it is polled for
		// up to ten seconds until one appears.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		// A successful read also finishes the scanner, so each scan opens a new one.
		assertTrue(qr.isFinishing());
		return next[0];
	}
}
