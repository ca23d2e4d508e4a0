package com.mobile.pro.prokf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.mobile.pro.prokf.ImTestBase.send;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.FriendAgent;
import com.garrotix.biz.service.bean.RtmpHost;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.db.bean.MRtmpHost;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.OnlineInfo;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.quanoria.uv.client.NetConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The IM connection the service keeps to the stand-in's RTMP server, and what reaches the app over it. */
@RunWith(DeviceRunner.class)
public class XtIMServiceTest extends AppTestBase {

	private static final String PWD = "abc12345";

	@Test
	public void messagesAndPresenceReachTheApp() {
		String a = newUserName();
		String b = newUserName();
		register(a, PWD);
		register(b, PWD);
		Agent agentA = agent(a);
		Agent agentB = agent(b);
		befriend(agentA, agentB);
		// a is not connected: the server keeps the message until a connects
		send(agentB, agentA, "不在线时收到的消息");

		MainActivity main = login(a, PWD);
		// The offline message can only arrive after the service is bound and connected, so the
		// test waits up to 15 s for both.
		waitFor(() -> ServiceClient.serviceClient != null && ServiceClient.serviceClient.isService()
				&& ServiceClient.serviceClient.isConnect(), 15000);
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "不在线时收到的消息"), 10000);

		// the friend comes online (clientOnLine), sets a presence (acceptAgentState), writes (msgAccept) and leaves (clientDisconnect)
		RtmpHost host = rtmpHost(agentB);
		NetConnection friend = new NetConnection();
		// The client logs in as agentB, using the host, port, application name and password the
		// server returns for that agent.
		friend.connect("rtmp://" + host.getIpAddress() + ":" + host.getPort() + "/" + host.getAppName(), agentB.getId(),
				agentB.getPublishPointId(), host.getRtmpPassword(), 0, null, 0, "2", "1", null, "device-b");
		// online() reads the app's own online list, so this waits until the app has heard that B
		// came online.
		waitFor(() -> friend.connected() && online(agentB.getId()), 10000);
		Map<String, Object> state = new HashMap<>();
		state.put("sender", agentB.getId());
		state.put("agentState", 3);
		friend.call("sendAgentState", null, agentB.getPublishPointId(), agentB.getId(), state);
		// The numeric agentState 3 sent above must show up as the string "3" in the friend record
		// the app keeps.
		waitFor(() -> "3".equals(ContactManager.findFriendAgent(agentB.getId()).getOnLine()), 10000);
		send(agentB, agentA, "在线时收到的消息");
		waitFor(() -> listShows(messages, "在线时收到的消息"), 10000);
		friend.close();
		// Closing the friend's connection must remove B from the app's online list.
		waitFor(() -> !online(agentB.getId()), 10000);
	}

	@Test
	public void fallsBackToRtmptAndIsLoggedOutByAnotherDevice() throws Exception {
		String user = newUserName();
		register(user, PWD);
		MainActivity main = login(user, PWD);
		ImClient im = imClient();
		// A status of 1 is what this test treats as connected, here and again after the reconnect.
		waitFor(() -> im.getConnectStatus() == 1, 15000);

		// on Wi-Fi a failed rtmp:// connect is retried through rtmpt:// (the HTTP port)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MRtmpHost host = SysConfig.rtmpHost;
		host.setPort(1);
		// The connection is closed first so that openConnect starts a new connect with the changed
		// host.
		ServiceClient.serviceClient.closeConnection();
		ServiceClient.serviceClient.openConnect();
		waitFor(() -> im.getConnectStatus() == 1 && im.connection != null && im.connection.uri().startsWith("rtmpt://"), 15000);

		// the same account connects from another device: this one is told forceExit and logs out
		NetConnection other = new NetConnection();
		other.connect("rtmpt://" + host.getHostName() + ":" + host.getHttpPort() + "/" + host.getAppName(), SysConfig.curAgentId,
				SysConfig.curAgent.getPublishPointId(), host.getRtmpPassword(), 0, null, 0, "2", "1", null, "another-device");
		waitFor(main::isFinishing, 15000);
		assertEquals("您需要重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(SysConfig.keekConnect);
		other.close();
	}

	/** The ImClient of the bound IM service. */
	private static ImClient imClient() throws ReflectiveOperationException {
		waitFor(() -> ServiceClient.serviceClient != null && ServiceClient.serviceClient.isService(), 10000);
		// The service's ImClient is reached through the bound binder, then through this$0, the
		// reference a non-static inner class keeps to its enclosing instance (here the service),
		// then through the service's imClient field.
		Object binder = field(ServiceClient.serviceClient, ServiceClient.class, "iService");
		Object service = field(binder, binder.getClass(), "this$0");
		return (ImClient) field(service, XtIMService.class, "imClient");
	}

	/**
	 * getDeclaredField looks only in c itself and not in its superclasses, which is why callers
	 * pass the declaring class, such as XtIMService.class.
	 */
	private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static boolean listShows(ListView list, String text) {
		// With no adapter the answer is false. getView with a null convertView builds a fresh row
		// for every position, including rows that are off screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches depth first: a TextView matches when its text contains the wanted text, and for a
	 * view that is not a ViewGroup the child loop does not run.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static Agent agent(String userName) {
		// The server's login info is a map, and the agent is taken from its "agent" entry.
		return (Agent) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "loadMobileLoginInfo", userName, "1.0")).get("agent");
	}

	private static RtmpHost rtmpHost(Agent agent) {
		return (RtmpHost) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "onLineRtmp", agent.getId())).get("rtmpHost");
	}

	private static boolean online(String agentId) {
		// Loops over a copy of the online list rather than over the list itself.
		for (OnlineInfo o : List.copyOf(OnlineUserManager.getOnlineList())) {
			if (o.getId().equals(agentId)) {
				return true;
			}
		}
		return false;
	}

	/** Both sides of an accepted friend request, as the app stores them. */
	private static void befriend(Agent a, Agent b) {
		// Sends both directions of the friendship in one remote call.
		remote(JavaRemoteUtils.getMainServer(), "friendAgentManager", "saveFriendAgentAndRemote", friend(a, b), friend(b, a));
	}

	/**
	 * Builds the record owned by owner that describes other as the friend.
	 */
	private static FriendAgent friend(Agent owner, Agent other) {
		FriendAgent f = new FriendAgent();
		f.setAgentId(owner.getId());
		f.setFriendAgentId(other.getId());
		f.setFriendAgentName(other.getAgentName());
		f.setFriendUserName(other.getUserName());
		f.setPublishPointId(other.getPublishPointId());
		f.setIsAgent("1");
		return f;
	}
}
