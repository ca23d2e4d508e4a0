package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.coloros.mcssdk.callback.PushCallback;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(DeviceRunner.class)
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
		// the main screen registers for push as it sets up: a phone of no push vendor reports the app's
		// IM connection id (the push stand-ins give no token), which the stand-in server logs
		String report = "agentService.saveDeviceToken " + SysConfig.curAgentId + " android " + SysConfig.connectuuid;
		waitFor(() -> serverLog().contains(report), 10000);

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

	/** The stand-in server's log (server.log in its folder, PROKF_SERVER_DIR). */
	private static String serverLog() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getenv().getOrDefault("PROKF_SERVER_DIR", "stubs/server/target"), "server.log")),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
