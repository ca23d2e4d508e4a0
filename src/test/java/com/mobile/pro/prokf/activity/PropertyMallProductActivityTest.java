/*
 * Checks that opening the property mall in a new community, as property staff, shows the
 * not-opened toast and a 创建商城 action. That action must open PublishFoodActivity titled 创建店铺, with
 * isPropertyMall set to "1". The community has to be ready and the user made staff before the grid
 * entry is tapped.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PropertyMallProductActivityTest extends CmsTestBase {

	/** A community without a mall says so, and offers its property staff to create one. */
	@Test
	public void mallNotOpenedYetOffersCreation() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		becomePropertyStaff();
		main.findViewById(R.id.custom_service).performClick();
		waitForText(main, main.getString(R.string.main_propertymall));
		tap(findText(main.findViewById(R.id.grid_view), main.getString(R.string.main_propertymall)));
		PropertyMallProductActivity mall = next(PropertyMallProductActivity.class);
		waitForText(mall, "创建商城");
		assertEquals("您所在社区未开通社区商城", toast());
		mall.tv_right.performClick();
		PublishFoodActivity publish = next(PublishFoodActivity.class);
		assertEquals("创建店铺", publish.tv_title.getText().toString());
		assertEquals("1", publish.getIntent().getStringExtra("isPropertyMall"));
	}
}
