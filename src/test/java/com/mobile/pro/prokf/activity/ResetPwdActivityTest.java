/*
 * Tests for the password reset that starts from the login screen. fromLogin waits for a server
 * address, taps the reset link and builds the reset screen. submit enters an address, taps the
 * button and waits for the expected toast. One test follows the mailed link, posts a new password
 * to its page, and logs in with it in a fresh process. Another checks the messages for bad input.
 * A third checks that the utilcode file provider is installed as the process starts, and that
 * LogUtils works from another thread.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(DeviceRunner.class)
public class ResetPwdActivityTest extends AccountTestBase {

	private static ResetPwdActivity fromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The reset link is tapped only after the login screen has a main server address.
		waitFor(() -> !android.text.TextUtils.isEmpty(SysConfig.mainServerAddress), 10000);
		login.findViewById(R.id.tv_resetpwd).performClick();
		return Robolectric.buildActivity(ResetPwdActivity.class, waitForStarted(ResetPwdActivity.class, 5000)).setup().get();
	}

	private static void submit(ResetPwdActivity reset, String email, String expected) {
		// Toasts are reset so that toast(expected) cannot match a message left from an earlier
		// submit.
		ShadowToast.reset();
		((EditText) reset.findViewById(R.id.email)).setText(email);
		reset.findViewById(R.id.payButton).performClick();
		toast(expected);
	}

	@Test
	public void mailedLinkSetsANewPassword() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		ResetPwdActivity reset = fromLogin();
		// The registered user name is what is entered as the e-mail address.
		submit(reset, user, "邮件已发送，请收取邮件进行密码重置");
		// After a sent mail, the info text is shown and the submit button is hidden.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.info_text).getVisibility());
		assertEquals(View.GONE, reset.findViewById(R.id.payButton).getVisibility());

		// the user opens the link of the mail and sets a new password on its page
		String link = lastSent(user).replaceAll(".*(http\\S+)", "$1");
		HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
		// With output enabled, HttpURLConnection sends a POST whose form body is pwd=new12345.
		page.setDoOutput(true);
		try (OutputStream out = page.getOutputStream()) {
			out.write("pwd=new12345".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request, and 200 means the page accepted the new
		// password.
		assertEquals(200, page.getResponseCode());
		freshProcess();
		login(user, "new12345");
		assertEquals(user, SysConfig.curAgent.getUserName());
	}

	/**
	 * The process starts as on a device: utilcode's provider of the manifest has set utilcode up
	 * before the app, so the first LogUtils call, on the answer's remote-call thread, finds it ready.
	 */
	@Test
	public void manifestProvidersStartWithTheProcess() throws Exception {
		// getLocalContentProvider returns the provider instance living in this process, so the
		// type check shows the manifest's provider was created.
		android.content.ContentProviderClient utilcode = RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient("com.mobile.pro.prokf.utilcode.fileprovider");
		assertTrue(utilcode.getLocalContentProvider() instanceof com.blankj.utilcode.util.UtilsFileProvider);
		Throwable[] failed = new Throwable[1];
		// LogUtils is called on a new thread, as the answer's remote-call thread would call it.
		// Any Throwable is kept, because an exception on another thread would not fail the test.
		Thread remoteCall = new Thread(() -> {
			try {
				com.blankj.utilcode.util.LogUtils.e("answer");
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		remoteCall.start();
		// join waits for the thread to end, so failed[0] is final when it is checked.
		remoteCall.join();
		assertEquals(null, failed[0]);
	}

	@Test
	public void emptyMalformedAndUnknownAddress() {
		ResetPwdActivity reset = fromLogin();
		// The checks are empty input, an address with no "@" part, and a fresh name that no
		// account uses.
		submit(reset, "", "请输入电子邮箱");
		submit(reset, "nobody.example", "电子邮箱格式不正确");
		submit(reset, newUserName(), "此邮箱无效");
	}
}
