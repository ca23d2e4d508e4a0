/*
 * Walks a second-hand offer through the publish screen's checks in order. After the title, type
 * and text are filled in, the location is checked first, then the current price. With a map place
 * and prices given, the save returns to the market, and the offer is found under 我的发布.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ErshouActivityTest extends CmsTestBase {

	/** A second-hand offer needs a place on the map and prices, then it is listed in the market. */
	@Test
	public void offerSecondHandItem() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.mallbutton).performClick();
		ErshouActivity market = next(ErshouActivity.class);
		market.tv_right.performClick();
		PublishFoodActivity publish = next(PublishFoodActivity.class);
		String title = "旧手机" + System.nanoTime();
		publish.<EditText>findViewById(R.id.cmstitle).setText(title);
		publish.findViewById(R.id.foodtypelayout).performClick();
		// The type is picked in the dialog, and confirmDialog closes it.
		tap(inDialog("手机"));
		confirmDialog();
		editorText(publish).setText("九成新");
		publish.tv_right.performClick();
		assertEquals("请选择地量位置", toast());

		publish.findViewById(R.id.gislayout).performClick();
		Intent map = next(ChooseMapActivity.class).getIntent();
		// The map pick is faked with only coordinates and an address; no name or region extras are
		// needed for the offer.
		org.robolectric.Shadows.shadowOf(publish).receiveResult(map, Activity.RESULT_OK, new Intent()
				.putExtra("location_lat", 39.9088).putExtra("location_long", 116.3975).putExtra("location_address", "东长安街1号"));
		publish.tv_right.performClick();
		assertEquals("请输入现价", toast());
		publish.<EditText>findViewById(R.id.price).setText("300");
		// The toast asked only for the current price; the old price is filled in as well, 900
		// against 300.
		publish.<EditText>findViewById(R.id.oldprice).setText("900");
		publish.tv_right.performClick();
		// The publish screen's result is handed back to the market before its tab is read.
		returnResult(publish, market);
		selectTab(market, "我的发布");
		waitForRow(market, R.id.foodList, title);
	}
}
