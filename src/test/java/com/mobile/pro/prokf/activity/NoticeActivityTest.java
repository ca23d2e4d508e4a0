/*
 * As property staff in a new community, the user opens the notice screen from the home grid's
 * item, publishes a uniquely titled notice and waits for it to be listed.
 */
package com.mobile.pro.prokf.activity;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class NoticeActivityTest extends CmsTestBase {

	/** Property staff publish a notice from the community home's grid; it is listed. */
	@Test
	public void staffPublishNotice() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		// Becoming staff happens before the screen opens, so that the screen offers "发布通知".
		becomePropertyStaff();
		main.findViewById(R.id.custom_service).performClick();
		// The grid item is found by its string-resource label, then tapped.
		tap(waitForText(main, main.getString(R.string.main_grid_tongzhi)));
		NoticeActivity screen = next(NoticeActivity.class);
		waitForText(screen, "发布通知");
		String title = "停水通知" + System.nanoTime();
		publishFromScreen(screen, title, "周三上午停水");
		waitForRow(screen, R.id.foodList, title);
	}
}
