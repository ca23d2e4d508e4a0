package com.mobile.pro.prokf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.model.Item;
import com.mobile.pro.prokf.service.ImClient;
import com.mobile.pro.prokf.service.XtIMService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Helpers of the customer-service console tests. */
public abstract class ConsoleTestBase extends AppTestBase {

	/** The device is on Wi-Fi (the host's network, named as a device names it). */
	@Before
	public void onWifi() throws ReflectiveOperationException {
		NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Field name = NetworkInfo.class.getDeclaredField("mTypeName");
		name.setAccessible(true);
		name.set(wifi, "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Registers and logs in a new account; returns the MainActivity the app opens. */
	public static MainActivity newAgent() {
		String user = newUserName();
		register(user, "abc12345");
		return signIn(user);
	}

	/**
	 * Logs in (password abc12345) as in a new app process: no session of an earlier test held in
	 * SysConfig (LoginActivity would go on with it) and no screen started before.
	 */
	public static MainActivity signIn(String user) {
		endSession();
		SysConfig.reset();
		SysConfig.keekConnect = false;
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// started earlier
		}
		return login(user, "abc12345");
	}

	/**
	 * The account holder adds an agent to the company on the web console (POST agentAdd.jsp), as is
	 * done in a browser; returns the new agent's login name.
	 */
	public static String addColleague(String adminUser, String agentName) {
		String userName = newUserName();
		org.junit.Assert.assertEquals("ok", http("POST", "/agentAdd.jsp", "adminUser=" + URLEncoder.encode(adminUser, StandardCharsets.UTF_8)
				+ "&adminPwd=abc12345&userName=" + URLEncoder.encode(userName, StandardCharsets.UTF_8) + "&pwd=abc12345&agentName="
				+ URLEncoder.encode(agentName, StandardCharsets.UTF_8)));
		return userName;
	}

	/** Taps the clickable view (or its clickable parent) that shows text, inside root. */
	public static void tapText(View root, String text) {
		View v = deepest(root, text);
		if (v == null) {
			throw new AssertionError("nothing shows " + text);
		}
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View deepest(View v, String text) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View d = deepest(((ViewGroup) v).getChildAt(i), text);
				if (d != null) {
					return d;
				}
			}
		}
		return v instanceof TextView && ((TextView) v).getText().toString().contains(text) ? v : null;
	}

	/** Waits until the app starts an activity of class c (other starts on the way are passed over), then builds it as the host would. */
	public static <T extends Activity> T started(Class<T> c) {
		return Robolectric.buildActivity(c, startIntent(c)).setup().get();
	}

	/** Waits until the app starts an activity of class c (other starts on the way are passed over) and returns the intent. */
	public static Intent startIntent(Class<? extends Activity> c) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && c.getName().equals(next[0].getComponent().getClassName()), 10000);
		return next[0];
	}

	/** The ImClient of the IM service ServiceClient is bound to: the object the server calls by name. */
	public static ImClient imClient() {
		waitFor(() -> ServiceClient.serviceClient != null && ServiceClient.serviceClient.isService(), 10000);
		try {
			Field f = ServiceClient.class.getDeclaredField("iService");
			f.setAccessible(true);
			Object binder = f.get(ServiceClient.serviceClient);
			f = binder.getClass().getDeclaredField("this$0");
			f.setAccessible(true);
			Object service = f.get(binder);
			f = XtIMService.class.getDeclaredField("imClient");
			f.setAccessible(true);
			return (ImClient) f.get(service);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the drawer (MeFragment) entry that opens activity c and builds the activity the app starts. */
	public static <T extends Activity> T openFromDrawer(MainActivity main, Class<T> c) {
		ListView lv = (ListView) find(main, R.id.lv_me);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof Item && c.getName().equals(((Item) item).getActivityName())) {
				lv.performItemClick(null, i, i);
				return started(c);
			}
		}
		throw new AssertionError("no drawer entry for " + c.getName());
	}

	/** Taps row position of a list as a finger would (the listener gets the row's view). */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** True when a row of the list (its adapter's view for each position) shows a text containing text. */
	public static boolean listShows(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) >= 0 && shows(a.getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	/** True when the view or one inside it is a TextView showing a text containing text. */
	public static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A web visitor's browser opens pageUrl on a site carrying the publish point's web-chat code (the
	 * script tag ChatCodeActivity shows); returns the visitor id the stand-in gives back.
	 */
	public static String visitSite(String publishPointId, String visitorId, String pageUrl, String pageTitle) {
		try {
			URLConnection c = new URL(HOST + "/jsCode?publishId=" + publishPointId + (visitorId == null ? "" : "&visitorId=" + visitorId)
					+ "&pageTitle=" + URLEncoder.encode(pageTitle, "UTF-8")).openConnection();
			c.setRequestProperty("Referer", pageUrl);
			try (InputStream in = c.getInputStream()) {
				String js = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				return js.substring(js.indexOf('"') + 1, js.lastIndexOf('"'));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens row i's swipe menu (i counts the app's rows, as a left swipe on it) and taps its button titled title. */
	public static void swipeMenu(edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView list, int i, String title) {
		list.openMenu(i);
		tap(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), title);
	}

	/** Long-presses row position of a list and taps the entry titled title of the pop-up it shows. */
	public static void longPressMenu(ListView list, int position, String title) {
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
	}

	/** Taps the TextView inside v whose text is text. */
	public static void tap(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			v.performClick();
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				if (shows(c, text)) {
					tap(c, text);
					return;
				}
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		CharSequence t = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	/** The body of a page of the stand-in, as a web view would load it. */
	public static String page(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
