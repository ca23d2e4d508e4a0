/*
 * Covers logging in: a successful login that also keeps a colleague as a local contact, field
 * checks and a retry countdown that ends in a captcha, an agent disabled from the web console, an
 * expired trial, and a mobile number bound to two accounts, which makes the app offer an account
 * picker. loginScreen opens the login activity and waits until SysConfig.mainServerAddress is
 * filled. console and bindMobile prepare server state outside the app. console posts a form and
 * returns the answer text, while bindMobile runs the binding calls and clears the token
 * afterwards.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotix.biz.service.bean.Agent;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(DeviceRunner.class)
public class LoginActivityTest extends AccountTestBase {

	@Test
	public void registeredAccountLogsInAndReachesMain() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		String colleague = ConsoleTestBase.addColleague(user, "c");
		MainActivity main = login(user, "abc12345");
		assertNotNull(main);
		assertEquals(user, SysConfig.curAgent.getUserName());
		// the colleague is kept as a contact
		assertEquals(1, DataSupport.where("ownerAgentId=? and userName=?", SysConfig.curAgentId, colleague).find(WMAgent.class).size());
	}

	/** The login screen once it has learnt the main server's address. */
	private static LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// mainServerAddress starts empty and is filled asynchronously, so the wait keeps tests
		// from clicking before the server is known.
		waitFor(() -> !TextUtils.isEmpty(SysConfig.mainServerAddress), 10000);
		return login;
	}

	@Test
	public void emptyFieldsWrongPasswordAndCaptcha() {
		String user = newUserName();
		register(user, "abc12345");
		LoginActivity login = loginScreen();
		View button = login.findViewById(R.id.btn_login);
		EditText pwd = (EditText) find(login, R.id.et_passworld);
		// The checks run in order (privacy consent, user name, password), so each click with one
		// more field filled shows the next toast.
		button.performClick();
		toast("请同意隐私策略");
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		button.performClick();
		toast("账号不能为空");
		((EditText) find(login, R.id.et_username)).setText(user);
		button.performClick();
		toast("密码不能为空");

		pwd.setText("abc99999");
		// Each wrong password reports the retries left, counting down 4, 3, 2 over three clicks.
		for (int left = 4; left >= 2; left--) {
			button.performClick();
			toast("用户名或者密码错误,重试次数还剩：" + left + "次");
		}
		// after three failures the server asks for the captcha
		View captcha = find(login, R.id.rl_imageCode);
		// The captcha row turns visible only once the server asks for it, so its visibility is
		// polled.
		waitFor(() -> captcha.getVisibility() == View.VISIBLE, 5000);
		pwd.setText("abc12345");
		button.performClick();
		toast("请输入验证码");
		((EditText) find(login, R.id.et_code)).setText("0000");
		button.performClick();
		toast("验证码错误");
		// the app shows a new picture; the user types what it reads and the right password
		String[] shown = new String[1];
		// shown is a one-element array so the lambda can keep the text it fetched; waitFor repeats
		// the request until it returns non-empty text.
		waitFor(() -> !(shown[0] = http("GET", "/captchaShown", null)).isEmpty(), 10000);
		((EditText) find(login, R.id.et_code)).setText(shown[0]);
		pwd.setText("abc12345");
		button.performClick();
		// A correct password and captcha must reach the main screen within twenty seconds.
		waitForStarted(MainActivity.class, 20000);
	}

	/** Posts a form of the company's web console; returns its answer. */
	private static String console(String page, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs alternate arguments as key=value, URL-encoding only the values in UTF-8 and
		// joining the pairs with '&'; for ("a", "x y") the form is "a=x+y".
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		return http("POST", page, form.toString());
	}

	@Test
	public void agentDisabledByTheAccountHolderCannotLogIn() throws Exception {
		String holder = newUserName();
		register(holder, "abc12345");
		String agent = ConsoleTestBase.addColleague(holder, "a");
		// enable "0" turns the agent off, and the console must answer exactly "ok".
		assertEquals("ok", console("/agentEnable.jsp", "adminUser", holder, "adminPwd", "abc12345", "userName", agent, "enable", "0"));
		LoginActivity login = loginScreen();
		((EditText) find(login, R.id.et_username)).setText(agent);
		((EditText) find(login, R.id.et_passworld)).setText("abc12345");
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		toast("账户已禁用");
		// A refused login leaves no current agent.
		assertNull(SysConfig.curAgent);
	}

	/** An account registered in the app has a trial period: once it is over, the app started again says the plan lapsed, and logging in again is refused. */
	@Test
	public void trialOverIsToldOnStartAndBlocksLogin() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");
		// Moves the account 31 days on, past its trial.
		assertEquals("ok", console("/passTime", "userName", user, "days", "31"));
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// isAgentTimeOut is set once the main screen has checked the account; the pause and resume
		// after it bring up the lapsed-plan toast.
		waitFor(() -> SysConfig.isAgentTimeOut, 10000);
		main.pause().resume();
		toast("套餐已过期,请充值");

		// The session is ended and SysConfig reset, so the next login starts like a fresh start of
		// the app.
		endSession();
		SysConfig.reset();
		LoginActivity login = loginScreen();
		((EditText) find(login, R.id.et_username)).setText(user);
		((EditText) find(login, R.id.et_passworld)).setText("abc12345");
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		toast("手机版体验期已过，请升级到付费版");
		assertNull(SysConfig.curAgent);
	}

	/** Binds mobile to the account through the calls BindMobileActivity makes, reading the code the stand-in texts to it. */
	private static void bindMobile(String user, String pwd, String mobile) {
		// The server address is set to HOST before the calls below go to the main server.
		SysConfig.mainServerAddress = HOST;
		Map<?, ?> check = (Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "publishPointManger", "mobileCheckUserNameExt", user, pwd, 0, "");
		// The token from the first user row of the check answer authorises the calls that follow.
		SysConfig.sysToken = (String) ((Map<?, ?>) ((List<?>) check.get("userList")).get(0)).get("token");
		Map<?, ?> info = (Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "loadMobileLoginInfo", user, "1.20");
		remote(JavaRemoteUtils.getMainServer(), "mobileValidateManager", "createMobileBindCodeAndValidate", mobile);
		// The code comes from the last text sent to the number, with everything but its digits
		// removed.
		remote(JavaRemoteUtils.getMainServer(), "mobileValidateManager", "mobileValidate", mobile, lastSent(mobile).replaceAll("\\D", ""));
		// bindMobileNumber must answer the literal "sucess".
		assertEquals("sucess", remote(JavaRemoteUtils.getMainServer(), "agentService", "bindMobileNumber", ((Agent) info.get("agent")).getId(), mobile));
		// The token is cleared so that the later login in the app does not start with it.
		SysConfig.sysToken = "";
	}

	@Test
	public void mobileOfSeveralAccountsOffersTheAccountPicker() {
		// Gives an 11-digit number from 13910000000 to 13999999999, so that runs do not share a
		// number.
		String mobile = "139" + (10000000 + new Random().nextInt(90000000));
		String first = newUserName();
		String second = newUserName();
		for (String user : new String[]{first, second}) {
			register(user, "abc12345");
			bindMobile(user, "abc12345", mobile);
		}
		LoginActivity login = loginScreen();
		((EditText) find(login, R.id.et_username)).setText(mobile);
		((EditText) find(login, R.id.et_passworld)).setText("abc12345");
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();

		// A number tied to two accounts starts ShopListActivity, and its intent is reused to build
		// the picker.
		Intent pick = waitForStarted(ShopListActivity.class, 10000);
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, pick).setup().get();
		RecyclerView rows = list.findViewById(R.id.recyclerView);
		// A RecyclerView creates its rows only after measure and layout, so a 720×1280 pass is
		// forced before its children are counted.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 1280);
		assertEquals(2, rows.getChildCount());
		// Row 1 is the second account, which is why the check below expects second to be logged
		// in.
		rows.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The picker's result is delivered to the login screen by hand under the same intent, and
		// the login continues with the chosen account.
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		waitForStarted(MainActivity.class, 20000);
		assertEquals(second, SysConfig.curAgent.getUserName());
	}
}
