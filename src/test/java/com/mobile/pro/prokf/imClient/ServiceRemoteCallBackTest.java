/*
 * Checks that a forced logout reported by the IM service ends the session: after registering and
 * logging in a fresh user, the test calls forceExit on the callback object ServiceClient holds. It
 * then expects a toast, the main screen to be finishing and the connection flags reset. The
 * SplashActivity intent the app started is then run, and it must lead on to the login screen.
 */
package com.mobile.pro.prokf.imClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.AccountTestBase;
import com.mobile.pro.prokf.activity.LoginActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.lang.reflect.Field;

@RunWith(DeviceRunner.class)
public class ServiceRemoteCallBackTest extends AccountTestBase {

	@Test
	public void forcedExitRelaunchesToLogin() throws Exception {
		SysConfig.savePrivacyAgree();
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		// the IM service tells the app through the callback it registered that the server logged it out
		Field callback = ServiceClient.class.getDeclaredField("callback");
		callback.setAccessible(true);
		((ServiceRemoteCallBack) callback.get(ServiceClient.serviceClient)).forceExit();

		// The intent returned here is kept so that the splash screen can be built later exactly as
		// the app launched it.
		Intent relaunch = waitForStarted(SplashActivity.class, 5000);
		toast("您需要重新登录");
		assertTrue(main.isFinishing());
		assertEquals(2, SysConfig.netonlineState);
		assertFalse(SysConfig.keekConnect);
		// Robolectric only records a started activity, so the test builds and sets up
		// SplashActivity itself with the recorded intent to let its start-up run.
		Robolectric.buildActivity(SplashActivity.class, relaunch).setup();
		waitForStarted(LoginActivity.class, 10000);
	}
}
