package com.mobile.pro.prokf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.rpc.ICallRemoteJavaResponder;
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
		Object[] answer = new Object[1];
		boolean[] done = new boolean[1];
		JavaRemoteUtils.getFriendRemoteObject(address).callRemoteMethod(bean, method, new ICallRemoteJavaResponder() {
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

	/** Saves an item as the logged-in user, as PublishFoodActivity sends it. */
	public static CmsItem publish(String catalogName, String title, String text) {
		CmsItem item = new CmsItem();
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

	/** The activity the app started last, checked to be cls and set up as the host would. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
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

	/** Waits until the activity shows text and answers its view. */
	public static TextView waitForText(Activity activity, String text) {
		TextView[] t = new TextView[1];
		waitFor(() -> (t[0] = findText(activity.getWindow().getDecorView(), text)) != null, 15000);
		return t[0];
	}
}
