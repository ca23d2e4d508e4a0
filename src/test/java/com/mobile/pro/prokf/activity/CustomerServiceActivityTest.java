package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest extends ConsoleTestBase {

	/** D14: the contacts tab opens the web-chat product page; the drawer opens my service page, whose script reaches the app. */
	@Test
	public void webChatInfoAndMyServicePage() {
		MainActivity main = newAgent();
		find(main, R.id.webchat).performClick();
		CustomerServiceActivity info = started(CustomerServiceActivity.class);
		assertEquals(info.getString(R.string.webim_label), ((TextView) find(info, R.id.tv_title)).getText().toString());

		NoTitleWebActivity mine = openFromDrawer(main, NoTitleWebActivity.class);
		DWebView web = (DWebView) find(mine, R.id.webLoadView);
		String url = web.getUrl();
		assertEquals(SysConfig.hostadd + "/mykefu.html?userName=" + SysConfig.curAgent.getUserName(), url);
		assertTrue(page(url).contains(SysConfig.curAgent.getAgentName()));
		// the page asks the app for the agent's head image, then closes itself
		assertTrue(web.call("nativeApp.getHeadImage", "{\"data\":null}").contains(SysConfig.curAgent.getHttpAdd()));
		web.call("nativeApp.closeWindow", "{\"data\":null}");
		assertTrue(mine.isFinishing());
	}
}
