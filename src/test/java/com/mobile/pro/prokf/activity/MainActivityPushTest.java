package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.coloros.mcssdk.callback.PushCallback;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest extends AppTestBase {

	@Before
	public void freshApp() {
		newProcess();
		SysConfig.oppoDeviceToken = null;
	}

	@Test
	public void aPushTokenIsKeptOnlyOnceTheServerHasIt() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		// setupMsc has no caller in the app: its set-up runs as the main screen would run it
		// (a phone of no push vendor reports the app's connection id; the push stand-ins give no token)
		Method setup = MainActivity.class.getDeclaredMethod("setupMsc");
		setup.setAccessible(true);
		setup.invoke(main);

		// the push SDK's answer to a registration (OPPO push)
		Field field = MainActivity.class.getDeclaredField("mPushCallback");
		field.setAccessible(true);
		PushCallback push = (PushCallback) field.get(main);
		push.onRegister(1, "refused-by-push");
		push.onRegister(0, "");
		settle(2000);
		assertNull(SysConfig.oppoDeviceToken);
		push.onRegister(0, "oppo-token-1");
		waitFor(() -> "oppo-token-1".equals(SysConfig.oppoDeviceToken), 10000);
	}
}
