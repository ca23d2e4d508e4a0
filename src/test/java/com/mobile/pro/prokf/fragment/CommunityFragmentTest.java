/*
 * Covers the community tab of the main screen. One test has a community member publish a forum
 * item and then pages the feed until that item shows. The second test checks that a user outside
 * any community is refused by the grid. The third checks that the bills entry sends out an
 * implicit alipays link rather than opening a screen of the app.
 */
package com.mobile.pro.prokf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class CommunityFragmentTest extends CmsTestBase {

	/** The community tab opens the community home, whose feed shows the community's items. */
	@Test
	public void communityTabShowsFeedOfMyCommunity() {
		MainActivity main = loginInNewCommunity();
		publish("forum", "邻居聚会通知", "周六晚上聚会");
		// The custom_service button switches the pager to page 3, which must hold the
		// CommunityFragment.
		main.findViewById(R.id.custom_service).performClick();
		ViewPager pager = main.findViewById(R.id.view_pager);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(main.getMainPagerAdapter().getItem(3) instanceof CommunityFragment);
		ListView feed = main.findViewById(R.id.newshotslistview);
		// Scrolling to the end brings the "查看更多" footer into view. Each poll scrolls again because
		// newly loaded items push the target further down.
		scrollToEnd(feed);
		waitForText(main, "查看更多").performClick();
		waitFor(() -> {
			scrollToEnd(feed);
			return findText(feed, "邻居聚会通知") != null;
		}, 15000);
	}

	/** The grid's rule: its entries need a joined community. */
	@Test
	public void gridNeedsCommunity() {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity outsider = login(user, "abc12345");
		outsider.findViewById(R.id.custom_service).performClick();
		tap(waitForText(outsider, outsider.getString(R.string.main_grid_myhome)));
		assertEquals("请先加入社区", toast());
	}

	/** 生活缴费 hands Alipay's alipays:// link to the host (the Alipay app is not here). */
	@Test
	public void billsGoToAlipay() {
		MainActivity main = loginInNewCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, "生活缴费"));
		Intent[] sent = new Intent[1];
		// The intent is started from outside the main activity, so it is read from the
		// application's record and polled for up to 10 s.
		waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertEquals("alipays", sent[0].getScheme());
		assertEquals("appId=20000226", sent[0].getData().getQuery());
		assertTrue(sent[0].hasCategory(Intent.CATEGORY_BROWSABLE));
		// A null component keeps the intent implicit, leaving the choice of handler to the system.
		assertEquals(null, sent[0].getComponent());
	}
}
