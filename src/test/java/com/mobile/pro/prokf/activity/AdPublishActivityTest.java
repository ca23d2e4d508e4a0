package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPublishActivityTest extends CmsTestBase {

	/** E11: paying for a community ad slot checks its dates and months, and is refused when the wallet is empty. */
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
}
