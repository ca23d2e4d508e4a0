/*
 * A new user picks Alipay on PaySelectActivity and reaches PayActivity. The test checks the
 * empty-amount and too-small-amount tips, then submits 50. Once the result layout is shown, the
 * payment info is hidden and the answer is neither the success text nor empty.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PayActivityTest extends MoneyTestBase {

	/**
	 * Alipay: the amount is checked, the server makes the order, the Alipay SDK (no Alipay app
	 * here) answers unpaid and the screen shows its answer.
	 */
	@Test
	public void alipayTopUpShowsTheUnpaidAnswer() {
		newUser();
		PaySelectActivity select = Robolectric.buildActivity(PaySelectActivity.class).setup().get();
		// The Alipay entry is waited for until visible before it is clicked.
		waitFor(() -> select.findViewById(R.id.aliay_pay).getVisibility() == View.VISIBLE, 10000);
		select.findViewById(R.id.aliay_pay).performClick();
		PayActivity pay = started(PayActivity.class);
		settle(1000);
		pay.findViewById(R.id.payButton).performClick();
		// Both tips come from string resources: the first is for an empty amount, the next is for
		// "0".
		waitForToast(pay.getString(R.string.webim_pay_nomoeytip));
		type(pay, R.id.totalMoney, "0");
		pay.findViewById(R.id.payButton).performClick();
		waitForToast(pay.getString(R.string.webim_pay_nomoey_less));

		type(pay, R.id.totalMoney, "50");
		pay.findViewById(R.id.payButton).performClick();
		// Up to 20000 ms are allowed, since the server order and the SDK answer come before the
		// result layout shows.
		waitFor(() -> pay.findViewById(R.id.payresultlayout).getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.GONE, pay.findViewById(R.id.mobilepayinfo).getVisibility());
		String answer = ((TextView) pay.findViewById(R.id.payresultInfo)).getText().toString();
		assertNotEquals(pay.getString(R.string.webim_pay_success), answer);
		// The exact unpaid answer is not pinned; only that some answer was shown.
		assertNotEquals("", answer);
	}
}
