package com.mobile.pro.prokf.activity;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest extends CmsTestBase {

	/** G7: a donation posted from the community home's grid is listed there. */
	@Test
	public void postIsListed() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_juanzeng)));
		DonateActivity screen = next(DonateActivity.class);
		String title = "旧衣服" + System.nanoTime();
		publishFromScreen(screen, title, "十件冬衣");
		waitForRow(screen, R.id.foodList, title);
	}
}
