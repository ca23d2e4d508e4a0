package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.UUID;

/** Helpers of the wallet tests: a new account, top-ups the test pays, the SMS, the fund password. */
public abstract class MoneyTestBase extends ImTestBase {
	/** Registers a new account and logs in with it (its IM connection up). */
	public static MainActivity newUser() {
		String user = newUserName();
		register(user, PWD);
		return loginConnected(user);
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses the positive button of the dialog shown last (CommAlertDialog's 确定). */
	public static void confirm() {
		settle(200);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(android.R.id.button1).performClick();
	}

	/**
	 * Tops the wallet up by USDT through CryptoPayActivity: the chain's stand-in does not see the
	 * transfer, so the test, as the chain watcher, tells the server it was paid.
	 */
	public static void topUpPaid(String money) {
		CryptoPayActivity pay = Robolectric.buildActivity(CryptoPayActivity.class).setup().get();
		String txId = UUID.randomUUID().toString().replace("-", "");
		type(pay, R.id.txID, txId);
		type(pay, R.id.moneys, money);
		ShadowToast.reset();
		pay.submitform(null);
		waitForToast("未查到该笔转帐，到帐后将自动充值");
		payNotify(txId);
	}

	/** The payment service's notice that an order was paid (POST /payNotify), sent by this test. */
	public static void payNotify(String orderNo) {
		assertEquals("SUCCESS", http("POST", "/payNotify", "orderNo=" + orderNo + "&result=SUCCESS"));
	}

	/** The last code the SMS stand-in sent to a mobile number (read at /outbox, as the phone would). */
	public static String smsCode(String mobile) {
		return lastSent(mobile).replaceAll("\\D", "");
	}

	public static String newMobile() {
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/**
	 * Binds a new mobile number the way a user does before setting the fund password:
	 * PayPwdManaActivity's bind button, BindMobileActivity with the SMS code. Returns the number.
	 */
	public static String bindMobile() {
		PayPwdManaActivity mana = Robolectric.buildActivity(PayPwdManaActivity.class).setup().get();
		mana.findViewById(R.id.bindbutton).performClick();
		BindMobileActivity bind = started(BindMobileActivity.class);
		String mobile = newMobile();
		type(bind, R.id.mobile, mobile);
		bind.findViewById(R.id.sendCodeButton).performClick();
		waitFor(() -> !http("GET", "/outbox?to=" + mobile, null).isEmpty(), 10000);
		type(bind, R.id.validateCode, smsCode(mobile));
		bind.findViewById(R.id.saveButton).performClick();
		waitFor(bind::isFinishing, 10000);
		return mobile;
	}

	/** Sends the SMS code from PayPwdManaActivity and waits for it; returns the code. */
	public static String sendPayPwdCode(PayPwdManaActivity mana, String mobile) {
		String before = http("GET", "/outbox?to=" + mobile, null);
		mana.findViewById(R.id.sendCodeButton).performClick();
		waitFor(() -> !http("GET", "/outbox?to=" + mobile, null).equals(before), 10000);
		return smsCode(mobile);
	}

	/** Binds a mobile number and sets the fund password through PayPwdManaActivity. */
	public static void setPayPwd(String payPwd) {
		String mobile = bindMobile();
		PayPwdManaActivity mana = Robolectric.buildActivity(PayPwdManaActivity.class).setup().get();
		type(mana, R.id.validateCode, sendPayPwdCode(mana, mobile));
		type(mana, R.id.tv_paypwd, payPwd);
		type(mana, R.id.tv_comfirmpwd, payPwd);
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitFor(mana::isFinishing, 10000);
	}

	/** Data rows of a list (headers and footers left out). */
	public static int rowCount(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of the n-th data row of a list, drawn by its adapter. */
	public static View row(ListView list, int n) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	public static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}
}
