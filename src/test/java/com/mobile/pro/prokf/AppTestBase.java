package com.mobile.pro.prokf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.pro.prokf.activity.LoginActivity;
import com.mobile.pro.prokf.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests that run against the stand-in server (stubs/server/run.sh, started by .ci/run).
 * The app is pointed at it by setting SysConfig.hostadd, as a user's configuration would. The tests run
 * through DeviceRunner, which starts the process as a device does (the manifest's providers first).
 */
public abstract class AppTestBase {
	public static final String HOST = "http://127.0.0.1:" + System.getenv().getOrDefault("PROKF_HTTP_PORT", "18080");

	@Before
	public void pointAtServer() {
		SysConfig.hostadd = HOST;
		com.mobile.pro.prokf.imClient.ServiceClient.serviceClient = null;
	}

	/**
	 * The test's app process ends: its IM connection is closed and the remote calls still under way
	 * answer into this test, so neither goes on into the next one.
	 */
	@After
	public void closeImConnection() {
		if (com.mobile.pro.prokf.imClient.ServiceClient.serviceClient != null) {
			com.mobile.pro.prokf.imClient.ServiceClient.serviceClient.stopService();
		}
		awaitRemoteCalls();
	}

	/** Runs the main looper until the app's remote calls under way have answered (5 s at most). */
	public static void awaitRemoteCalls() {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> java.util.Arrays.stream(
				t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith("com.garrotix.rpc.")))) {
			settle(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** The host's part for the IM service: creates the real XtIMService and hands its binder to whoever binds it. */
	public static com.mobile.pro.prokf.service.XtIMService bindImService() {
		Intent intent = new Intent("com.mobile.pro.prokf.service.XtIMService");
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		com.mobile.pro.prokf.service.XtIMService service = Robolectric.buildService(
				com.mobile.pro.prokf.service.XtIMService.class, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new android.content.ComponentName(service, com.mobile.pro.prokf.service.XtIMService.class), service.onBind(intent));
		return service;
	}

	/** Runs the main looper (its clock moving with real time) and lets the app's remote-call threads answer until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String newUserName() {
		return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10) + "@test.example";
	}

	/** Registers an account through the app's own remoting client, as UserRegsitActivity does. */
	public static void register(String userName, String pwd) {
		SysConfig.mainServerAddress = HOST;
		Object[] answer = new Object[1];
		com.mobile.pro.prokf.utils.JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "mobileUserRegist",
				new com.garrotix.rpc.ICallRemoteJavaResponder() {
					@Override
					public void onResult(Object o) {
						answer[0] = o == null ? "null" : o;
					}

					@Override
					public void onStatus(Object o) {
						answer[0] = o;
					}
				}, new Object[]{userName, pwd});
		waitFor(() -> answer[0] != null, 10000);
	}

	/**
	 * An earlier session of the test ends as a logout does: its delayed work on the main looper
	 * (ServiceClient binds the IM service 2 s after MainActivity starts) runs while its user is still
	 * logged in, then its IM service stops and its remote calls answer.
	 */
	public static void endSession() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		if (com.mobile.pro.prokf.imClient.ServiceClient.serviceClient != null) {
			com.mobile.pro.prokf.imClient.ServiceClient.serviceClient.stopService();
		}
		awaitRemoteCalls();
	}

	/** What a new app process starts from: SysConfig not read yet, no settings of an earlier test held. */
	public static void newProcess() {
		endSession();
		try {
			java.lang.reflect.Field hasread = SysConfig.class.getDeclaredField("hasread");
			hasread.setAccessible(true);
			hasread.set(null, false);
			java.lang.reflect.Field instances = com.mobile.pro.prokf.utils.SPUtils.class.getDeclaredField("instances");
			instances.setAccessible(true);
			((java.util.Map<?, ?>) instances.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		SysConfig.reset();
	}

	/** Logs in through LoginActivity as a user would and returns the MainActivity the app opens. */
	public static MainActivity login(String userName, String pwd) {
		endSession();
		// whoever was logged in before in this process has logged out (else LoginActivity resumes that session)
		SysConfig.keekConnect = false;
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		waitFor(() -> !android.text.TextUtils.isEmpty(SysConfig.mainServerAddress), 10000);
		((EditText) find(login, R.id.et_username)).setText(userName);
		((EditText) find(login, R.id.et_passworld)).setText(pwd);
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& MainActivity.class.getName().equals(next[0].getComponent().getClassName()), 20000);
		bindImService();
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/** Finds a view anywhere in the activity's window, including pages of its view pagers. */
	public static View find(Activity activity, int id) {
		return activity.getWindow().getDecorView().findViewById(id);
	}

	/** Calls bean.method on the server through the app's remoting client and waits for the answer (the error when it failed). */
	public static Object remote(com.garrotix.rpc.JavaRemoteCallClient server, String bean, String method, Object... args) {
		Object[] answer = new Object[1];
		boolean[] done = new boolean[1];
		server.callRemoteMethod(bean, method, new com.garrotix.rpc.ICallRemoteJavaResponder() {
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

	/** Sends a request to the stand-in server (form: the body of a POST) and returns its answer. */
	public static String http(String method, String path, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(HOST + path).openConnection();
			c.setRequestMethod(method);
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (java.io.OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
				}
			}
			try (java.io.InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The last text the stand-in's SMS and mail gateway sent to a mobile number or e-mail address, as its receiver reads it (at /outbox). */
	public static String lastSent(String to) {
		String[] lines = http("GET", "/outbox?to=" + java.net.URLEncoder.encode(to, java.nio.charset.StandardCharsets.UTF_8), null).trim().split("\n");
		return lines[lines.length - 1];
	}
}
