/*
 * Checks manual top-up: the pay-selection screen lists the desk's two agents, and tapping the
 * second opens a work-sheet page addressed to that agent, already filled with the user's request.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ArtificialPayActivityTest extends MoneyTestBase {

	/** Manual top-up: the desk's agents are listed; one opens its work-sheet page with the user's request. */
	@Test
	public void manualTopUpOpensTheDeskPage() {
		newUser();
		PaySelectActivity select = org.robolectric.Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		// The manual option becomes visible only after data has loaded, so the test polls for up
		// to 10 s.
		waitFor(() -> select.findViewById(R.id.artificial_pay).getVisibility() == android.view.View.VISIBLE, 10000);
		select.findViewById(R.id.artificial_pay).performClick();
		ArtificialPayActivity pay = started(ArtificialPayActivity.class);
		ListView list = pay.findViewById(R.id.artificiallistview);
		waitFor(() -> list.getAdapter() != null, 10000);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("人工客服1", text(list.getAdapter().getView(0, null, list), R.id.item_label));

		list.performItemClick(null, 1, 1);
		WorkSheetServiceActivity sheet = started(WorkSheetServiceActivity.class);
		String url = sheet.getIntent().getStringExtra("url");
		// The query carries the desk's second agent, kf02, and the user's request as its message.
		assertTrue(url, url.startsWith(HOST + "/workflow/artificialPay?showTitleBar=0&xtid=kf02&message="));
		// the desk's page: its second agent, with the user's request ready to send
		String desk = page(url);
		assertTrue(desk, desk.contains("人工客服2") && desk.contains("我的ProKF帐号是" + SysConfig.curAgent.getUserName() + "，咨询人工充值"));
	}
}
