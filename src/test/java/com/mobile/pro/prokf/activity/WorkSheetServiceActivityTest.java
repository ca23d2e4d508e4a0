/*
 * Exercises the work-order web screen in two ways. The first test logs a new user in and clicks
 * the work-orders entry on the contacts fragment. It then builds the activity from the intent that
 * click started, and checks the page URL, a file-chooser round trip and the page's close bridge.
 * The second test builds the activity straight from an intent and checks that its chrome client
 * grants camera and microphone only to the page's own origin. Params and Request are the inputs
 * handed to the chrome client, and Request keeps the answer it got. The chooser result only turns
 * into Uris while hostWebViewEngine(true) has installed a proxy web view provider.
 */
package com.mobile.pro.prokf.activity;

import static com.mobile.pro.prokf.fragment.WebFragmentTest.fetch;
import static com.mobile.pro.prokf.fragment.WebFragmentTest.waitForStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.fragment.WebFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(DeviceRunner.class)
public class WorkSheetServiceActivityTest extends AppTestBase {

	@Before
	public void freshApp() {
		newProcess();
	}

	@Test
	public void workOrdersOpenFromContactsAndThePageGetsAChosenFile() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		// the "work orders" entry in the header of the contacts list
		java.lang.reflect.Field entry = com.mobile.pro.prokf.fragment.AddressBookFragment.class.getDeclaredField("workSheet");
		// workSheet is a private field, so it is read by reflection. getItem(2) must be the
		// AddressBookFragment instance the field belongs to, or Field.get throws
		// IllegalArgumentException.
		entry.setAccessible(true);
		((android.view.View) entry.get(main.getMainPagerAdapter().getItem(2))).performClick();
		// Robolectric records started activities instead of launching them. So the recorded
		// intent, waited for up to 5000 ms, is used to build the activity by hand.
		Intent intent = waitForStart(WorkSheetServiceActivity.class, 5000);
		WorkSheetServiceActivity activity = Robolectric.buildActivity(WorkSheetServiceActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		String url = intent.getStringExtra("url");
		assertEquals(SysConfig.workflowaddress + "/myProcess.jsp?token=" + SysConfig.sysToken, url);
		assertEquals(url, web.getUrl());
		// The web view loads nothing here, so the page is fetched directly and must name the
		// logged-in agent.
		assertTrue(fetch(url).contains(SysConfig.curAgent.getAgentName()));

		// the page's file input: the chooser's pick goes back to the page
		hostWebViewEngine(true);
		// The provider has to be in place when the result arrives, because
		// FileChooserParams.parseResult hands the parsing to it.
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// A one-element array lets the lambda write back a result, since captured locals must be
		// effectively final.
		Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> picked[0] = value;
		// Returning true means the client keeps the callback and will answer it later, here
		// through the activity's result.
		assertTrue(chrome.onShowFileChooser(web, callback, new Params()));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		Uri file = Uri.parse("content://com.example.files/report.pdf");
		// With RESULT_OK and an intent whose data is the file, the proxy parser returns that
		// single Uri and the client passes it to the callback.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, picked[0]);

		// a cancelled pick answers no file
		assertTrue(chrome.onShowFileChooser(web, callback, new Params()));
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled result with a null intent makes the parser return null. The callback then
		// receives null, which overwrites the earlier pick.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);
		hostWebViewEngine(false);

		// the page's own close button (bridge object prokfExt)
		Object ext = shadowOf(web).getJavascriptInterface("prokfExt");
		// The bridge object's class is not known at compile time here, so closeWindow is called by
		// reflection, as the page's script would call it.
		ext.getClass().getMethod("closeWindow").invoke(ext);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyThePagesOwnOriginGetsCameraAndMicrophone() {
		String url = HOST + "/workflow/myProcess.jsp?token=x";
		WorkSheetServiceActivity activity = Robolectric.buildActivity(WorkSheetServiceActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.web_view)).getWebChromeClient();
		// The origin equals the HOST part of the loaded URL, so it counts as the page's own origin
		// and gets a grant. Any other host gets a deny.
		Request own = new Request(Uri.parse(HOST));
		chrome.onPermissionRequest(own);
		assertEquals("granted", own.answer);
		Request other = new Request(Uri.parse("http://other.example"));
		chrome.onPermissionRequest(other);
		assertEquals("denied", other.answer);
	}

	/**
	 * The host's web view engine part that FileChooserParams.parseResult hands over to: the picked
	 * file's Uri on RESULT_OK, else none (off again: none, as Robolectric has).
	 */
	private static void hostWebViewEngine(boolean on) throws Exception {
		ClassLoader loader = WebView.class.getClassLoader();
		// Both platform types are loaded by name without initialising them and used only as proxy
		// interfaces.
		Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider", false, loader);
		Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics", false, loader);
		// The parser answers parseFileChooserResult(resultCode, intent) with the intent's data Uri
		// only when the code is RESULT_OK and both the intent and its data are non-null. Every
		// other call or case gets null.
		Object parser = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{statics}, (p, m, a) ->
				m.getName().equals("parseFileChooserResult") && (int) a[0] == Activity.RESULT_OK && a[1] != null
						&& ((Intent) a[1]).getData() != null ? new Uri[]{((Intent) a[1]).getData()} : null);
		// The provider proxy answers only getStatics, with the parser above.
		Object engine = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[]{provider},
				(p, m, a) -> m.getName().equals("getStatics") ? parser : null);
		java.lang.reflect.Field instance = Class.forName("android.webkit.WebViewFactory", false, loader).getDeclaredField("sProviderInstance");
		instance.setAccessible(true);
		// sProviderInstance is static, hence the null receiver. Passing false clears it again so
		// the provider does not outlive this test.
		instance.set(null, on ? engine : null);
	}

	/** What the web view hands the chooser for an &lt;input type="file"&gt;. */
	private static class Params extends WebChromeClient.FileChooserParams {
		@Override
		public int getMode() {
			// MODE_OPEN asks for a single existing file.
			return MODE_OPEN;
		}

		@Override
		public String[] getAcceptTypes() {
			return new String[]{"*/*"};
		}

		@Override
		public boolean isCaptureEnabled() {
			return false;
		}

		@Override
		public CharSequence getTitle() {
			return null;
		}

		@Override
		public String getFilenameHint() {
			return null;
		}

		@Override
		public Intent createIntent() {
			// The test checks only the action of the intent the activity starts, which here is
			// ACTION_GET_CONTENT.
			return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
		}
	}

	/** A page's request for the camera and microphone. */
	private static class Request extends PermissionRequest {
		/**
		 * The chrome client reads this through getOrigin to decide between grant and deny.
		 */
		private final Uri origin;
		/**
		 * It stays null until grant or deny runs, and it is package-visible so the test can read
		 * it.
		 */
		String answer;

		Request(Uri origin) {
			this.origin = origin;
		}

		@Override
		public Uri getOrigin() {
			return origin;
		}

		@Override
		public String[] getResources() {
			return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
		}

		@Override
		public void grant(String[] resources) {
			answer = "granted";
		}

		@Override
		public void deny() {
			answer = "denied";
		}
	}
}
