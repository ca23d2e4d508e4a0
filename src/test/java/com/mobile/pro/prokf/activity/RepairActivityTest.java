/*
 * Tests for the repair screen reached from the community home's grid. One test publishes a request
 * from the screen itself and waits for its title in the screen's list. The other publishes a
 * "repair" post before opening the screen, switches to the 我的报修 tab, and waits for the post in
 * that tab's list.
 */
package com.mobile.pro.prokf.activity;

import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class RepairActivityTest extends CmsTestBase {

	/** A repair request posted from the community home's grid is listed there. */
	@Test
	public void postIsListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_baoxiou)));
		RepairActivity screen = next(RepairActivity.class);
		// The nanoTime suffix keeps titles unique across runs, so a matching row is this run's
		// post.
		String title = "水管漏水" + System.nanoTime();
		publishFromScreen(screen, title, "厨房水管滴水");
		waitForRow(screen, R.id.foodList, title);
	}

	/** 我的报修 lists the resident's own requests (the screen names the creator by login name). */
	@Test
	public void myRequestsAreListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		String title = "门锁坏了" + System.nanoTime();
		// Publishing happens before the screen opens, so the tab's first load already includes the
		// post.
		publish("repair", title, "单元门锁打不开");
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_baoxiou)));
		RepairActivity screen = next(RepairActivity.class);
		selectTab(screen, "我的报修");
		ViewPager pager = screen.findViewById(R.id.ac_tab_vp);
		// The tab's list is not reached through the activity; it is taken from the view of the
		// pager adapter's fragment at position 1.
		waitForRow(((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().<ListView>findViewById(R.id.foodList), title);
	}
}
