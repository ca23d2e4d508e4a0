/*
 * Tests registration reached from the login screen. fromLogin opens it from the login button,
 * ticks the agreement and checks that the privacy page was opened. submit fills the form, taps
 * register and waits for either a toast or the success panel. One test registers and logs in; the
 * other walks the form's checks in order and ends with an address already taken.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class UserRegsitActivityTest extends AccountTestBase {

	private UserRegsitActivity fromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register button is used only once the main server address is known.
		waitFor(() -> !android.text.TextUtils.isEmpty(SysConfig.mainServerAddress), 10000);
		login.findViewById(R.id.btn_reg).performClick();
		// The registration screen is built from the intent the login screen started.
		UserRegsitActivity regist = Robolectric.buildActivity(UserRegsitActivity.class, waitForStarted(UserRegsitActivity.class, 5000)).setup().get();
		((CheckBox) regist.findViewById(R.id.checkbox)).setChecked(true);
		// Ticking the box must open the privacy rules page.
		assertEquals(HOST + "/rules/privacy.html", waitForStarted(WorkSheetServiceActivity.class, 5000).getStringExtra("url"));
		return regist;
	}

	private static String submit(UserRegsitActivity regist, String email, String pwd, String confirm) {
		// Clears old toasts so an earlier submit's message is not read as this one's answer.
		ShadowToast.reset();
		((EditText) regist.findViewById(R.id.email)).setText(email);
		((EditText) regist.findViewById(R.id.pwd)).setText(pwd);
		((EditText) regist.findViewById(R.id.confirepwd)).setText(confirm);
		regist.findViewById(R.id.btn_reg).performClick();
		// Ends on either outcome; on success no toast is shown and null is returned.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || regist.findViewById(R.id.gologinbody).getVisibility() == View.VISIBLE, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registeredAccountCanLogIn() {
		String user = newUserName();
		UserRegsitActivity regist = fromLogin();
		submit(regist, user, "abc12345", "abc12345");
		assertEquals(View.VISIBLE, regist.findViewById(R.id.gologinbody).getVisibility());
		assertEquals(View.GONE, regist.findViewById(R.id.reg_body).getVisibility());
		// the "去登录" button of the success panel
		((ViewGroup) regist.findViewById(R.id.gologinbody)).getChildAt(1).performClick();
		waitForStarted(LoginActivity.class, 5000);
		assertTrue(regist.isFinishing());
		login(user, "abc12345");
		assertEquals(user, SysConfig.curAgent.getUserName());
	}

	@Test
	public void formRulesAndTakenAddress() {
		String user = newUserName();
		register(user, "abc12345");
		UserRegsitActivity regist = fromLogin();
		// Each case breaks one field: empty email, malformed email, empty password, 7 characters,
		// 12345678a refused on format, empty confirmation and mismatch. The final valid form fails
		// only because user was registered above.
		assertEquals("请输入电子邮箱", submit(regist, "", "abc12345", "abc12345"));
		assertEquals("电子邮箱格式不正确", submit(regist, "someone@", "abc12345", "abc12345"));
		assertEquals("请输入登录密码", submit(regist, user, "", ""));
		assertEquals("密码至少8位", submit(regist, user, "abc1234", "abc1234"));
		assertEquals("密码格式不正确", submit(regist, user, "12345678a", "12345678a"));
		assertEquals("请输入确认密码", submit(regist, user, "abc12345", ""));
		assertEquals("两次密码不一致", submit(regist, user, "abc12345", "abc12346"));
		assertEquals("电子邮箱已被注册，请使用其它邮箱注册", submit(regist, user, "abc12345", "abc12345"));
	}
}
