/*
 * One user publishes a shop in a fresh community, and a second user publishes two shops in
 * another. The second user reaches MySellerActivity through the seller button and SellerActivity's
 * right title-bar button. Both own shops must appear and the other user's must not. Swipe-deleting
 * one shop removes it on the server, while the other stays listed.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertNull;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class MySellerActivityTest extends CmsTestBase {

	/** My shops lists only the shops I created; deleting one takes it off the list and the server. */
	@Test
	public void listMyShopsAndDeleteOne() {
		loginInNewCommunity();
		// Only the other user's shop title is kept, because it serves solely for the absence
		// check.
		String other = publish("business", "别人的店" + System.nanoTime(), "不是我的").getTitle();
		MainActivity main = loginInNewCommunity();
		String title = "我的店" + System.nanoTime();
		CmsItem kept = publish("business", title + "甲", "卖水果");
		CmsItem gone = publish("business", title + "乙", "卖蔬菜");
		// custom_service is clicked before sellerbutton, the same order the news and notice tests
		// use to reach the grid.
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.sellerbutton).performClick();
		next(SellerActivity.class).tv_right.performClick();
		MySellerActivity mine = next(MySellerActivity.class);
		waitForRow(mine, R.id.foodList, kept.getTitle());
		waitForRow(mine, R.id.foodList, gone.getTitle());
		assertNull(findText(mine.getWindow().getDecorView(), other));

		swipeDelete(mine, R.id.foodList, gone.getTitle());
		// The lookup passes the current agent id, and a null answer shows the deleted shop is gone
		// on the server.
		assertNull(call(HOST, "cmsManager", "getCmsItem", "business", gone.getId(), SysConfig.curAgentId));
		// The remaining shop must still be listed after the delete.
		waitForRow(mine, R.id.foodList, kept.getTitle());
	}
}
