package com.mobile.pro.prokf.activity;

import static com.mobile.pro.prokf.CmsTestBase.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.customview.RobotChatInputView;
import com.mobile.pro.prokf.imClient.ServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ShowSellerActivityTest extends ImTestBase {

	/** A nearby shop from the community home: its page with its products (the owner deletes one), a like and a review. */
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
		// the owner deletes the product from the shop's page
		swipeDelete(show, R.id.cmsPhotoList, "豆浆" + title);

		show.findViewById(R.id.dicussCountContainer).performClick();
		CmsItemDiscussActivity reviews = next(CmsItemDiscussActivity.class);
		reviews.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("味道不错");
		findText(reviews.getWindow().getDecorView(), reviews.getString(R.string.send)).performClick();
		waitForText(reviews, "味道不错");
	}

	/** A customer on a shop's page taps 联系商家: a chat with the shop's owner opens, and a text reaches the owner's phone. */
	@Test
	public void chatWithTheSeller() {
		loginInNewCommunity();
		Agent seller = agentOf(SysConfig.curAgent.getUserName());
		CmsItem shop = publish("business", "小店" + System.nanoTime(), "欢迎咨询");
		// the seller's own app is closed; the seller's phone is online
		waitFor(() -> ServiceClient.serviceClient.isService() && ServiceClient.serviceClient.isConnect(), 15000);
		ServiceClient.serviceClient.stopService();
		ServiceClient.serviceClient = null;
		Device phone = online(seller);
		newConnectedAgent();
		// as the community's shop list opens it (FoodMainListFragment)
		ShowSellerActivity show = Robolectric.buildActivity(ShowSellerActivity.class, new Intent().putExtra("serverAddress", HOST)
				.putExtra("cmsItemId", shop.getId()).putExtra("catalogName", "business")).setup().get();
		waitForText(show, shop.getTitle());
		show.findViewById(R.id.userlayout).performClick();
		ChatActivity chat = next(ChatActivity.class);
		assertEquals(seller.getId(), ((Agent) started.getSerializableExtra("key_chat_object")).getId());
		assertEquals(seller.getAgentName(), chat.tv_title.getText().toString());
		((android.widget.EditText) find(chat, R.id.et_input)).setText("请问几点开门");
		find(chat, R.id.tv_send_msg).performClick();
		waitFor(() -> phone.got("请问几点开门"), 10000);
	}
}
