package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

@RunWith(DeviceRunner.class)
public class AdPublishActivityTest extends CmsTestBase {

	/** Paying for a community ad slot checks its dates and months, and is refused when the wallet is empty. */
	@Test
	public void adSlotIsRefusedWithoutFunds() {
		loginInNewCommunity();
		waitForCommunity();
		String title = "开业大酬宾" + System.nanoTime();
		CmsItem ad = publish("communityAd", title, "全场八折");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AdPublishActivity.class)
				.putExtra("serverAddress", HOST).putExtra("cmsItemId", ad.getId());
		AdPublishActivity pay = Robolectric.buildActivity(AdPublishActivity.class, open).setup().get();
		waitForText(pay, title);
		waitForText(pay, "未生效");

		pay.findViewById(R.id.btn_).performClick();
		assertEquals("开始时间不能为空", toast());
		pay.findViewById(R.id.startDate).performClick();
		confirmDialog();
		pay.findViewById(R.id.btn_).performClick();
		assertEquals("请至少购买1个月", toast());
		pay.<EditText>findViewById(R.id.months).setText("2");
		pay.findViewById(R.id.btn_).performClick();
		waitFor(() -> "余额不足，请先充值".equals(toast()), 15000);
		waitForText(pay, "未生效");
	}

	/**
	 * With a funded wallet the ad slot is paid from the swipe menu of the community's ads: the
	 * ad runs two months from today and 2 x 80 yuan are taken from the wallet.
	 */
	@Test
	public void adSlotIsPaidFromTheWallet() {
		loginInNewCommunity();
		waitForCommunity();
		MoneyTestBase.topUpPaid("200");
		String title = "开业大酬宾" + System.nanoTime();
		publish("communityAd", title, "全场八折");
		CommunityAdActivity ads = Robolectric.buildActivity(CommunityAdActivity.class).setup().get();
		AdPublishActivity pay = adPublish(ads, title);
		waitForText(pay, "未生效");
		waitForText(pay, "$200.00元");
		pay.findViewById(R.id.startDate).performClick();
		confirmDialog();
		pay.<EditText>findViewById(R.id.months).setText("2");
		waitForText(pay, "$160.00元");
		pay.findViewById(R.id.btn_).performClick();
		returnResult(pay, ads);
		assertEquals("保存成功", toast());
		Calendar end = Calendar.getInstance();
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		end.set(Calendar.MILLISECOND, 0);
		end.add(Calendar.MONTH, 2);
		assertEquals(end.getTime(), ((CmsItem) shadowOf(pay).getResultIntent().getSerializableExtra("cmsItem")).getEndTime());

		AdPublishActivity again = adPublish(ads, title);
		waitForText(again, "已生效");
		waitForText(again, new SimpleDateFormat("yyyy年MM月dd日").format(end.getTime()));
		waitForText(again, "$40.00元");
	}

	/** Opens the payment of the ad titled title from the swipe menu of its row. */
	private static AdPublishActivity adPublish(CommunityAdActivity ads, String title) {
		PullToRefreshSwipeMenuListView list = ads.findViewById(R.id.foodList);
		waitForRow(list, title);
		ConsoleTestBase.swipeMenu(list, 0, "广告发布");
		return next(AdPublishActivity.class);
	}
}
