/*
 * Tests the donation screen reached from the community home grid. A donation posted on the screen
 * shows in its list, and one published directly for the resident shows on the 我的捐赠 tab.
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
public class DonateActivityTest extends CmsTestBase {

	/** A donation posted from the community home's grid is listed there. */
	@Test
	public void postIsListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_juanzeng)));
		DonateActivity screen = next(DonateActivity.class);
		// The nanoTime suffix keeps the title unique across runs.
		String title = "旧衣服" + System.nanoTime();
		publishFromScreen(screen, title, "十件冬衣");
		waitForRow(screen, R.id.foodList, title);
	}

	/** 我的捐赠 lists the resident's own donations (the screen names the creator by login name). */
	@Test
	public void myDonationsAreListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		String title = "旧书" + System.nanoTime();
		// The donation is created through publish before the screen opens, so it is already on the
		// server when the tab loads.
		publish("donate", title, "一箱童书");
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_juanzeng)));
		DonateActivity screen = next(DonateActivity.class);
		selectTab(screen, "我的捐赠");
		ViewPager pager = screen.findViewById(R.id.ac_tab_vp);
		// The 我的捐赠 tab is fragment index 1 of the pager adapter; its list is looked up inside that
		// fragment's view.
		waitForRow(((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().<ListView>findViewById(R.id.foodList), title);
	}
}
