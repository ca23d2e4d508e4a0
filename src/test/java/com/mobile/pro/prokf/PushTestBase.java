package com.mobile.pro.prokf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.FriendManager;
import com.mobile.pro.prokf.service.IXtIMService;
import com.mobile.pro.prokf.service.ImClient;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For the jobs whose notices travel over the push channel: the test
 * plays the push server. Notices the app hands to its IM service are kept (they also go on to the
 * stand-in server through rtmpSendMsg) and the test delivers them with the ImClient call the server
 * makes.
 */
public abstract class PushTestBase extends AppTestBase {

	/** What rtmpSendMsg pushed (msgAccept's message map) for each notice sent, oldest first. */
	public static final List<Map<String, Object>> pushed = new ArrayList<>();
	private static Object service;

	@Before
	public void clearPushed() {
		pushed.clear();
	}

	/**
	 * Logs in as userName after whoever was logged in has closed the message link (keekConnect off,
	 * connection stopped): otherwise LoginActivity resumes the previous session at once, and that
	 * session's pushes would meet the next login half done.
	 */
	public static MainActivity login(String userName, String pwd) {
		if (ServiceClient.serviceClient != null) {
			try {
				ServiceClient.serviceClient.closeConnection();
			} catch (android.os.RemoteException e) {
				throw new RuntimeException(e);
			}
		}
		SysConfig.keekConnect = false;
		return AppTestBase.login(userName, pwd);
	}

	/**
	 * The ImClient of the IM service ServiceClient is bound to, with its RTMP link held up but
	 * without a connection (RTMP calls are dropped, remoting calls go out); the service's notices
	 * are recorded from now on.
	 */
	public static ImClient imClient() throws Exception {
		waitFor(() -> ServiceClient.serviceClient != null && ServiceClient.serviceClient.isService(), 10000);
		Object binder = field(ServiceClient.serviceClient, "iService");
		if (!Proxy.isProxyClass(binder.getClass())) {
			service = binder;
		}
		Object real = service;
		ImClient im = (ImClient) field(field(real, "this$0"), "imClient");
		SysConfig.rtmpHost = null;
		im.stop();
		set(im, "connectStatus", 1);
		set(ServiceClient.serviceClient, "iService", Proxy.newProxyInstance(IXtIMService.class.getClassLoader(),
				new Class<?>[]{IXtIMService.class}, (p, m, args) -> {
					if (m.getName().equals("sendNotifyMsg")) {
						pushed.add(message((NotifiyMsg) args[0]));
					}
					try {
						return m.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		return im;
	}

	/** The message map the server pushes for a notice sent by the current user. */
	private static Map<String, Object> message(NotifiyMsg n) {
		Map<String, Object> m = new HashMap<>();
		m.put("msgId", n.getMsgId());
		m.put("sender", SysConfig.curAgentId);
		m.put("senderName", SysConfig.curAgent.getAgentName());
		m.put("msgType", n.getMsgType());
		m.put("msg", CoderUtils.toUNICODE(n.getMsg()));
		m.put("mediaType", 0);
		m.put("acceptor", new ArrayList<>(Collections.singletonList(n.getAcceptUserInfo().getClientId())));
		return m;
	}

	/** Delivers a pushed notice to the logged-in user as the push server does (msgAccept). */
	public static void deliver(ImClient im, Map<String, Object> message) {
		String accepter = ((List<?>) message.get("acceptor")).get(0).toString();
		im.msgAccept("0", accepter, (String) message.get("sender"), new HashMap<>(message));
		settle(300);
	}

	/**
	 * Makes a and b friends the way an accepted request does: b accepts through the app's
	 * FriendManager (saveFriendAgentAndRemote). b is logged in afterwards.
	 */
	public static void befriend(String a, String b, String pwd) throws Exception {
		login(a, pwd);
		FMAgent fa = new FMAgent();
		fa.setAgentId(SysConfig.curAgentId);
		fa.setUserName(a);
		fa.setAgentName(SysConfig.curAgent.getAgentName());
		fa.setPublishPointId(SysConfig.curAgent.getPublishPointId());
		fa.setHostId(SysConfig.curAppSite.getAppSiteId());
		fa.setHttpAdd(SysConfig.curAppSite.getDomainAddress());
		login(b, pwd);
		imClient();
		Object[] answer = new Object[1];
		FriendManager.sendAcceptAddFriendMsg(fa, null, null, "", new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object o) {
				answer[0] = o;
			}

			@Override
			public void onStatus(Object o) {
				answer[0] = "failed";
			}
		});
		waitFor(() -> answer[0] != null, 10000);
		assertTrue(answer[0] instanceof FriendAgent);
	}

	/** Creates a group of the logged-in user on the server, as CreatGroupActivity sends it. */
	public static ChatGroup createGroup(String name, String permissions) {
		ChatGroup group = new ChatGroup();
		group.setChatGroupName(name);
		group.setPermissions(permissions);
		group.setCreateTime(new Date());
		group.setCreatorId(SysConfig.curAgentId);
		List<ChatGroupMember> members = new ArrayList<>();
		members.add(member("1"));
		return (ChatGroup) ((Map<?, ?>) remote(JavaRemoteUtils.getUserServer(), "chatGroupManager", "createChatGroup",
				group, members)).get("chatGroup");
	}

	/** The logged-in user as a group member, as the app sends it. */
	public static ChatGroupMember member(String isAdmin) {
		ChatGroupMember m = new ChatGroupMember();
		m.setCreateTime(new Date());
		m.setFriendAgentId(SysConfig.curAgentId);
		m.setFriendAgentName(SysConfig.curAgent.getAgentName());
		m.setHostId(SysConfig.curAppSite.getAppSiteId());
		m.setIsAdmin(isAdmin);
		m.setPublishPointId(SysConfig.curAgent.getPublishPointId());
		m.setServerAddress(SysConfig.curAppSite.getDomainAddress());
		return m;
	}

	/** The logged-in user joins a group anyone may join (as ApplyGroupActivity does for permissions "0"). */
	public static Object join(String chatGroupId) {
		ChatGroup g = new ChatGroup();
		g.setId(chatGroupId);
		return remote(JavaRemoteUtils.getUserServer(), "chatGroupManager", "addSingleChatGroupMember", g,
				SysConfig.curAppSite.getAppSiteId(), member("0"));
	}

	/** Taps the positive button of the alert shown under the tag. */
	public static void confirm(FragmentActivity activity, String tag) {
		settle(200);
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The next screen the app started, of class c, started as the host starts it. */
	public static <T extends Activity> T next(Class<T> c) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& c.getName().equals(next[0].getComponent().getClassName()), 10000);
		return Robolectric.buildActivity(c, next[0]).setup().get();
	}

	/** Taps a list row (row 0 of the app's pull-to-refresh lists is their header). */
	public static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Clicks the first view holding the text (a row or a tree node: the nearest clickable ancestor). */
	public static void clickText(View root, String text) {
		View v = findText(root, text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		v.performClick();
	}

	public static TextView findText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
