package com.mobile.pro.prokf.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.mobile.pro.prokf.DeviceRunner;
import com.otaliastudios.cameraview.CameraDevice;
import com.otaliastudios.cameraview.CameraView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app with Robolectric as its host, as a user starts it from the launcher on a phone set to
 * Chinese: the process as DeviceRunner starts it (the manifest's providers, then the application),
 * its launcher activity, then each activity the app starts. It reads the user's commands from
 * standard input (README "Start"); after each one it lets the app run until the screen stays the
 * same, prints the screen and saves a PNG of it under target/screens. It also plays the rest of the
 * phone: permission dialogs, the camera, shared storage, the contacts book, the launcher's badge,
 * the web view's page loads and the WeChat app. start.sh runs it through main(); its name matches
 * none of Surefire's test patterns, so `mvn test` leaves it out.
 */
@RunWith(DeviceRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xxhdpi",
		shadows = {AppStart.HostInstrumentation.class, AppStart.HostServices.class, AppStart.HostWebView.class, AppStart.HostCamera.class, AppStart.HostWeChat.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** An activity of the task, the intent that started it and who waits for its result (the activity, and its part that asked). */
	private static class Task {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity caller;
		String who;
	}

	/** The start's own refusal of a command (printed as "! ..."); anything else thrown is the app's. */
	private static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String WECHAT = "com.tencent.mm";
	private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Task> stack = new ArrayList<>();
	/** Permission requests waiting for the user's answer, oldest first (the request is the task's intent). */
	private final List<Task> permissions = new ArrayList<>();
	/** The row menu a swipe opened in a list, shown as a pop-up over the activity. */
	private View swipeMenu;
	private Activity last;
	private long gallery;
	private Toast lastToast;
	private List<String> printed;
	private int shots;

	public static void main(String[] args) {
		// As Android's runtime does before the app starts: an uncaught exception is reported and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(AppStart::crash);
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static void crash(Thread thread, Throwable e) {
		System.out.println("FATAL EXCEPTION: " + thread.getName());
		e.printStackTrace(System.out);
		System.exit(1);
	}

	@Test
	public void run() throws Exception {
		// The stand-in server's address goes where the app keeps it: SysConfig's fields (its OCR
		// service too) and the mainServerAddress entry of SPUtils' shared store "xtconfig".
		String host = System.getProperty("prokf.host", "http://127.0.0.1:18080");
		Class<?> sysConfig = Class.forName("com.mobile.pro.prokf.SysConfig");
		sysConfig.getField("hostadd").set(null, host);
		sysConfig.getField("mainServerAddress").set(null, host);
		sysConfig.getField("baiduOcrAddress").set(null, host);
		app.getSharedPreferences("xtconfig", Context.MODE_PRIVATE).edit().putString("mainServerAddress", host).commit();
		installPhone();

		try {
			start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			for (String line = "screen"; line != null && !line.trim().equals("quit"); line = in.readLine()) {
				try {
					act(line.trim());
				} catch (Refusal e) {
					System.out.println("! " + e.getMessage());
				}
				settle();
				if (stack.isEmpty()) {
					System.out.println("(the app has closed)");
					return;
				}
				show(line.trim().equals("screen"));
				System.out.print("> ");
				System.out.flush();
			}
		} catch (Throwable e) {
			// thrown on the main thread by the app's code: the process ends, as on a device
			crash(Thread.currentThread(), e);
		}
	}

	/** The rest of the phone: a launcher that shows badges, the WeChat app, an empty contacts book. */
	private void installPhone() {
		PackageManager pm = app.getPackageManager();
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "host.launcher";
		launcher.activityInfo.name = "host.launcher.Home";
		launcher.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		launcher.activityInfo.applicationInfo.packageName = "host.launcher";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		shadowOf(pm).addResolveInfoForIntent(new Intent(BADGE), launcher);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("badge: " + intent.getIntExtra("badge_count", 0));
			}
		}, new IntentFilter(BADGE), Context.RECEIVER_EXPORTED);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = WECHAT;
		weChat.applicationInfo = new android.content.pm.ApplicationInfo();
		weChat.applicationInfo.packageName = WECHAT;
		// where the SDK sends a payment request (WeChat's manifest names it); the start answers it (weChat)
		weChat.applicationInfo.metaData = new Bundle();
		weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
		shadowOf(pm).installPackage(weChat);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	private void act(String line) throws Exception {
		String cmd = line.split(" ", 2)[0];
		String rest = line.substring(cmd.length()).trim();
		String[] arg = rest.split(" ", 2);
		List<View> windows = windows();
		if (cmd.equals("type")) {
			View view = find(windows, arg[0], false);
			if (!(view instanceof TextView)) throw new Refusal(arg[0] + " takes no text");
			view.requestFocus();
			((TextView) view).setText(arg.length > 1 ? arg[1] : "");
		} else if (cmd.equals("click") || cmd.equals("menu")) {
			// menu looks only in the dialogs and pop-ups over the activity
			click(find(windows.subList(cmd.equals("menu") ? 1 : 0, windows.size()), rest, true));
		} else if (cmd.equals("longclick")) {
			// a finger held on the view for a second (a list row waits for a tap first, then for the long press)
			View view = find(windows, rest, true);
			float x = view.getWidth() / 2f;
			float y = view.getHeight() / 2f;
			touch(view, 1000, x, y, x, y);
		} else if (cmd.equals("item") || cmd.equals("swipe")) {
			View view = find(windows, arg[0], false);
			int position = number(arg.length > 1 ? arg[1] : "");
			View row = view instanceof AdapterView ? ((AdapterView<?>) view).getChildAt(position - ((AdapterView<?>) view).getFirstVisiblePosition())
					: view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(position) : null;
			if (row == null) throw new Refusal("no row " + position + " shown in " + arg[0]);
			if (cmd.equals("swipe")) {
				// a finger drawn from the row's right end to its left end; what it makes appear at the row's end is its menu
				float y = row.getHeight() / 2f;
				touch(row, 0, row.getWidth() * 0.9f, y, row.getWidth() * 0.5f, y, row.getWidth() * 0.1f, y);
				View end = row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : null;
				swipeMenu = end != null && end.isShown() ? end : null;
			} else if (view instanceof AdapterView) {
				((AdapterView<?>) view).performItemClick(row, position, ((AdapterView<?>) view).getItemIdAtPosition(position));
			} else {
				row.performClick();
			}
		} else if (cmd.equals("back")) {
			View top = windows.get(windows.size() - 1);
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (cmd.equals("allow") || cmd.equals("deny")) {
			answerPermissions(cmd.equals("allow"));
		} else if (cmd.equals("picture")) {
			picture(file(rest));
		} else if (cmd.equals("file")) {
			File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
			dir.mkdirs();
			File copy = new File(dir, file(rest).getName());
			Files.copy(file(rest).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("file: " + copy);
		} else if (cmd.equals("contacts")) {
			PhoneBook.rows.clear();
			for (String entry : Files.readAllLines(file(rest).toPath(), StandardCharsets.UTF_8)) {
				String[] field = entry.split(",", 2);
				if (field.length == 2) PhoneBook.rows.add(new Object[]{PhoneBook.rows.size() + 1, field[0].trim(), field[1].trim()});
			}
			System.out.println("contacts: " + PhoneBook.rows.size());
		} else if (cmd.equals("js")) {
			callPage(windows, arg[0], arg.length > 1 ? arg[1] : "");
		} else if (!cmd.equals("screen") && !cmd.isEmpty()) {
			System.out.println("commands: type <id> <text> | click <id or text> | longclick <id or text> | item <list id> <position>"
					+ " | swipe <list id> <position> | menu <text> | allow | deny | picture <image file> | file <file>"
					+ " | contacts <file> | js <object.method> [arguments] | back | screen | quit");
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new Refusal("not a position: \"" + text + "\"");
		}
	}

	private static File file(String path) {
		File file = new File(path);
		if (!file.isFile()) throw new Refusal("no file " + path);
		return file;
	}

	/** A tap on the nearest clickable view holding v, or on its row when it sits in a list. */
	private static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView && !c.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			} else if (c.isClickable()) {
				if (!c.isEnabled()) throw new Refusal("not enabled");
				c.performClick();
				return;
			}
		}
	}

	/**
	 * A finger on the screen: down at the first point of v (its own coordinates), held for holdMs,
	 * then moved through the other points and lifted at the last.
	 */
	private static void touch(View v, long holdMs, float... xy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View window = v.getRootView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + xy[i], at[1] + xy[i + 1], 0);
			window.dispatchTouchEvent(event);
			event.recycle();
			if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		}
	}

	/** The user's answer to the oldest permission request: the app gets its result as from the system's dialog. */
	private void answerPermissions(boolean allow) {
		if (permissions.isEmpty()) throw new Refusal("no permission asked");
		Task request = permissions.remove(0);
		String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(app).grantPermissions(names);
		} else {
			shadowOf(app).denyPermissions(names);
		}
		shadowOf(request.caller).internalCallDispatchActivityResult(request.who, request.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	/** The image is held in front of the camera on screen: the QR scanner decodes it, a camera view takes it for its pictures. */
	private void picture(File file) throws IOException {
		Bitmap image = BitmapFactory.decodeFile(file.getPath());
		if (image == null) throw new Refusal("not an image: " + file);
		for (View v : shown(windows().get(0))) {
			if (v instanceof ZXingView) {
				((ZXingView) v).decodeQRCode(image);
				return;
			} else if (v instanceof CameraView) {
				HostCamera.seen = Files.readAllBytes(file.toPath());
				HostCamera.width = image.getWidth();
				HostCamera.height = image.getHeight();
				HostCamera.shoot();
				return;
			}
		}
		throw new Refusal("no camera on screen");
	}

	/**
	 * The page's script calls a bridge object the app added to the web view: a JavascriptInterface
	 * object by its name (the arguments are its string parameters, split at spaces), or else a
	 * DSBridge namespace, through "_dsbridge" as dsbridge.js does (the argument is a JSON value).
	 * The call runs on the bridge's own thread, as in a web view.
	 */
	private void callPage(List<View> windows, String target, String arguments) throws Exception {
		int dot = target.lastIndexOf('.');
		if (dot < 0) throw new Refusal("js <object>.<method> [arguments]");
		for (int i = windows.size() - 1; i >= 0; i--) {
			for (View v : shown(windows.get(i))) {
				if (page(v) == null) continue;
				ShadowWebView page = Shadow.extract(page(v));
				Object object = page.getJavascriptInterface(target.substring(0, dot));
				String method = target.substring(dot + 1);
				Object[] call = null;
				if (object == null && (object = page.getJavascriptInterface("_dsbridge")) != null) {
					Object data;
					try {
						data = arguments.isEmpty() ? JSONObject.NULL : new JSONTokener(arguments).nextValue();
					} catch (JSONException e) {
						data = arguments;
					}
					call = new Object[]{target, new JSONObject().put("data", data).toString()};
					method = "call";
				}
				for (Method m : object == null ? new Method[0] : object.getClass().getMethods()) {
					if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
						Object[] values = call != null ? call : m.getParameterCount() == 0 ? new Object[0] : arguments.split(" ", m.getParameterCount());
						if (values.length != m.getParameterCount()) throw new Refusal(target + " takes " + m.getParameterCount() + " arguments");
						Object bridge = object;
						Object[] answer = new Object[1];
						Thread thread = new Thread(() -> {
							try {
								answer[0] = m.invoke(bridge, values);
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e.getCause());
							}
						}, "JavaBridge");
						thread.start();
						while (thread.isAlive()) {
							shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
							thread.join(50);
						}
						System.out.println("js = " + answer[0]);
						return;
					}
				}
				throw new Refusal("the page has no " + target);
			}
		}
		throw new Refusal("no web page shown");
	}

	/** The platform web view that shows a page in v: v itself, or the one an X5 web view draws with (it has no X5 core here). */
	private static WebView page(View v) {
		if (v instanceof com.tencent.smtt.sdk.WebView) {
			View inner = ((com.tencent.smtt.sdk.WebView) v).getView();
			return inner instanceof WebView ? (WebView) inner : null;
		}
		return v instanceof WebView && !(v.getParent() instanceof com.tencent.smtt.sdk.WebView) ? (WebView) v : null;
	}

	/** Lets the app run, main looper and host in step with the clock, until its screen has stayed the same for 2.5 s (at most 30 s). */
	private void settle() throws Exception {
		List<String> seen = null;
		for (int quiet = 0, waited = 0; quiet < 2500 && waited < 30000; waited += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			host();
			if (!stack.isEmpty()) draw().recycle();
			List<String> now = stack.isEmpty() ? null : screen();
			quiet = Objects.equals(now, seen) ? quiet + 100 : 0;
			seen = now;
		}
	}

	/** The system's part between two steps: starts the activities the app asked for, then takes finished ones off the task. */
	private void host() throws Exception {
		List<IntentForResult> started = new ArrayList<>();
		for (IntentForResult r; last != null && (r = shadowOf(last).getNextStartedActivityForResult()) != null; ) {
			started.add(0, r);
		}
		for (IntentForResult r : started) start(r.intent, r.requestCode);
		Task top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		List<Task> done = new ArrayList<>();
		for (Task t : stack) if (t.controller.get().isFinishing()) done.add(t);
		stack.removeAll(done);
		if (done.contains(top)) top.controller.pause();
		for (Task t : done) {
			if (t.requestCode >= 0) {
				shadowOf(t.caller).internalCallDispatchActivityResult(t.who, t.requestCode, shadowOf(t.controller.get()).getResultCode(),
						shadowOf(t.controller.get()).getResultIntent());
			}
		}
		if (done.contains(top) && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
		for (Task t : done) {
			if (t == top) t.controller.stop();
			t.controller.destroy();
			System.out.println("<- " + t.controller.get().getClass().getSimpleName() + " finished");
		}
	}

	/**
	 * Starts the activity the intent names on top of the task (or hands the intent to one that takes it
	 * in its launch mode). Its result goes to the activity that started it (else the one on top).
	 */
	private void start(Intent intent, int requestCode) throws Exception {
		ComponentName name = intent.getComponent();
		Task from = HostInstrumentation.callers.remove(intent);
		Activity caller = from != null && from.caller != null ? from.caller : top();
		String who = from == null ? null : from.who;
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			Task request = new Task();
			request.intent = intent;
			request.requestCode = requestCode;
			request.caller = caller;
			request.who = who;
			permissions.add(request);
			return;
		} else if (name != null && name.getPackageName().equals(WECHAT)) {
			weChat(intent);
			return;
		} else if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("-> nothing here handles " + intent);
				return;
			}
			name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> type = Class.forName(name.getClassName()).asSubclass(Activity.class);
		int launchMode = app.getPackageManager().getActivityInfo(name, 0).launchMode;
		// a singleTask activity already in the task comes to the front: those above it close, and it gets the intent
		boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || singleTask;
		int keep = stack.size() - 1;
		for (int i = stack.size() - 1; i >= 0 && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask); i--) {
			// those above the old instance close; in the standard launch mode the old one closes too and a new one starts
			if (stack.get(i).controller.get().getClass() == type) {
				keep = singleTop ? i : i - 1;
				stack.subList(keep + 1, stack.size()).forEach(t -> t.controller.get().finish());
				break;
			}
		}
		if (singleTop && keep >= 0 && stack.get(keep).controller.get().getClass() == type) {
			System.out.println("-> " + type.getSimpleName() + " (new intent)");
			stack.get(keep).controller.newIntent(new Intent(intent).setComponent(name));
			return;
		}
		Task task = new Task();
		task.controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(name));
		task.intent = intent;
		task.requestCode = requestCode;
		task.caller = caller;
		task.who = who;
		shadowOf(task.controller.get()).setIsTaskRoot(stack.stream().allMatch(t -> t.controller.get().isFinishing()));
		Task below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) below.controller.pause();
		System.out.println("-> " + type.getSimpleName());
		last = task.controller.get();
		task.controller.setup();
		stack.add(task);
		if (below != null) below.controller.stop();
	}

	/**
	 * The WeChat app, asked through its SDK: a payment request is left unpaid by the user, and
	 * WeChat answers so (cancelled) to the app's .wxapi.WXPayEntryActivity, as it does.
	 */
	private void weChat(Intent request) throws Exception {
		if (request.getIntExtra("_wxapi_command_type", 0) != new PayReq().getType()) {
			System.out.println("-> WeChat: nothing to do for " + request);
			return;
		}
		PayReq pay = new PayReq();
		pay.fromBundle(request.getExtras());
		System.out.println("-> WeChat: pay " + pay.prepayId + "; the user leaves it unpaid");
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		resp.prepayId = pay.prepayId;
		resp.extData = pay.extData;
		resp.transaction = pay.transaction;
		MMessageActV2.Args answer = new MMessageActV2.Args();
		answer.targetPkgName = app.getPackageName();
		answer.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
		answer.content = "weixin://sendresp?appid=" + pay.appId;
		answer.launchMode = 0;
		answer.bundle = new Bundle();
		resp.toBundle(answer.bundle);
		Intent[] sent = new Intent[1];
		MMessageActV2.send(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return WECHAT;
			}

			@Override
			public void startActivity(Intent intent) {
				sent[0] = intent;
			}
		}, answer);
		start(sent[0].putExtra("wx_token_key", "com.tencent.mm.openapi.token"), -1);
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The top activity's window, then the dialogs, pop-ups and open row menus shown over it, bottom to top. */
	private List<View> windows() {
		List<View> windows = new ArrayList<>();
		windows.add(top().getWindow().getDecorView());
		for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context c = w.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (w != windows.get(0) && w.isShown() && c == top()) windows.add(w);
		}
		if (swipeMenu != null && swipeMenu.isShown() && swipeMenu.getRootView() == windows.get(0)) windows.add(swipeMenu);
		return windows;
	}

	/** The views shown in a window (not those of an open row menu within it), depth first. */
	private List<View> shown(View window) {
		return walk(window, window, new ArrayList<>(), true);
	}

	/** The views of a window, depth first: those shown on screen (visible), or else those laid out off screen too. */
	private List<View> walk(View window, View v, List<View> out, boolean visible) {
		// (the platform web view measures no size here: it has no renderer)
		if (v.isShown() && (v == window || v != swipeMenu) && (!visible || v.getGlobalVisibleRect(new Rect()) || v instanceof WebView)) {
			out.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				walk(window, ((ViewGroup) v).getChildAt(i), out, visible);
			}
		}
		return out;
	}

	/**
	 * The first view, topmost window first, whose id is key (the app's ids before the platform's), or
	 * (byText) whose text is key, or else holds it. A view below the fold of a scrolling view is
	 * scrolled into sight first, as a user does.
	 */
	private View find(List<View> windows, String key, boolean byText) {
		for (boolean visible : new boolean[]{true, false}) {
			for (int pass = 0; pass < (byText ? 4 : 2); pass++) {
				for (int i = windows.size() - 1; i >= 0; i--) {
					for (View v : walk(windows.get(i), windows.get(i), new ArrayList<>(), visible)) {
						String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
						boolean match = pass == 0 ? key.equals(idName(v)) && v.getResources().getResourcePackageName(v.getId()).equals(app.getPackageName())
								: pass == 1 ? key.equals(idName(v))
								: text != null && (pass == 2 ? text.equals(key) : text.contains(key));
						if (match && !visible) {
							v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
							shadowOf(Looper.getMainLooper()).idle();
						}
						if (match) return v;
					}
				}
			}
		}
		throw new Refusal("nothing shown matches \"" + key + "\"");
	}

	private static String idName(View v) {
		try {
			return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** The top activity's class, then each text (with its view's id, if any) and each clickable view with an id shown in its windows. */
	private List<String> screen() {
		List<String> lines = new ArrayList<>();
		lines.add("== " + top().getClass().getName());
		List<View> windows = windows();
		for (View w : windows) {
			if (w != windows.get(0)) lines.add("  ----");
			for (View v : shown(w)) {
				String id = idName(v);
				String name = "  " + (id == null ? "" : "#" + id + " ") + v.getClass().getSimpleName();
				if (v instanceof TextView) {
					TextView t = (TextView) v;
					String text = t.getText().length() > 0 || t.getHint() == null ? "\"" + t.getText() + "\"" : "(" + t.getHint() + ")";
					String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
					if (id != null || t.getText().length() > 0 || t.getHint() != null) {
						lines.add(name + " " + check + text.replace('\n', ' '));
					}
				} else if (page(v) != null) {
					HostWebView page = Shadow.extract(page(v));
					lines.add("  web: " + page(v).getUrl() + " " + page.page);
				} else if (id != null && v.isClickable()) {
					lines.add(name);
				}
			}
		}
		for (Task request : permissions) {
			List<String> names = new ArrayList<>();
			for (String permission : request.intent.getStringArrayExtra(PERMISSION_NAMES)) {
				names.add(permission.substring(permission.lastIndexOf('.') + 1));
			}
			lines.add("  ----");
			lines.add("  permission? " + String.join(", ", names) + "  (allow | deny)");
		}
		return lines;
	}

	private void show(boolean again) throws Exception {
		// pictures the app put in the phone's gallery (the media store) since the last step
		try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + ">?", new String[]{String.valueOf(gallery)}, null)) {
			while (c != null && c.moveToNext()) {
				gallery = c.getLong(0);
				System.out.println("gallery: " + c.getString(1));
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<String> lines = screen();
		if (!again && lines.equals(printed)) {
			System.out.println("(screen unchanged)");
			return;
		}
		printed = lines;
		lines.forEach(System.out::println);
		Bitmap bitmap = draw();
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		bitmap.recycle();
		System.out.println("  (" + file + ")");
	}

	/**
	 * A frame of the screen, as a device draws one: the activity's window, with its dialogs and
	 * pop-ups drawn centred over it (views that move while they are drawn, such as a sliding drawer,
	 * go on so between two screens). Each window that asked for a layout is laid out first, as its
	 * view root does before it draws.
	 */
	private Bitmap draw() {
		List<View> windows = windows();
		for (View w : windows) {
			if (w.getViewRootImpl() != null) ReflectionHelpers.callInstanceMethod(w.getViewRootImpl(), "doTraversal");
		}
		Bitmap bitmap = Bitmap.createBitmap(windows.get(0).getWidth(), windows.get(0).getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View w : windows) {
			if (w == swipeMenu) continue;
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) w.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			canvas.save();
			canvas.translate((bitmap.getWidth() - w.getWidth()) / 2f, (bitmap.getHeight() - w.getHeight()) / 2f);
			w.draw(canvas);
			canvas.restore();
		}
		// the canvas lets go of the bitmap, so that recycling it frees its pixels
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * The system's record of who started each activity: the activity, and its part that asked (the
	 * "who" of Activity.startActivityForResult: a permission request, a fragment), so that the result
	 * or the permission answer goes back there with the request code it was asked with.
	 */
	@Implements(Instrumentation.class)
	public static class HostInstrumentation extends ShadowInstrumentation {
		/** Each started intent's caller and who (a task not yet built). */
		private static final Map<Intent, Task> callers = new IdentityHashMap<>();

		private static void record(Intent intent, Context who, String target) {
			Task from = new Task();
			from.caller = who instanceof Activity ? (Activity) who : null;
			from.who = target;
			callers.put(intent, from);
		}

		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
				Intent intent, int requestCode, Bundle options) {
			record(intent, who, null);
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}

		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
				Intent intent, int requestCode, Bundle options) {
			record(intent, who, target);
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}
	}

	/**
	 * The system's part for services: a started or bound service of the app is created for real on
	 * first use; each start reaches its onStartCommand, each bind gets its onBind binder back, all on
	 * the main thread. Unbinding calls nothing back, as on a device. (The lifecycle methods are called
	 * directly: ServiceController's would run the main looper inside the posted task.)
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class HostServices extends ShadowContextImpl {
		private static final Map<String, Service> running = new HashMap<>();
		private static int startId;

		@Implementation
		@Override
		protected ComponentName startService(Intent intent) {
			validateServiceIntent(intent);
			ComponentName name = resolve(intent);
			if (name != null) {
				new Handler(Looper.getMainLooper()).post(() -> service(name, intent).onStartCommand(intent, 0, ++startId));
			}
			return name;
		}

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			validateServiceIntent(intent);
			ComponentName name = resolve(intent);
			if (name != null) {
				new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, service(name, intent).onBind(intent)));
			}
			return name != null;
		}

		@Implementation
		@Override
		protected void unbindService(ServiceConnection connection) {
		}

		private static ComponentName resolve(Intent intent) {
			if (intent.getComponent() != null) return intent.getComponent();
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}

		private static Service service(ComponentName name, Intent intent) {
			if (!running.containsKey(name.getClassName())) {
				try {
					running.put(name.getClassName(), Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).get());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				running.get(name.getClassName()).onCreate();
			}
			return running.get(name.getClassName());
		}
	}

	/**
	 * The web view's part, without a page renderer: an address the app loads is fetched, its title
	 * goes to the app's clients as a loaded page's does; each script the app runs in the page is
	 * printed ("web <- ...").
	 */
	@Implements(WebView.class)
	public static class HostWebView extends ShadowWebView {
		private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		@RealObject
		private WebView view;
		private static final Handler MAIN = new Handler(Looper.getMainLooper());
		/** What the screen shows of the page loaded last: its title, or why it did not load. */
		String page = "";
		private Runnable loading;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			load(url);
		}

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			super.loadUrl(url, headers);
			load(url);
		}

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			super.evaluateJavascript(script, callback);
			System.out.println("web <- " + script);
		}

		private void load(String url) {
			if (url.startsWith("javascript:")) {
				System.out.println("web <- " + url.substring("javascript:".length()));
				return;
			}
			// a new load stops the one still under way
			MAIN.removeCallbacks(loading);
			MAIN.post(loading = () -> {
				String title;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(3000);
					c.setReadTimeout(5000);
					if (c.getResponseCode() >= 400) {
						page = "(HTTP " + c.getResponseCode() + ")";
						return;
					}
					try (InputStream in = c.getInputStream()) {
						Matcher m = TITLE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
						title = m.find() ? m.group(1).trim() : "";
					}
				} catch (IOException | ClassCastException e) {
					page = "(not loaded: " + e.getMessage() + ")";
					return;
				}
				page = "\"" + title + "\"";
				if (getWebViewClient() != null) {
					getWebViewClient().onPageStarted(view, url, null);
					getWebViewClient().onPageFinished(view, url);
				}
				if (getWebChromeClient() != null) {
					getWebChromeClient().onProgressChanged(view, 100);
					getWebChromeClient().onReceivedTitle(view, title);
				}
			});
		}
	}

	/**
	 * The camera's part for cameraview: a picture the app asks for is taken of the image held in
	 * front of the camera (the picture command), once there is one.
	 */
	@Implements(value = CameraView.class, isInAndroidSdk = false)
	public static class HostCamera extends org.robolectric.shadows.ShadowViewGroup {
		static byte[] seen;
		static int width;
		static int height;
		private static CameraView asking;
		@RealObject
		private CameraView view;

		@Implementation
		public void takePictureSnapshot() {
			asking = view;
			shoot();
		}

		static void shoot() {
			if (asking != null && seen != null) {
				CameraView camera = asking;
				asking = null;
				CameraDevice.takePicture(camera, seen, width, height);
			}
		}
	}

	/** The WeChat app on this phone: the SDK's check that it is WeChat's own package passes for it (see weChat). */
	@Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
	public static class HostWeChat {
		@Implementation
		public static boolean validateAppSignatureForPackage(Context context, String packageName, boolean checkSignature) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	/** The phone's contacts book: one phone number per contact, filled by the contacts command (and by tests). */
	public static class PhoneBook extends ContentProvider {
		public static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(projection);
			rows.forEach(c::addRow);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
