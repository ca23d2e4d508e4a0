/*
 * Tests the splash screen's two start paths. On a first start a privacy dialog asks for consent:
 * refusing closes the app and stores "0", and agreeing stores "1" and moves to login. Its privacy
 * link opens the rules page. With a saved login the splash goes straight to the main screen, but a
 * token the server rejects sends the user to login with a message and clears the current agent.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class SplashActivityTest extends AccountTestBase {

	/**
	 * Waits until the latest dialog exists and is showing, then returns it.
	 */
	private static Dialog privacyDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstStartAsksForPrivacyConsent() {
		// Starts as a fresh process so that no consent is stored yet and the dialog appears.
		freshProcess();
		SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
		privacyDialog().findViewById(R.id.tv_refuse).performClick();
		assertTrue(refused.isFinishing());
		assertEquals("0", SysConfig.getPrivacyAgree());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = privacyDialog();
		TextView privacy = dialog.findViewById(R.id.tv_privacy);
		((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
		assertEquals(HOST + "/rules/privacy.html", waitForStarted(WorkSheetServiceActivity.class, 5000).getStringExtra("url"));
		dialog.findViewById(R.id.tv_agree).performClick();
		waitForStarted(LoginActivity.class, 5000);
		assertTrue(splash.isFinishing());
		assertEquals("1", SysConfig.getPrivacyAgree());
	}

	@Test
	public void savedLoginOpensMainUnlessTheServerRejectsIt() {
		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");
		String agentId = SysConfig.curAgentId;

		// Each restart is a fresh process, so only saved data can lead the splash to the main
		// screen.
		freshProcess();
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStarted(MainActivity.class, 15000);
		assertEquals(user, SysConfig.curAgent.getUserName());

		// a token the server no longer knows, e.g. one issued before it restarted
		SPUtils.getInstance(RuntimeEnvironment.getApplication(), agentId).saveString("sysToken", "stale");
		freshProcess();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent intent = waitForStarted(LoginActivity.class, 15000);
		// The login screen is asked to show a message, and no agent stays current.
		assertTrue(intent.getBooleanExtra("showMsg", false));
		assertNull(SysConfig.curAgent);
	}
}
