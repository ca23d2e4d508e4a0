/*
 * Registers and logs in a user, finds the item in the drawer list whose activity name is
 * NoTitleWebActivity, clicks it, and builds the activity from the captured intent. It checks that
 * the page URL carries the user name and that the fetched page shows the agent's name. It then
 * drives the bridge with DWebView.call: synchronous calls answer JSON with "data" or "code", and
 * asynchronous ones answer through the script named by "_dscbstub". Calls from another host's page
 * get code -1. closeWindow finishes the activity once the host page is current again.
 */
package com.mobile.pro.prokf.activity;

import static com.mobile.pro.prokf.fragment.WebFragmentTest.fetch;
import static com.mobile.pro.prokf.fragment.WebFragmentTest.lastScript;
import static com.mobile.pro.prokf.fragment.WebFragmentTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.model.Item;
import com.mobile.pro.prokf.fragment.WebFragmentTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import wendu.dsbridge.DWebView;

@RunWith(DeviceRunner.class)
public class NoTitleWebActivityTest extends AppTestBase {

	@Before
	public void freshApp() {
		// Runs before each test, so each test starts from a fresh newProcess.
		newProcess();
	}

	@Test
	public void myServicePageOpensFromTheDrawerAndItsBridgeAnswers() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		ListView list = (ListView) find(main, R.id.lv_me);
		// The loop has no break, so every matching item is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Item && NoTitleWebActivity.class.getName().equals(((Item) o).getActivityName())) {
				list.performItemClick(null, i, 0);
			}
		}
		// Robolectric does not launch started activities by itself, so the intent captured here is
		// used to build one by hand.
		Intent intent = waitForStart(NoTitleWebActivity.class, 5000);
		NoTitleWebActivity activity = Robolectric.buildActivity(NoTitleWebActivity.class, intent).setup().get();
		DWebView web = (DWebView) activity.findViewById(R.id.webLoadView);
		assertEquals(HOST + "/mykefu.html?userName=" + user, web.getUrl());
		String page = fetch(web.getUrl());
		// The page itself is passed as the failure message, so a mismatch shows what came back.
		assertTrue(page, page.contains("我的客服") && page.contains(SysConfig.curAgent.getAgentName()));

		// A synchronous call: the reply's "data" field is false for this window.
		assertEquals(false, new JSONObject(web.call("nativeApp.isNewWindow", "{\"data\":null}")).get("data"));
		// "_dscbstub" names the callback, so the answer arrives as the script "cb(true)", which
		// lastScript reads.
		web.call("nativeApp.canCloseWindow", "{\"data\":null,\"_dscbstub\":\"cb\"}");
		waitFor(() -> lastScript(web).equals("cb(true)"), 2000);
		web.call("nativeApp.openWindow", "{\"data\":{\"value\":\"" + HOST + "/rules/privacy.html\"}}");
		// openWindow starts another NoTitleWebActivity, with the requested URL in the PATH_URL
		// extra.
		assertEquals(HOST + "/rules/privacy.html", waitForStart(NoTitleWebActivity.class, 2000).getStringExtra(NoTitleWebActivity.PATH_URL));
		// An unknown method answers code -1.
		assertEquals(-1, new JSONObject(web.call("nativeApp.noSuchMethod", "{\"data\":null}")).getInt("code"));
		// another site's page gets no bridge: opened in a new window, or reached from this one
		String other = "http://news.other.example/a.html";
		web.call("nativeApp.openWindow", "{\"data\":{\"value\":\"" + other + "\"}}");
		NoTitleWebActivity news = Robolectric.buildActivity(NoTitleWebActivity.class, waitForStart(NoTitleWebActivity.class, 2000)).setup().get();
		// A window opened on another host's URL gets -1 even for isNewWindow.
		assertEquals(-1, new JSONObject(((DWebView) news.findViewById(R.id.webLoadView)).call("nativeApp.isNewWindow", "{\"data\":null}")).getInt("code"));
		// Calling onPageStarted with the other URL moves this window to another host, so its
		// bridge calls then answer -1.
		web.getWebViewClient().onPageStarted(web, other, null);
		assertEquals(-1, new JSONObject(web.call("nativeApp.isNewWindow", "{\"data\":null}")).getInt("code"));
		// The host page is made current again first, since closeWindow from the other host's page
		// would be refused like the call above.
		web.getWebViewClient().onPageStarted(web, HOST + "/mykefu.html", null);
		web.call("nativeApp.closeWindow", "{\"data\":null}");
		assertTrue(activity.isFinishing());
	}
}
