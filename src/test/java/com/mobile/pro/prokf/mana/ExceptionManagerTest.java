/*
 * Checks the app's global crash handler from crash to upload. An exception thrown on a background
 * thread must be passed on to the default handler that was installed before. It must also be
 * stored as one ExceptionBean row with its message, its cause's stack and build info. After a
 * registered user logs in, the row is sent: an "Exception-Result" log must appear, the row must be
 * gone and no "Exception-Status" log may be written.
 */
package com.mobile.pro.prokf.mana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrotix.biz.service.bean.ExceptionBean;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.exception.UncaughtGlobalException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(DeviceRunner.class)
public class ExceptionManagerTest extends AppTestBase {

	@Before
	public void freshApp() {
		// Runs before each test so the crash table and static app state start out empty.
		newProcess();
	}

	@Test
	public void aCrashIsKeptAndSentWhenTheMainScreenStarts() throws Exception {
		// the host's own last handler, which the app's handler hands the crash on to
		Throwable[] host = new Throwable[1];
		// Installed before init so that this is the default handler in place when the app's
		// handler is set up.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> host[0] = e);
		UncaughtGlobalException.getInstance().init(RuntimeEnvironment.getApplication());
		// The exception leaves the thread's run method, so it goes to the default
		// uncaught-exception handler on that thread; join waits until handling is done.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("列表为空", new NullPointerException("adapter"));
		});
		crash.start();
		crash.join();
		// The host handler saw the same message, which proves the app's handler passed the crash
		// on.
		assertEquals("列表为空", host[0].getMessage());
		List<ExceptionBean> kept = DataSupport.findAll(ExceptionBean.class);
		assertEquals(1, kept.size());
		assertEquals("列表为空", kept.get(0).getExceptionMsg());
		// The stored stack includes the cause, so its "NullPointerException: adapter" line must
		// appear.
		assertTrue(kept.get(0).getStackInfo().contains("NullPointerException: adapter"));
		assertTrue(kept.get(0).getBuildInfo().startsWith("APP_VERSION="));

		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");
		waitFor(() -> !ShadowLog.getLogsForTag("Exception-Result").isEmpty(), 10000);
		// The first result log must be exactly 32 lowercase hexadecimal characters.
		assertTrue(ShadowLog.getLogsForTag("Exception-Result").get(0).msg.matches("[0-9a-f]{32}"));
		assertTrue(DataSupport.findAll(ExceptionBean.class).isEmpty());
		assertTrue(ShadowLog.getLogsForTag("Exception-Status").isEmpty());
	}
}
