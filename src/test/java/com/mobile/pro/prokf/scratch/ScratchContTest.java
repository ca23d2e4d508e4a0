package com.mobile.pro.prokf.scratch;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchContTest extends PushTestBase {
	@Test
	public void twoLogins() throws Exception {
		String a = newUserName(), b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(a, "abc12345");
		login(b, "abc12345");
		System.out.println("SECOND OK " + SysConfig.curAgentId);
		imClient();
		login(a, "abc12345");
		System.out.println("THIRD OK " + SysConfig.curAgentId);
	}
}
