/*
 * Tops a new user's wallet up by 100 through the MoneyTestBase helper, then opens the wallet from
 * the drawer and waits for the balance to read 100.00, with the withdrawal-record entry hidden.
 * Next it opens the income records, expecting exactly one row noted as a USDT top-up of 100.00.
 * Finally it opens the outgoing records, expecting none.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class MyMoneyActivityTest extends MoneyTestBase {

	/** The drawer's wallet shows the balance and the income record of a paid top-up. */
	@Test
	public void walletShowsBalanceAndIncomeRecord() {
		MainActivity main = newUser();
		topUpPaid("100");
		MyMoneyActivity money = openFromDrawer(main, MyMoneyActivity.class);
		TextView count = money.findViewById(R.id.moneycountinfo);
		waitFor(() -> count.getText().toString().contains("100.00"), 10000);
		// For this new account, the userWithDrawyrecord entry must be GONE.
		assertEquals(View.GONE, money.findViewById(R.id.userWithDrawyrecord).getVisibility());

		money.findViewById(R.id.commoneyrecord).performClick();
		ListView income = started(InComeMoneyRecordActivity.class).findViewById(R.id.payRecordlist);
		// rowCount leaves headers and footers out, so the value 1 means exactly one income record.
		waitFor(() -> rowCount(income) == 1, 10000);
		assertEquals("USDT充值", text(row(income, 0), R.id.notes));
		assertTrue(text(row(income, 0), R.id.paycount).contains("100.00"));

		money.findViewById(R.id.outmoneyrecord).performClick();
		OutMoneyRecordActivity out = started(OutMoneyRecordActivity.class);
		// An empty list has nothing to wait for, so the test settles for 1000 ms before asserting
		// zero rows.
		settle(1000);
		assertEquals(0, rowCount((ListView) out.findViewById(R.id.payRecordlist)));
	}
}
