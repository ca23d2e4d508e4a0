package com.mobile.pro.prokf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.Community;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Base of the community/content tests: a user in a community of their own, content put on the
 * stand-in server the way the app's publishing screens send it, and finding what the screens show.
 */
public abstract class CmsTestBase extends AppTestBase {

	/** Calls bean.method on the server at address through the app's remoting client and waits for the answer. */
	public static Object call(String address, String bean, String method, Object... args) {
		return remote(JavaRemoteUtils.getFriendRemoteObject(address), bean, method, args);
	}

	/** Registers a user who creates a community of their own (as CreateCommunityActivity sends it) and logs in. */
	public static MainActivity loginInNewCommunity() {
		String user = newUserName();
		register(user, "abc12345");
		Community c = new Community();
		c.setCommunityName("社区" + user.substring(1, 9));
		c.setCommunityAddress("东长安街1号");
		c.setCommunityDesc("测试社区");
		c.setCityId(110101);
		c.setCreateAgentNo(user);
		c.setX(39.9088);
		c.setY(116.3975);
		Map<?, ?> m = (Map<?, ?>) call(HOST, "communityManager", "createCommunity", c);
		assertEquals("success", m.get("result"));
		return login(user, "abc12345");
	}

	/** Makes the logged-in user (its community's founder, so approved at once) property staff, as CreatePropertyActivity sends it, and answers the saved entry. */
	public static com.garrotix.biz.service.bean.PropertyUser becomePropertyStaff() {
		com.garrotix.biz.service.bean.PropertyUser p = new com.garrotix.biz.service.bean.PropertyUser();
		p.setId(new UUIDGenerator().generate());
		p.setCommuntyId(SysConfig.communityId);
		p.setCheckStatus("0");
		p.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
		p.setCreaterId(SysConfig.curAgent.getUserName());
		p.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
		p.setCreaterName(SysConfig.curAgent.getAgentName());
		p.setName("李经理");
		p.setIdnumber("11010119900307803X");
		p.setCompanyName("安居物业");
		Object saved = call(HOST, "propertyUserManager", "savePropertyUser", p);
		assertNotNull(saved);
		return (com.garrotix.biz.service.bean.PropertyUser) saved;
	}

	/** Saves an item as the logged-in user, as PublishFoodActivity sends it. */
	public static CmsItem publish(String catalogName, String title, String text) {
		return publish(catalogName, title, text, null);
	}

	/** Saves an item linked to another (a shop's product), as PublishFoodActivity sends it. */
	public static CmsItem publish(String catalogName, String title, String text, String relationItemId) {
		CmsItem item = new CmsItem();
		item.setRelationItemId(relationItemId);
		item.setId(new UUIDGenerator().generate());
		item.setIsPropertyMall("0");
		item.setCommuntyId(SysConfig.communityId);
		item.setCreaterId(SysConfig.curAgent.getAgentId());
		item.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
		item.setCreaterAgentNo(SysConfig.curAgent.getUserName());
		item.setCreaterName(SysConfig.curAgent.getAgentName());
		item.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
		item.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
		item.setTitle(title);
		item.setContext(text);
		item.setIsPublish("1");
		item.setX(39.9089);
		item.setY(116.3976);
		Object saved = call(HOST, "cmsManager", "saveCmsItem", catalogName, item);
		assertNotNull(saved);
		return (CmsItem) saved;
	}

	/** The intent of the activity next() started last. */
	public static Intent started;

	/** The activity the app started last, checked to be cls and set up as the host would. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent[] next = new Intent[1];
		// an intent for another app (no component) is passed over
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null, 10000);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		started = next[0];
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** Hands the result activity set to the activity that started it for a result (as the host does when it finishes). */
	public static void returnResult(Activity from, Activity to) {
		try {
			waitFor(from::isFinishing, 15000);
		} catch (AssertionError e) {
			throw new AssertionError("not finished; last message: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps a view, or the nearest of its parents that takes taps (a list or grid cell around its label). */
	public static void tap(View v) {
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The text view shown in the latest pop-up window whose text is text. */
	public static TextView inPopup(String text) {
		TextView[] t = new TextView[1];
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& (t[0] = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text)) != null, 15000);
		return t[0];
	}

	/** Waits until the logged-in user's community is loaded (MainActivity's loadCommunity). */
	public static void waitForCommunity() {
		waitFor(() -> SysConfig.community != null, 15000);
	}

	/** Taps image, which opens the image picker, and picks a small PNG there for host. */
	public static void pickImage(Activity host, View image, String name) {
		image.performClick();
		Intent[] pick = new Intent[1];
		waitFor(() -> (pick[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		java.util.ArrayList<String> paths = new java.util.ArrayList<>();
		paths.add(photo.getPath());
		shadowOf(host).receiveResult(pick[0], Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
		settle(50);
	}

	/** The first text item of PublishFoodActivity's content editor that is shown. */
	public static android.widget.EditText editorText(Activity publish) {
		ViewGroup items = publish.findViewById(R.id.cmscontent);
		for (int i = 0; i < items.getChildCount(); i++) {
			View t = items.getChildAt(i).findViewById(R.id.itemtext);
			if (t.getVisibility() == View.VISIBLE) {
				return (android.widget.EditText) t;
			}
		}
		return null;
	}

	/** Publishes title and text from a community screen's publish button (PublishFoodActivity) and comes back to it. */
	public static void publishFromScreen(com.mobile.pro.prokf.base.BaseActivity screen, String title, String text) {
		screen.tv_right.performClick();
		com.mobile.pro.prokf.activity.PublishFoodActivity publish = next(com.mobile.pro.prokf.activity.PublishFoodActivity.class);
		if (publish.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE) {
			((android.widget.EditText) publish.findViewById(R.id.cmstitle)).setText(title);
		}
		editorText(publish).setText(text);
		publish.tv_right.performClick();
		returnResult(publish, screen);
	}

	/** Taps the confirming button of the dialog shown last. */
	public static void confirmDialog() {
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 15000);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d instanceof androidx.appcompat.app.AlertDialog) {
			((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		settle(100);
	}

	/** The text view shown in the latest dialog whose text is text. */
	public static TextView inDialog(String text) {
		TextView[] t = new TextView[1];
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& (t[0] = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null, 15000);
		return t[0];
	}

	/** The shown view under root whose text is text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Scrolls a list to its end, as a user's swipe up does, so its last rows and footer are laid out. */
	public static void scrollToEnd(ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			settle(50);
		}
	}

	/** Scrolls a list down step by step, as scrollToEnd does, until it shows text (a row in the middle of a long list is passed over otherwise). */
	private static void scrollDownTo(ListView list, String text) {
		for (int i = 0; i < 20 && findText(list, text) == null && list.getAdapter() != null
				&& list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			settle(50);
		}
	}

	/** Waits until list shows text, scrolling down to it, and answers its view. */
	public static TextView waitForRow(ListView list, String text) {
		waitFor(() -> {
			if (findText(list, text) == null) {
				scrollDownTo(list, text);
			}
			return findText(list, text) != null;
		}, 15000);
		return findText(list, text);
	}

	/** Waits until one of the activity's lists with id listId (one per tab) shows text, and answers that row. */
	public static View waitForRow(Activity activity, int listId, String text) {
		View[] row = new View[1];
		waitFor(() -> {
			for (ListView list : lists(activity.getWindow().getDecorView(), listId, new java.util.ArrayList<>())) {
				TextView t = findText(list, text);
				if (t == null) {
					scrollDownTo(list, text);
					t = findText(list, text);
				}
				if (t != null) {
					View r = t;
					while (r.getParent() != list) {
						r = (View) r.getParent();
					}
					row[0] = r;
					return true;
				}
			}
			return false;
		}, 15000);
		return row[0];
	}

	private static java.util.List<ListView> lists(View v, int id, java.util.List<ListView> out) {
		if (v instanceof ListView && v.getId() == id) {
			out.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
		return out;
	}

	/** Selects the tab titled text of the activity's tab layout, as a tap on it does. */
	public static void selectTab(Activity activity, String text) {
		com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tab_layout);
		waitFor(() -> {
			for (int i = 0; i < tabs.getTabCount(); i++) {
				if (text.contentEquals(tabs.getTabAt(i).getText())) {
					tabs.getTabAt(i).select();
					return true;
				}
			}
			return false;
		}, 15000);
		settle(100);
	}

	/** The latest toast, once the messages that show it have run. */
	public static String toast() {
		settle(100);
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Taps the row of list that shows text, scrolling down to it first. */
	public static void clickRow(ListView list, String text) {
		View row = waitForRow(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Waits until the activity shows text and answers its view. */
	public static TextView waitForText(Activity activity, String text) {
		TextView[] t = new TextView[1];
		waitFor(() -> (t[0] = findText(activity.getWindow().getDecorView(), text)) != null, 15000);
		return t[0];
	}

	/** Deletes the row showing text of the activity's list listId by its swipe menu (删除, then confirm) and waits until it is gone. */
	public static void swipeDelete(Activity activity, int listId, String text) {
		View row = waitForRow(activity, listId, text);
		edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView list =
				(edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView) row.getParent();
		list.openMenu(list.getPositionForView(row) - list.getHeaderViewsCount());
		tap(findText(list, "删除"));
		confirmDialog();
		waitFor(() -> findText(list, text) == null, 15000);
	}
}
