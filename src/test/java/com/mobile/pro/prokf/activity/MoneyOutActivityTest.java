/*
 * Drives the withdrawal screen under Robolectric with the MoneyTestBase helpers. A new user's form
 * is checked with an empty amount, an amount below the floor, one above the cap and one above the
 * balance, and then binding Alipay is tried. After a paid top-up, a second screen instance is
 * built so that it loads the new balance. A full submission then reaches the server and the result
 * screen, whose button leads to the withdrawal records; these stay empty because no transfer went
 * through.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class MoneyOutActivityTest extends MoneyTestBase {

	/**
	 * The amount's limits and the balance are checked on the form; binding Alipay is refused
	 * (the Alipay SDK answers failure here), and with balance the server refuses the transfer for
	 * want of a bound account; the result screen leads to the (empty) withdrawal records.
	 */
	@Test
	public void withdrawIsRefusedWithoutBalanceOrAlipayAccount() {
		newUser();
		MoneyOutActivity out = Robolectric.buildActivity(MoneyOutActivity.class).setup().get();
		// Waits up to 10000 ms for the amount field to become enabled before any click, so the
		// form's checks run on a screen that has finished loading.
		waitFor(() -> out.findViewById(R.id.outMoneyCount).isEnabled(), 10000);
		TextView tip = out.findViewById(R.id.tiptext);
		assertEquals("费率0.6%", ((TextView) out.findViewById(R.id.withdrawServiceChargeInfo)).getText().toString());
		out.findViewById(R.id.payButton).performClick();
		assertEquals("请输入转出金额", tip.getText().toString());
		// A lone "." is treated like an empty field and gets the same tip.
		type(out, R.id.outMoneyCount, ".");
		out.findViewById(R.id.payButton).performClick();
		assertEquals("请输入转出金额", tip.getText().toString());
		// 0.5 is below the 1-yuan floor; the next case, 20000, is above the 10000 cap.
		type(out, R.id.outMoneyCount, "0.5");
		out.findViewById(R.id.payButton).performClick();
		assertEquals("转出金额不能少于1元", tip.getText().toString());
		type(out, R.id.outMoneyCount, "20000");
		out.findViewById(R.id.payButton).performClick();
		assertEquals("转出金额不能大于1万元", tip.getText().toString());
		type(out, R.id.outMoneyCount, "10");
		// Worked number: 0.6% of 10 is 0.06, so the total is 10 + 0.06 = 10.06. The line updates
		// while typing, with no click needed.
		assertEquals("服务费:0.06元   总计:10.06", ((TextView) out.findViewById(R.id.serviceChargeInfo)).getText().toString());
		out.findViewById(R.id.payButton).performClick();
		// A new account has a zero balance, so a valid amount of 10 is still refused.
		assertEquals("余额不足", tip.getText().toString());

		out.findViewById(R.id.bindalipayButton).performClick();
		waitForToast("支付宝帐户绑定失败");

		topUpPaid("100");
		// A new instance is built because the first one read the balance before the top-up.
		MoneyOutActivity again = Robolectric.buildActivity(MoneyOutActivity.class).setup().get();
		TextView count = again.findViewById(R.id.moneycountinfo);
		waitFor(() -> count.getText().toString().contains("100.00"), 10000);
		type(again, R.id.outMoneyCount, "10");
		// Five digits break the six-digit rule, so the tip appears without any confirmation
		// dialog.
		type(again, R.id.tv_paypwd, "12345");
		again.findViewById(R.id.payButton).performClick();
		assertEquals("请输入6位数字密码", ((TextView) again.findViewById(R.id.tiptext)).getText().toString());
		type(again, R.id.tv_paypwd, "123456");
		again.findViewById(R.id.payButton).performClick();
		// The confirmation dialog must be accepted before the request goes out. No account is
		// bound, so the server refuses the transfer.
		confirm();
		TransferResultActivity result = started(TransferResultActivity.class);
		assertEquals("\uE654未绑定收款帐号，转出失败", ((TextView) result.findViewById(R.id.resultInfo)).getText().toString());

		result.findViewById(R.id.goButton).performClick();
		UserWithDrawActivity records = started(UserWithDrawActivity.class);
		// An empty list gives nothing to wait for, so the test settles for a fixed 1000 ms before
		// counting rows.
		settle(1000);
		assertEquals(0, rowCount((ListView) records.findViewById(R.id.userWithDrawRecordlist)));
	}
}
