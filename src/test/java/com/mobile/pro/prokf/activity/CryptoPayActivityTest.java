/*
 * Drives a USDT top-up from the wallet. The pay-select screen must show the crypto way next to
 * three other ways, and the crypto screen shows the network, an address and a QR image. submitform
 * is called with null again and again to walk its checks in order: the TxID, then the amount, then
 * a positive amount. A transfer the server has not seen leaves the order unpaid; once payNotify
 * reports the TxID, the same submit credits the wallet.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.UUID;

@RunWith(DeviceRunner.class)
public class CryptoPayActivityTest extends MoneyTestBase {

	/**
	 * USDT: the wallet's top-up button, the offered ways, the address with its QR code; an
	 * order stays unpaid until the transfer is seen (told by this test), then the same order tops
	 * the wallet up.
	 */
	@Test
	public void usdtTopUpIsUnpaidUntilTheTransferIsSeen() {
		newUser();
		MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		money.findViewById(R.id.payButton).performClick();
		PaySelectActivity select = started(PaySelectActivity.class);
		waitFor(() -> select.findViewById(R.id.crypto_pay).getVisibility() == View.VISIBLE, 10000);
		// Once the crypto way shows, the three other payment ways must be visible too.
		for (int id : new int[]{R.id.aliay_pay, R.id.wx_pay, R.id.artificial_pay}) {
			assertEquals(View.VISIBLE, select.findViewById(id).getVisibility());
		}
		select.findViewById(R.id.crypto_pay).performClick();
		CryptoPayActivity pay = started(CryptoPayActivity.class);
		ImageView qr = pay.findViewById(R.id.image_qrcode);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 10000);
		assertEquals("转帐网络：TRC20", ((TextView) pay.findViewById(R.id.netname)).getText().toString());
		assertTrue(((TextView) pay.findViewById(R.id.cryptocurrencywalletaddress)).getText().length() > 0);

		pay.submitform(null);
		waitForToast("请输入交易哈希TxID");
		String txId = UUID.randomUUID().toString();
		type(pay, R.id.txID, txId);
		pay.submitform(null);
		waitForToast("请输入转帐金额");
		// "0" passes the empty-field check but fails the amount check, which gives a different
		// toast.
		type(pay, R.id.moneys, "0");
		pay.submitform(null);
		waitForToast("请正确输入转帐金额");
		type(pay, R.id.moneys, "25.5");
		pay.submitform(null);
		waitForToast("未查到该笔转帐，到帐后将自动充值");

		// payNotify reports the transfer with this TxID as arrived, so the next submit with the
		// same TxID and 25.5 succeeds.
		payNotify(txId);
		pay.submitform(null);
		waitForToast("充值成功");
		MyMoneyActivity after = started(MyMoneyActivity.class);
		TextView count = after.findViewById(R.id.moneycountinfo);
		// The balance shows 25.5 with two decimals, as "25.50".
		waitFor(() -> count.getText().toString().contains("25.50"), 10000);
	}
}
