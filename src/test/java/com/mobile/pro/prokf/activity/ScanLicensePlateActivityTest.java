/*
 * Tests for the VIN scanner, run with native graphics so bitmaps draw and compress real pixels.
 * shoot taps the shutter and gives the camera view a JPEG with a Code 128 barcode drawn inside the
 * mask's frame, which the screen sends to the OCR service at HOST. The first test opens the
 * scanner through the shop page's bridge call, then checks that the VIN comes back in the result
 * and reaches the page as a scanCode(3, ...) script. The second test covers the stored Baidu
 * token: renewal when it ends within five minutes, reuse while it is still good, and refusing to
 * shoot without one.
 */
package com.mobile.pro.prokf.activity;

import static com.mobile.pro.prokf.fragment.WebFragmentTest.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.BaiDuToken;
import com.mobile.pro.prokf.customview.mask.MaskView;
import com.mobile.pro.prokf.fragment.WebFragmentTest;
import com.otaliastudios.cameraview.CameraDevice;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import wendu.dsbridge.DWebView;

@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanLicensePlateActivityTest extends AppTestBase {

	/**
	 * This 17-character VIN is both the barcode's content and the value the scanner must return.
	 */
	private static final String VIN = "LSVAU2180N2183294";

	@Before
	public void freshApp() {
		newProcess();
		// The OCR address points at HOST, so token and recognition requests go to the test server.
		SysConfig.baiduOcrAddress = HOST;
	}

	@Test
	public void theShopPageScansAVinAndGetsItBack() {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		DWebView web = WebFragmentTest.openShop(main);
		// scanVin true in the bridge call's value makes the page start ScanLicensePlateActivity
		// for a result.
		web.call("nativeApp.openScan", "{\"data\":{\"value\":{\"scanVin\":true}}}");
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ScanLicensePlateActivity.class.getName(), scan.intent.getComponent().getClassName());
		ScanLicensePlateActivity activity = Robolectric.buildActivity(ScanLicensePlateActivity.class, scan.intent).setup().get();
		// A token must be stored before shooting; the last case of the next test shows the shutter
		// refuses without one.
		waitFor(() -> !TextUtils.isEmpty(SysConfig.readBaiduToken()), 10000);

		shoot(activity, VIN);
		waitFor(activity::isFinishing, 20000);
		assertEquals(VIN, shadowOf(activity).getResultIntent().getStringExtra("value"));
		// The result is handed back by hand, and the page should then run scanCode with type 3 and
		// the VIN.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		waitFor(() -> lastScript(web).contains("scanCode(3,\"" + VIN + "\")"), 5000);
	}

	@Test
	public void theTokenIsKeptUntilFiveMinutesBeforeItEndsAndNothingIsShotWithoutOne() {
		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");

		// a token ending within five minutes is renewed by the server
		saveToken("old", System.currentTimeMillis() + 4 * 60 * 1000);
		Robolectric.buildActivity(ScanLicensePlateActivity.class).setup();
		waitFor(() -> !SysConfig.readBaiduToken().contains("\"old\""), 10000);
		assertTrue(new Gson().fromJson(SysConfig.readBaiduToken(), BaiDuToken.class).getEndTime() > System.currentTimeMillis() + 24 * 3600 * 1000L);

		// a token still good is used as it is: one the service doesn't know reads nothing
		saveToken("kept", System.currentTimeMillis() + 60 * 60 * 1000);
		ScanLicensePlateActivity plate = Robolectric.buildActivity(ScanLicensePlateActivity.class).setup().get();
		settle(500);
		assertTrue(SysConfig.readBaiduToken().contains("\"kept\""));
		shoot(plate, VIN);
		waitFor(() -> "未能识别到内容".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertFalse(plate.isFinishing());

		// with no token (the server refuses one without a session) the shutter takes no picture
		SysConfig.sysToken = "";
		SysConfig.resetBaiduToken(plate);
		ScanLicensePlateActivity none = Robolectric.buildActivity(ScanLicensePlateActivity.class).setup().get();
		settle(1000);
		none.findViewById(R.id.takePic).performClick();
		assertEquals("未能获取到授权信息,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	private static void saveToken(String accessToken, long endTime) {
		BaiDuToken token = new BaiDuToken();
		token.setAccessToken(accessToken);
		token.setEndTime(endTime);
		SysConfig.saveBaiduToken(SysConfig.context, new Gson().toJson(token));
	}

	/**
	 * Taps the shutter and lets the camera take a picture four times the view's size with a
	 * barcode of text (as on a car's VIN plate) in the mask's frame.
	 */
	private static void shoot(ScanLicensePlateActivity activity, String text) {
		activity.findViewById(R.id.takePic).performClick();
		CameraView camera = activity.findViewById(R.id.cameraView);
		RectF frame = ((MaskView) activity.findViewById(R.id.maskView)).getMaskRect();
		// The picture is four times the view, and the mask's frame is scaled the same way. For
		// example, a 300×100 frame gives a 1080×320 barcode placed 60 px in from the frame's left
		// edge and 40 px down from its top. That leaves a 5% margin on each side and a 10% margin
		// above and below.
		int scale = 4;
		int width = camera.getWidth() * scale;
		int height = camera.getHeight() * scale;
		// A zero-sized layout would make createBitmap throw, so the sizes are asserted first.
		assertTrue(width > 0 && frame.width() > 0);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, (int) (frame.width() * scale * 0.9f), (int) (frame.height() * scale * 0.8f));
		int left = (int) (frame.left * scale + frame.width() * scale * 0.05f);
		int top = (int) (frame.top * scale + frame.height() * scale * 0.1f);
		// Only the barcode's set modules are painted black; everything else stays white from
		// eraseColor.
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					picture.setPixel(left + x, top + y, Color.BLACK);
				}
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		// The JPEG bytes and their pixel size are delivered to the camera view as the picture it
		// took.
		CameraDevice.takePicture(camera, jpeg.toByteArray(), width, height);
	}
}
