/*
 * Robolectric tests of binding a mobile number. In the first test a newly registered and logged-in
 * user opens the bind screen from the profile, requests a texted code, types back its digits and
 * saves; the number then appears on the current agent and, once the result is handed back, on the
 * profile. The second test opens the bind screen directly and checks three refusals: a malformed
 * number, an empty code and a wrong code. Each test registers its own user and draws a random
 * number, and the AccountTestBase helpers do the polling.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

@RunWith(DeviceRunner.class)
public class BindMobileActivityTest extends AccountTestBase {

	/**
	 * Builds an 11-digit number from 138 plus 10000000 + nextInt(90000000), which always has eight
	 * digits (10000000 to 99999999). For example, nextInt giving 2345678 yields 13812345678.
	 */
	private static String newMobile() {
		return "138" + (10000000 + new Random().nextInt(90000000));
	}

	/**
	 * Polls for up to 10 s until info_text shows exactly text. The view is looked up once and its
	 * text is re-read on each poll.
	 */
	private static void info(BindMobileActivity bind, String text) {
		TextView info = bind.findViewById(R.id.info_text);
		waitFor(() -> text.equals(info.getText().toString()), 10000);
	}

	@Test
	public void textedCodeBindsTheNumber() {
		String user = newUserName();
		register(user, "abc12345");
		PersonalInfo profile = PersonalInfoTest.openProfile(login(user, "abc12345"));
		profile.findViewById(R.id.bindmobilelayout).performClick();
		Intent open = waitForStarted(BindMobileActivity.class, 5000);
		BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, open).setup().get();

		String mobile = newMobile();
		((EditText) bind.findViewById(R.id.mobile)).setText(mobile);
		bind.findViewById(R.id.sendCodeButton).performClick();
		// The code-sent notice must appear before lastSent(mobile) is read. Every non-digit is
		// then stripped from that message, so only its digits go into the code field.
		info(bind, "验证码已发送");
		((EditText) bind.findViewById(R.id.validateCode)).setText(lastSent(mobile).replaceAll("\\D", ""));
		bind.findViewById(R.id.saveButton).performClick();
		waitFor(bind::isFinishing, 10000);
		toast("手机绑定成功");
		assertEquals(mobile, SysConfig.curAgent.getMobileNumber());

		// Robolectric does not deliver the bind screen's result by itself. It is passed to the
		// profile with the same Intent that opened the bind screen, so the profile can show the
		// new number.
		shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		assertEquals(mobile, ((TextView) profile.findViewById(R.id.mobileNumber)).getText().toString());
	}

	@Test
	public void wrongNumberEmptyOrWrongCode() {
		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");
		// Started directly with the extra returnmobile=yes, not through the profile.
		BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class).putExtra("returnmobile", "yes")).setup().get();
		EditText mobile = bind.findViewById(R.id.mobile);
		// Five digits is not a valid mobile number, so sending must set an error on the field
		// instead of sending a code.
		mobile.setText("12345");
		bind.findViewById(R.id.sendCodeButton).performClick();
		assertEquals("请输入正确的手机号码", mobile.getError().toString());

		mobile.setText(newMobile());
		bind.findViewById(R.id.sendCodeButton).performClick();
		info(bind, "验证码已发送");
		// Saving with the code field still empty is refused with a toast asking for the code.
		bind.findViewById(R.id.saveButton).performClick();
		toast("请输入验证码");
		((EditText) bind.findViewById(R.id.validateCode)).setText("000000x");
		bind.findViewById(R.id.saveButton).performClick();
		// A non-numeric code is answered as wrong, and the save button must stay enabled
		// afterwards.
		info(bind, "验证码错误");
		assertTrue(bind.findViewById(R.id.saveButton).isEnabled());
	}
}
