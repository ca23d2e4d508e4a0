/*
 * Checks that a resident made property staff in a fresh community can reach the community-ad
 * screen through the staff screen's popup menu, publish an ad there and see it listed.
 */
package com.mobile.pro.prokf.activity;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class CommunityAdActivityTest extends CmsTestBase {

	/** Property staff open the community ads from the staff menu and create an ad; it is listed. */
	@Test
	public void staffCreateCommunityAd() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		becomePropertyStaff();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_wuguao)));
		PropertyUserActivity staff = next(PropertyUserActivity.class);
		waitFor(() -> staff.iv_right.isShown(), 15000);
		staff.iv_right.performClick();
		tap(inPopup("社区广告"));
		CommunityAdActivity ads = next(CommunityAdActivity.class);
		// The nanoTime suffix keeps the title unique, so waitForRow cannot match an ad left by
		// another run.
		String title = "家政服务" + System.nanoTime();
		publishFromScreen(ads, title, "保洁上门");
		waitForRow(ads, R.id.foodList, title);
	}
}
