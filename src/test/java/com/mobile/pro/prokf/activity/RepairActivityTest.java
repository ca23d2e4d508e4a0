package com.mobile.pro.prokf.activity;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepairActivityTest extends CmsTestBase {

	/** G5: a repair request posted from the community home's grid is listed there. */
	@Test
	public void postIsListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_baoxiou)));
		RepairActivity screen = next(RepairActivity.class);
		String title = "水管漏水" + System.nanoTime();
		publishFromScreen(screen, title, "厨房水管滴水");
		waitForRow(screen, R.id.foodList, title);
	}
}
