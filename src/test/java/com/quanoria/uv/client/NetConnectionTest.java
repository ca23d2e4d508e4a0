/*
 * Drives the RTMP client end to end. One test checks that MethodInvoker picks the overload of f
 * that fits a number's boxed type. The other registers a fresh user and gets an agent and an
 * RtmpHost through remote calls on JavaRemoteUtils.getMainServer(). For the RTMP URL and then the
 * RTMPT URL, it connects, waits for success and for the server's call of Client.initClientOnLine,
 * expects "1" from testConnection, and closes. listen wires in the client object and a status
 * listener before each connect, and the waits poll the code list it returns.
 */
package com.quanoria.uv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RtmpHost;
import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.quanoria.uv.Responder;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.invoker.support.MethodInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The RTMP client against the stand-in's RTMP port and its RTMPT tunnel. */
@RunWith(DeviceRunner.class)
public class NetConnectionTest extends AppTestBase {

	/** The client object: the server calls its public methods by name. */
	public static class Client {
		/**
		 * Copy-on-write so that waitFor can read it while the connection's callbacks append to it;
		 * the test takes the first entry as the id the server sent.
		 */
		final List<String> told = new CopyOnWriteArrayList<>();

		/**
		 * The server finds this by name, so its name and parameters must stay as they are; only
		 * the id is recorded.
		 */
		public void initClientOnLine(String id, List<Map<String, Object>> values, Map<String, Object> obj) {
			told.add(id);
		}
	}

	/** A client whose method the server may call with an int or a double. */
	public static class Overloads {
		/**
		 * Each overload returns its own name, so the result shows which one the invoker chose.
		 */
		public String f(int i) {
			return "int";
		}

		public String f(double d) {
			return "double";
		}
	}

	@Test
	public void aNumberGoesToTheOverloadOfItsType() {
		// Results and exceptions share one list in arrival order, so a failed lookup or call shows
		// up as a wrong element.
		List<Object> got = new CopyOnWriteArrayList<>();
		IMethodInvoker.ICallback callback = new IMethodInvoker.ICallback() {
			@Override
			public void onResult(Object result) {
				got.add(result);
			}

			@Override
			public void onException(Exception exception) {
				got.add(exception);
			}
		};
		// 2.5 boxes to Double and 2 to Integer; the assertion below has no wait, so it expects
		// invoke to report before it returns.
		new MethodInvoker().invoke(new Overloads(), "f", callback, 2.5);
		new MethodInvoker().invoke(new Overloads(), "f", callback, 2);
		assertEquals(Arrays.asList("double", "int"), got);
	}

	@Test
	public void connectsCallsAndIsCalledOverRtmpAndRtmpt() {
		String user = newUserName();
		register(user, "abc12345");
		// The "agent" entry of the returned map gives the id and publish point used below.
		Agent agent = (Agent) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "loadMobileLoginInfo", user, "1.0")).get("agent");
		// The password this host carries is the one the connections below must present.
		RtmpHost host = (RtmpHost) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "agentService", "onLineRtmp", agent.getId())).get("rtmpHost");
		// Plain RTMP goes to the IP address and port, RTMPT to the host name and HTTP port, both
		// with the same app name.
		String rtmp = "rtmp://" + host.getIpAddress() + ":" + host.getPort() + "/" + host.getAppName();
		String rtmpt = "rtmpt://" + host.getHostName() + ":" + host.getHttpPort() + "/" + host.getAppName();

		for (String url : new String[] {rtmp, rtmpt}) {
			NetConnection nc = new NetConnection();
			Client client = new Client();
			// Listening starts before connect, so no early status is missed.
			List<Object> codes = listen(nc, client);
			nc.connect(url, agent.getId(), agent.getPublishPointId(), host.getRtmpPassword(), 0, null, 0, "2", "1", null, "uuid-1");
			// Success alone is not enough: the server must also have called initClientOnLine.
			waitFor(() -> codes.contains("NetConnection.Connect.Success") && !client.told.isEmpty(), 10000);
			assertEquals(agent.getId(), client.told.get(0));

			// A one-slot array lets the anonymous responder hand its answer back; a status map
			// landing here fails the equality with "1".
			Object[] answer = new Object[1];
			nc.call("testConnection", new Responder() {
				@Override
				public void onResult(Object o) {
					answer[0] = o;
				}

				@Override
				public void onStatus(Map<String, Object> info) {
					answer[0] = info;
				}
			});
			waitFor(() -> answer[0] != null, 10000);
			assertEquals("1", answer[0]);
			nc.close();
		}

		// a password other than the one onLineRtmp issued is refused, and the connection closed
		NetConnection nc = new NetConnection();
		List<Object> codes = listen(nc, new Client());
		nc.connect(rtmp, agent.getId(), agent.getPublishPointId(), "wrong", 0, null, 0, "2", "1", null, "uuid-1");
		waitFor(() -> codes.contains("NetConnection.Connect.Closed"), 10000);
		// The rejection must be the first status, ahead of the close the wait saw.
		assertEquals("NetConnection.Connect.Rejected", codes.get(0));
		assertTrue(!nc.connected());
	}

	/**
	 * Returns the code of each net status event in arrival order.
	 */
	private static List<Object> listen(NetConnection nc, Client client) {
		List<Object> codes = new CopyOnWriteArrayList<>();
		nc.client(client);
		nc.addEventListener(new INetConnection.ListenerAdapter() {
			@Override
			public void onNetStatus(INetConnection connection, Map<String, Object> info) {
				codes.add(info.get("code"));
			}
		});
		return codes;
	}
}
