package com.mobile.pro.prokf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest extends CmsTestBase {

	/** E1: the community tab opens the community home, whose feed shows the community's items. */
	@Test
	public void communityTabShowsFeedOfMyCommunity() {
		MainActivity main = loginInNewCommunity();
		publish("forum", "邻居聚会通知", "周六晚上聚会");
		main.findViewById(R.id.custom_service).performClick();
		ViewPager pager = main.findViewById(R.id.view_pager);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(main.getMainPagerAdapter().getItem(3) instanceof CommunityFragment);
		ListView feed = main.findViewById(R.id.newshotslistview);
		scrollToEnd(feed);
		waitForText(main, "查看更多").performClick();
		waitFor(() -> {
			scrollToEnd(feed);
			return findText(feed, "邻居聚会通知") != null;
		}, 15000);
	}
}
