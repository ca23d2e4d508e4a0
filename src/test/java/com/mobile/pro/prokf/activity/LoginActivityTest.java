package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	@Test
	public void registeredAccountLogsInAndReachesMain() {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		assertNotNull(main);
		assertEquals(user, SysConfig.curAgent.getUserName());
	}
}
