package com.mobile.pro.prokf.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app with Robolectric as its host, as a user starts it from the launcher: the manifest's
 * application, its launcher activity, then each activity the app starts. It reads the user's
 * commands from standard input (README "Start"); after each one it lets the app run until the screen
 * stays the same, prints the screen and saves a PNG of it under target/screens. start.sh runs it
 * through main(); its name matches none of Surefire's test patterns, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = AppStart.HostServices.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** An activity of the task, the intent that started it and who waits for its result. */
	private static class Task {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity caller;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Task> stack = new ArrayList<>();
	private Activity last;
	private Toast lastToast;
	private List<String> printed;
	private int shots;

	public static void main(String[] args) {
		// As Android's runtime does before the app starts: an uncaught exception is reported and ends the process.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.out.println("FATAL EXCEPTION: " + thread.getName());
			e.printStackTrace(System.out);
			System.exit(1);
		});
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The stand-in server's address goes where the app keeps it: SysConfig's fields and the
		// mainServerAddress entry of SPUtils' shared store "xtconfig".
		String host = System.getProperty("prokf.host", "http://127.0.0.1:18080");
		Class<?> sysConfig = Class.forName("com.mobile.pro.prokf.SysConfig");
		sysConfig.getField("hostadd").set(null, host);
		sysConfig.getField("mainServerAddress").set(null, host);
		app.getSharedPreferences("xtconfig", Context.MODE_PRIVATE).edit().putString("mainServerAddress", host).commit();

		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = "screen"; line != null && !line.trim().equals("quit"); line = in.readLine()) {
			try {
				act(line.trim());
			} catch (IllegalArgumentException e) {
				System.out.println("! " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			settle();
			if (stack.isEmpty()) {
				System.out.println("(the app has closed)");
				return;
			}
			try {
				show(line.trim().equals("screen"));
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			System.out.print("> ");
			System.out.flush();
		}
	}

	private void act(String line) {
		String cmd = line.split(" ", 2)[0];
		String[] arg = line.substring(cmd.length()).trim().split(" ", 2);
		List<View> windows = windows();
		if (cmd.equals("type")) {
			TextView view = (TextView) find(windows, arg[0], false);
			view.requestFocus();
			view.setText(arg.length > 1 ? arg[1] : "");
		} else if (cmd.equals("click") || cmd.equals("menu")) {
			// menu looks only in the dialogs and pop-ups over the activity
			click(find(windows.subList(cmd.equals("menu") ? 1 : 0, windows.size()), String.join(" ", arg), true));
		} else if (cmd.equals("item")) {
			View view = find(windows, arg[0], false);
			int position = Integer.parseInt(arg[1]);
			if (view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				if (row == null) throw new IllegalArgumentException("no row " + position + " shown");
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else {
				((ViewGroup) view).getChildAt(position).performClick();
			}
		} else if (cmd.equals("back")) {
			View top = windows.get(windows.size() - 1);
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (!cmd.equals("screen") && !cmd.isEmpty()) {
			System.out.println("commands: type <id> <text> | click <id or text> | item <list id> <position> | menu <text> | back | screen | quit");
		}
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
				if (c.isEnabled()) {
					c.performClick();
				} else {
					System.out.println("! not enabled");
				}
				return;
			}
		}
	}

	/** Lets the app run, main looper and host in step with the clock, until its screen has stayed the same for 2.5 s (at most 30 s). */
	private void settle() throws InterruptedException {
		List<String> seen = null;
		for (int quiet = 0, waited = 0; quiet < 2500 && waited < 30000; waited += 100) {
			Thread.sleep(100);
			List<String> now = null;
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				host();
				now = stack.isEmpty() ? null : screen();
			} catch (Exception e) {
				System.out.println("! the app failed:");
				e.printStackTrace(System.out);
			}
			quiet = Objects.equals(now, seen) ? quiet + 100 : 0;
			seen = now;
		}
	}

	/** The system's part between two steps: starts the activities the app asked for, then takes finished ones off the task. */
	private void host() throws ClassNotFoundException {
		List<IntentForResult> started = new ArrayList<>();
		for (IntentForResult r; last != null && (r = shadowOf(last).getNextStartedActivityForResult()) != null; ) {
			started.add(0, r);
		}
		for (IntentForResult r : started) start(r.intent, r.requestCode, top());
		Task top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		List<Task> done = new ArrayList<>();
		for (Task t : stack) if (t.controller.get().isFinishing()) done.add(t);
		stack.removeAll(done);
		if (done.contains(top)) top.controller.pause();
		for (Task t : done) {
			if (t.requestCode >= 0) {
				shadowOf(t.caller).receiveResult(t.intent, shadowOf(t.controller.get()).getResultCode(), shadowOf(t.controller.get()).getResultIntent());
			}
		}
		if (done.contains(top) && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
		for (Task t : done) {
			if (t == top) t.controller.stop();
			t.controller.destroy();
			System.out.println("<- " + t.controller.get().getClass().getSimpleName() + " finished");
		}
	}

	/** Starts the activity the intent names on top of the task. */
	private void start(Intent intent, int requestCode, Activity caller) throws ClassNotFoundException {
		ComponentName name = intent.getComponent();
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("-> nothing here handles " + intent);
				return;
			}
			name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> type = Class.forName(name.getClassName()).asSubclass(Activity.class);
		for (int i = stack.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			// standard launch mode: the old instance and all above it close, a new one starts
			if (stack.get(i).controller.get().getClass() == type) {
				stack.subList(i, stack.size()).forEach(t -> t.controller.get().finish());
				break;
			}
		}
		Task task = new Task();
		task.controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(name));
		task.intent = intent;
		task.requestCode = requestCode;
		task.caller = caller;
		shadowOf(task.controller.get()).setIsTaskRoot(stack.stream().allMatch(t -> t.controller.get().isFinishing()));
		Task below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) below.controller.pause();
		System.out.println("-> " + type.getSimpleName());
		last = task.controller.get();
		task.controller.setup();
		stack.add(task);
		if (below != null) below.controller.stop();
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The top activity's window, then the dialogs and pop-ups shown over it, bottom to top. */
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
		return windows;
	}

	/** The views shown in a window, depth first. */
	private static List<View> shown(View v, List<View> out) {
		if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
			out.add(v);
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				shown(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The first shown view, topmost window first, whose id is key, or (byText) whose text is key, or else holds it. */
	private static View find(List<View> windows, String key, boolean byText) {
		for (int pass = 0; pass < (byText ? 3 : 1); pass++) {
			for (int i = windows.size() - 1; i >= 0; i--) {
				for (View v : shown(windows.get(i), new ArrayList<>())) {
					String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
					if (pass == 0 ? key.equals(idName(v)) : text != null && (pass == 1 ? text.equals(key) : text.contains(key))) {
						return v;
					}
				}
			}
		}
		throw new IllegalArgumentException("nothing shown matches \"" + key + "\"");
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
			for (View v : shown(w, new ArrayList<>())) {
				String id = idName(v);
				String name = "  " + (id == null ? "" : "#" + id + " ") + v.getClass().getSimpleName();
				if (v instanceof TextView) {
					TextView t = (TextView) v;
					String text = t.getText().length() > 0 || t.getHint() == null ? "\"" + t.getText() + "\"" : "(" + t.getHint() + ")";
					String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
					if (id != null || t.getText().length() > 0 || t.getHint() != null) {
						lines.add(name + " " + check + text.replace('\n', ' '));
					}
				} else if (v instanceof WebView) {
					lines.add(name + " " + ((WebView) v).getUrl());
				} else if (id != null && v.isClickable()) {
					lines.add(name);
				}
			}
		}
		return lines;
	}

	private void show(boolean again) throws Exception {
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
		// The activity's window, with its dialogs and pop-ups drawn centred over it.
		List<View> windows = windows();
		Bitmap bitmap = Bitmap.createBitmap(windows.get(0).getWidth(), windows.get(0).getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View w : windows) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) w.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			canvas.save();
			canvas.translate((bitmap.getWidth() - w.getWidth()) / 2f, (bitmap.getHeight() - w.getHeight()) / 2f);
			w.draw(canvas);
			canvas.restore();
		}
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (" + file + ")");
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
}
