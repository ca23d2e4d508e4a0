/*
 * A test that logs into a new community, opens the news-tip screen from the community home's grid,
 * publishes a tip, and waits for its title to appear in the screen's list.
 */
package com.mobile.pro.prokf.activity;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class RebellionActivityTest extends CmsTestBase {

	/** A news tip posted from the community home's grid is listed there. */
	@Test
	public void postIsListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_baoliao)));
		RebellionActivity screen = next(RebellionActivity.class);
		// The nanoTime suffix makes the title unique, so the row found can only be this run's
		// post.
		String title = "路灯坏了" + System.nanoTime();
		publishFromScreen(screen, title, "三号楼门口路灯不亮");
		waitForRow(screen, R.id.foodList, title);
	}
}
