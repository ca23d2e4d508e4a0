/*
 * Tests a shop owner managing products from the shop's own page. It publishes a shop and one
 * product under it, then opens the shop page with the extras a notice passes. From there it goes
 * to the product list, adds a product through the publish form and deletes the older one by
 * swiping. The deletion is checked on the server, and the new product must still be listed
 * afterwards.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class SellerProductActivityTest extends CmsTestBase {

	/** From my shop's page its owner manages its products: adds one (it needs prices) and deletes another. */
	@Test
	public void addAndDeleteProducts() {
		loginInNewCommunity();
		String title = "小店" + System.nanoTime();
		CmsItem shop = publish("business", title, "营业时间九点到五点");
		// The extra shop id publishes this product under the shop, which is why it is listed on
		// the shop's product page.
		CmsItem old = publish("product", "豆浆" + title, "现磨", shop.getId());
		// the shop's page as a notice about it opens it (MessageFragment)
		ShowCmsItemActivity page = Robolectric.buildActivity(ShowCmsItemActivity.class, new Intent()
				.putExtra("cmsItemId", shop.getId()).putExtra("serverAddress", HOST).putExtra("catalogName", "business")).setup().get();
		waitForText(page, "查看商品").performClick();
		SellerProductActivity products = next(SellerProductActivity.class);
		waitForText(products, "商品管理");
		waitForRow(products, R.id.foodList, old.getTitle());

		products.tv_right.performClick();
		PublishFoodActivity publish = next(PublishFoodActivity.class);
		publish.<EditText>findViewById(R.id.cmstitle).setText("油条" + title);
		publish.findViewById(R.id.foodtypelayout).performClick();
		tap(inDialog("手机"));
		confirmDialog();
		editorText(publish).setText("现炸");
		publish.tv_right.performClick();
		// The first save has no current price and is refused with this toast; both prices are
		// filled in only after it.
		assertEquals("请输入现价", toast());
		publish.<EditText>findViewById(R.id.price).setText("3");
		publish.<EditText>findViewById(R.id.oldprice).setText("4");
		publish.tv_right.performClick();
		// Hands the form's result to the product list before waiting for the new row to appear.
		returnResult(publish, products);
		waitForRow(products, R.id.foodList, "油条" + title);

		swipeDelete(products, R.id.foodList, old.getTitle());
		// Fetching the deleted product by id for the current agent must now return null.
		assertNull(call(HOST, "cmsManager", "getCmsItem", "product", old.getId(), SysConfig.curAgentId));
		waitForRow(products, R.id.foodList, "油条" + title);
	}
}
