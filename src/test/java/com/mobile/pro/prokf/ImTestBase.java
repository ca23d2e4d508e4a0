package com.mobile.pro.prokf;

import static org.junit.Assert.assertEquals;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RtmpHost;
import com.mobile.pro.prokf.bean.FileBean;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.quanoria.uv.client.NetConnection;

import org.junit.After;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Helpers of the instant-messaging tests: the other party's account and device. */
public abstract class ImTestBase extends ConsoleTestBase {

	public static final String PWD = "abc12345";
	private final List<NetConnection> devices = new ArrayList<>();

	@After
	public void closeDevices() {
		for (NetConnection c : devices) {
			c.close();
		}
	}

	/** True when the latest toast shows text (also a toast of utilcode's ToastUtils, which shows it in a view of its own). */
	public static boolean toastShows(String text) {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		return t != null && (text.equals(toast()) || t.getView() != null && shows(t.getView(), text));
	}

	/** A newly registered account's agent. */
	public static Agent newPeer() {
		String user = newUserName();
		register(user, PWD);
		return agentOf(user);
	}

	/** The agent of an account, as the server gives it at login. */
	public static Agent agentOf(String userName) {
		return (Agent) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "loadMobileLoginInfo", userName, "1.0")).get("agent");
	}

	/** Registers and logs in a new account; waits until the IM connection is up. */
	public static com.mobile.pro.prokf.activity.MainActivity newConnectedAgent() {
		String user = newUserName();
		register(user, PWD);
		return loginConnected(user);
	}

	/** Logs in as the app does after the account is registered; waits until the IM connection is up. */
	public static com.mobile.pro.prokf.activity.MainActivity loginConnected(String userName) {
		// whoever was logged in before has logged out (else LoginActivity resumes that session)
		SysConfig.keekConnect = false;
		com.mobile.pro.prokf.activity.MainActivity main = login(userName, PWD);
		waitFor(() -> ServiceClient.serviceClient != null && ServiceClient.serviceClient.isService()
				&& ServiceClient.serviceClient.isConnect(), 15000);
		return main;
	}

	/** The other party's phone, online: what the server pushes to it is kept, oldest first. */
	public static class Device {
		public final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());

		public String msgAccept(String syn, String id, String uid, Object obj) {
			received.add(new HashMap<>((Map<String, Object>) obj));
			return "1";
		}

		public String acceptChatGroupMsg(Map<String, Object> map, String pId, String accepterId, int type) {
			received.add(new HashMap<>(map));
			return "1";
		}

		/** True when the text of a received message (as the app decodes it) contains text. */
		public boolean got(String text) {
			synchronized (received) {
				for (Map<String, Object> m : received) {
					if (CoderUtils.unicode2String(String.valueOf(m.get("msg"))).contains(text)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** Connects the agent's phone to the IM server as the app connects. */
	public Device online(Agent agent) {
		RtmpHost host = (RtmpHost) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "onLineRtmp", agent.getId())).get("rtmpHost");
		Device device = new Device();
		NetConnection c = new NetConnection();
		c.client(device);
		c.connect("rtmp://" + host.getIpAddress() + ":" + host.getPort() + "/" + host.getAppName(), agent.getId(),
				agent.getPublishPointId(), host.getRtmpPassword(), 0, null, 0, "2", "1", null, UUID.randomUUID().toString());
		devices.add(c);
		waitFor(c::connected, 10000);
		return device;
	}

	/** A chat message the other party's app sends (ImClient.sendMsg to mobileMseesageManager.rtmpSendMsg). */
	public static void send(Agent from, Agent to, String text) {
		send(from, to, text, 0);
	}

	/** A message of the media type (0 a text, 6 a file's FileBean, ...) the other party's app sends. */
	public static void send(Agent from, Agent to, String text, int mediaType) {
		Map<String, Object> m = new HashMap<>();
		m.put("msgId", UUID.randomUUID().toString());
		m.put("sender", from.getId());
		m.put("senderType", "agent");
		m.put("senderName", from.getAgentName());
		m.put("msg", CoderUtils.toUNICODE(text));
		m.put("mediaType", mediaType);
		m.put("msgType", "chatMessage");
		m.put("sendTime", new Date());
		m.put("acceptor", new Object[]{to.getId()});
		m.put("acceptorName", to.getAgentName());
		m.put("senderPublishPointId", from.getPublishPointId());
		Map<String, Object> acceptor = new HashMap<>();
		acceptor.put("clientId", to.getId());
		acceptor.put("searchType", "0");
		acceptor.put("publishPointId", to.getPublishPointId());
		acceptor.put("acceptorName", to.getAgentName());
		assertEquals(m.get("msgId"), remote(JavaRemoteUtils.getMainServer(), "mobileMseesageManager", "rtmpSendMsg", m, List.of(acceptor)));
	}

	/** A file the other party's app sends as ChatFragment does: uploaded to FileUploadServlet, then its FileBean (mediaType 6). */
	public static void sendFile(Agent from, Agent to, String name, byte[] data) throws java.io.IOException {
		FileBean file = new FileBean();
		file.setId(UUID.randomUUID() + name.substring(name.lastIndexOf('.')));
		file.setFileName(name);
		file.setFileLength(data.length + "B");
		file.setRemotePath(HOST + "/chatTranFile/" + file.getId());
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(HOST + "/FileUploadServlet?saveFileName=" + file.getId()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getId() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		send(from, to, file.toString(), 6);
	}
}
