/*
 * Checks recipe publishing started from my recipes. The publish screen asks for a name, then a
 * type. With 川菜 chosen and text given, the save returns to my recipes, which lists the recipe. The
 * 川菜 search from the food screen's category tab then finds it as well.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class GoodFoodActivityTest extends CmsTestBase {

	/** Publish a recipe of a chosen type from my recipes, and find it under that type. */
	@Test
	public void publishRecipeAndFindItByType() {
		MainActivity main = loginInNewCommunity();
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.goodfoodbutton).performClick();
		GoodFoodActivity food = next(GoodFoodActivity.class);
		food.tv_right.performClick();
		MyGoodFoodActivity mine = next(MyGoodFoodActivity.class);
		mine.tv_right.performClick();
		PublishFoodActivity publish = next(PublishFoodActivity.class);

		// Saving with every field empty shows the name toast, so the name is checked before the
		// type.
		publish.tv_right.performClick();
		assertEquals("请输入食谱名称", toast());
		String title = "回锅肉" + System.nanoTime();
		publish.<EditText>findViewById(R.id.cmstitle).setText(title);
		publish.tv_right.performClick();
		assertEquals("请选择食谱类型", toast());
		publish.findViewById(R.id.foodtypelayout).performClick();
		tap(inDialog("川菜"));
		confirmDialog();
		publish.<EditText>findViewById(R.id.itemtext).setText("先煮后炒");
		publish.tv_right.performClick();
		returnResult(publish, mine);
		waitForRow(mine, R.id.foodList, title);

		// The earlier food screen is still alive behind my recipes, so its category tab can be
		// selected directly.
		selectTab(food, "美食分类");
		tap(waitForText(food, "川菜"));
		CmsSearchActivity search = next(CmsSearchActivity.class);
		waitForRow(search, R.id.foodList, title);
	}
}
