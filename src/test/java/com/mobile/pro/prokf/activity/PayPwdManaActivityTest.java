/*
 * A new user opens fund-password management from the wallet and is refused until a mobile number
 * is bound. After bindMobile, a fresh screen shows the number, and the form checks run in order:
 * six digits, matching confirmation, then an SMS code present. The server rejects a wrong code and
 * keeps the screen open. The real code sets the password, after which the withdrawal screen's
 * label starts with 修改管理密码.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PayPwdManaActivityTest extends MoneyTestBase {

	/**
	 * Without a bound mobile the password is refused; after binding one, the form's checks and
	 * the server's SMS-code check apply, and the right code sets the password (the withdraw screen
	 * then offers to change it).
	 */
	@Test
	public void fundPasswordIsSetWithTheSmsCode() {
		newUser();
		// The management screen is reached through the wallet's paypwdmana button, then captured
		// with started.
		Robolectric.buildActivity(MyMoneyActivity.class).setup().get().findViewById(R.id.paypwdmana).performClick();
		PayPwdManaActivity mana = started(PayPwdManaActivity.class);
		assertEquals("未绑定", ((TextView) mana.findViewById(R.id.tv_mobile)).getText().toString());
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("绑定手机号才能设置资金管理密码");

		String mobile = bindMobile();
		// A new instance is built so that it reads the now-bound number.
		mana = Robolectric.buildActivity(PayPwdManaActivity.class).setup().get();
		assertEquals(mobile, ((TextView) mana.findViewById(R.id.tv_mobile)).getText().toString());
		// With a number bound, the bind button is hidden.
		assertEquals(View.GONE, mana.findViewById(R.id.bindbutton).getVisibility());
		type(mana, R.id.tv_paypwd, "12345");
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("资金管理密码是6位数字");
		type(mana, R.id.tv_paypwd, "123456");
		type(mana, R.id.tv_comfirmpwd, "123465");
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("两次输入的密码不一致");
		type(mana, R.id.tv_comfirmpwd, "123456");
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("请输入短信验证码");

		// sendPayPwdCode waits for the outbox to change, so the returned code is the new one.
		String code = sendPayPwdCode(mana, mobile);
		waitForToast(mana.getString(R.string.me_mobile_sendvalidateCode_success));
		// This picks a code sure to differ from the real one: "111111" if the real code is
		// "000000", otherwise "000000".
		type(mana, R.id.validateCode, code.equals("000000") ? "111111" : "000000");
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("短信验证码错误");
		assertFalse(mana.isFinishing());
		type(mana, R.id.validateCode, code);
		mana.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("资金管理密码设置成功");
		// After the success toast, the screen finishes within 5000 ms.
		waitFor(mana::isFinishing, 5000);

		MoneyOutActivity out = Robolectric.buildActivity(MoneyOutActivity.class).setup().get();
		TextView edit = out.findViewById(R.id.tv_editPayPwd);
		// The label is polled because the withdrawal screen loads the password state itself.
		waitFor(() -> edit.getText().toString().startsWith("修改管理密码"), 10000);
	}
}
