package com.mobile.pro.prokf.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.model.Item;
import com.mobile.pro.prokf.utils.SPUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** What the account tests (start, login, register, password, profile, logout, update) share. */
public abstract class AccountTestBase extends AppTestBase {

	@Before
	public void newProcess() {
		freshProcess();
	}

	/** Waits until the app starts an activity of class c (other starts on the way are passed over) and returns its intent. */
	public static Intent waitForStarted(Class<? extends Activity> c, long timeoutMs) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && c.getName().equals(next[0].getComponent().getClassName()), timeoutMs);
		return next[0];
	}

	/** Waits for the toast text. */
	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Calls bean.method through the app's remoting client and waits for the answer (the error when the call failed). */
	public static Object callRemote(JavaRemoteCallClient server, String bean, String method, Object... args) {
		Object[] answer = new Object[1];
		boolean[] done = new boolean[1];
		server.callRemoteMethod(bean, method, new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object o) {
				answer[0] = o;
				done[0] = true;
			}

			@Override
			public void onStatus(Object o) {
				answer[0] = o;
				done[0] = true;
			}
		}, args);
		waitFor(() -> done[0], 10000);
		return answer[0];
	}

	/** The last text the stand-in's SMS and mail gateway sent to a mobile number or e-mail address, as its receiver reads it. */
	public static String lastSent(String to) {
		try (InputStream in = new URL(HOST + "/outbox?to=" + URLEncoder.encode(to, "UTF-8")).openStream()) {
			String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\n");
			return lines[lines.length - 1];
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the drawer (MeFragment) entry that opens c and returns the intent the app starts. */
	public static Intent openFromDrawer(MainActivity main, Class<? extends Activity> c) {
		ListView lv = (ListView) find(main, R.id.lv_me);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof Item && c.getName().equals(((Item) item).getActivityName())) {
				lv.performItemClick(null, i, i);
				return waitForStarted(c, 5000);
			}
		}
		throw new AssertionError("no drawer entry for " + c.getName());
	}

	/** What a new app process starts from: nothing of an earlier run held in memory, the saved configuration read as XtApplication does. */
	public static void freshProcess() {
		endSession();
		try {
			Field hasread = SysConfig.class.getDeclaredField("hasread");
			hasread.setAccessible(true);
			hasread.set(null, false);
			Field instances = SPUtils.class.getDeclaredField("instances");
			instances.setAccessible(true);
			((Map<?, ?>) instances.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		SysConfig.reset();
		SysConfig.mainServerAddress = null;
		SysConfig.backupMainServerAddress1 = null;
		SysConfig.backupMainServerAddress2 = null;
		SysConfig.sysToken = "";
		SysConfig.loginList = null;
		SysConfig.readConfig(RuntimeEnvironment.getApplication());
	}
}
