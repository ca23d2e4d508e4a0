package com.mobile.pro.prokf.activity;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowSellerActivityTest extends CmsTestBase {

	/** E4: a nearby shop from the community home: its page with its products, a like and a review. */
	@Test
	public void viewNearbyShopLikeAndReview() {
		MainActivity main = loginInNewCommunity();
		String title = "小店" + System.nanoTime();
		CmsItem shop = publish("business", title, "营业时间九点到五点");
		publish("product", "豆浆" + title, "现磨", shop.getId());
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.sellerbutton).performClick();
		SellerActivity seller = next(SellerActivity.class);
		clickRow(seller.findViewById(R.id.foodList), title);
		ShowSellerActivity show = next(ShowSellerActivity.class);
		waitForText(show, "豆浆" + title);
		show.findViewById(R.id.cmsitem_praise_button).performClick();
		waitForText(show, "共1人赞过");

		show.findViewById(R.id.dicussCountContainer).performClick();
		CmsItemDiscussActivity reviews = next(CmsItemDiscussActivity.class);
		reviews.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("味道不错");
		findText(reviews.getWindow().getDecorView(), reviews.getString(R.string.send)).performClick();
		waitForText(reviews, "味道不错");
	}
}
