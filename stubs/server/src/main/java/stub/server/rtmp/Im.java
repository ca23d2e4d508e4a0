// Stand-in for the app's servers: the IM application on the RTMP connections (presence, pushes, group notices).
package stub.server.rtmp;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.server.Push;
import stub.server.State;
import stub.server.Wire;

/**
 * One connection per agent (the newest; an older one from another device is told forceExit).
 * Connected agents are in State.online; Push calls reach them at once, calls kept while they were
 * offline are handed over on connect. Contacts (told of presence) are the agents of the same
 * publish point and the friends. Method names and arguments are those of the app's ImClient.
 */
final class Im {

	private static final Map<String, Conn> conns = new ConcurrentHashMap<>();

	private Im() {
	}

	static void start() {
		Push.setSink((agentId, method, args) -> {
			Conn c = conns.get(agentId);
			if (c != null) {
				c.invoke(method, args);
			}
			return c != null;
		});
	}

	/** connect(agentId, publishPointId, rtmpPassword, 0, null, onlineState, clientSoftType, isAgent, agent, connectuuid) */
	static boolean connect(Conn c, Object[] a) {
		if (a.length < 10 || !State.checkRtmp(Wire.str(a[0]), Wire.str(a[1]), Wire.str(a[2]))) {
			return false;
		}
		c.agentId = Wire.str(a[0]);
		c.publishPointId = Wire.str(a[1]);
		c.agentState = Wire.num(a[5]);
		c.softType = Wire.num(a[6]);
		c.connectuuid = Wire.str(a[9]);
		return true;
	}

	/** After the connect answer: takes the agent's place, tells it and its contacts who is online, hands over what waited. */
	static void connected(Conn c) {
		Conn old = conns.put(c.agentId, c);
		State.online.add(c.agentId);
		if (old == null) {
			stub.server.beans.OnlineTimeManager.online(c.agentId);
		}
		if (old != null && Objects.equals(old.connectuuid, c.connectuuid)) {
			old.close();
		} else if (old != null) {
			// forceExit(curConnectuuid, clientId, accepterId): the old device logs out
			old.invoke("forceExit", old.connectuuid, c.agentId, old.agentId);
		}
		List<Map<String, Object>> online = new ArrayList<>();
		for (Conn d : connected(contacts(c.agentId))) {
			online.add(entry(d, "flashClientId"));
			d.invoke("clientOnLine", List.of(entry(c, "flashClientId")), d.publishPointId, d.agentId);
		}
		c.invoke("initClientOnLine", c.agentId, online, new HashMap<>());
		for (Push.PendingCall p : Push.take(c.agentId)) {
			c.invoke(p.method, p.args);
		}
	}

	static void disconnected(Conn c) {
		if (c.agentId != null && conns.remove(c.agentId, c)) {
			State.online.remove(c.agentId);
			stub.server.beans.OnlineTimeManager.offline(c.agentId);
			for (Conn d : connected(contacts(c.agentId))) {
				d.invoke("clientDisconnect", d.publishPointId, d.agentId, c.agentId);
			}
		}
	}

	/** The client's calls (ImClient: connection.call(name, responder, args)); the answer goes to the responder. */
	static Object call(Conn c, String name, Object[] a) {
		switch (name) {
			case "testConnection":
				return "1";
			case "getOnlineList": {
				// (publishPointId, agentId): the colleagues connected now
				List<Map<String, Object>> l = new ArrayList<>();
				for (Conn d : connected(colleagues(c.agentId))) {
					l.add(entry(d, "clientId"));
				}
				return l;
			}
			case "getOnlineFriendList": {
				// (publishPointId, agentId, friendMap{hostId: [FriendInfo{agentId, hostId, publishPointId}]})
				List<Map<String, Object>> l = new ArrayList<>();
				for (Object friends : ((Map<?, ?>) a[2]).values()) {
					for (Object f : list(friends)) {
						Conn d = conns.get(Wire.str(((Map<?, ?>) f).get("agentId")));
						if (d != null) {
							l.add(entry(d, "clientId"));
						}
					}
				}
				return l;
			}
			case "getChatGroupInfo":
				// (publishPointId, agentId, [{hostId, chatGroupId}])
				for (Object g : list(a[2])) {
					String chatGroupId = Wire.str(((Map<?, ?>) g).get("chatGroupId"));
					c.invoke("acceptChatGroupOnlineInfo", groupOnline(chatGroupId), c.publishPointId, c.agentId);
				}
				return null;
			case "sendAgentState": {
				// (publishPointId, agentId, {sender, agentState})
				Map<?, ?> m = (Map<?, ?>) a[2];
				c.agentState = Wire.num(m.get("agentState"));
				for (Conn d : connected(contacts(c.agentId))) {
					d.invoke("acceptAgentState", d.publishPointId, d.agentId, Wire.map("sender", c.agentId, "agentState", c.agentState));
				}
				return null;
			}
			case "sendFriendConnectRequest": {
				// (publishPointId, agentId, {sender, clientSoftType, clientSoftVersion}, {clientId, ...}): presence both ways
				Conn d = conns.get(Wire.str(((Map<?, ?>) a[3]).get("clientId")));
				if (d != null) {
					d.invoke("clientOnLine", List.of(entry(c, "flashClientId")), d.publishPointId, d.agentId);
					c.invoke("clientOnLine", List.of(entry(d, "flashClientId")), c.publishPointId, c.agentId);
				}
				return null;
			}
			case "enterNewChatGroupInfo": {
				// (publishPointId, agentId, chatGroupId, hostId): the group's connected members learn who is there
				String chatGroupId = Wire.str(a[2]);
				for (Conn d : connected(members(chatGroupId))) {
					d.invoke("acceptChatGroupOnlineInfo", groupOnline(chatGroupId), d.publishPointId, d.agentId);
				}
				return null;
			}
			case "exitChatGroup":
				// (hostId, chatGroupId, appSiteId, publishPointId, agentId)
				for (Conn d : connected(members(Wire.str(a[1])))) {
					if (d != c) {
						d.invoke("acceptExitChatGroup", Wire.map("chatGroupId", a[1], "userId", c.agentId), c.agentId, d.agentId);
					}
				}
				return null;
			case "kickChatGroup": {
				// (hostId, chatGroupId, kickClientId): the members and the one removed
				Set<String> told = members(Wire.str(a[1]));
				told.add(Wire.str(a[2]));
				for (Conn d : connected(told)) {
					d.invoke("acceptKickChatGroup", Wire.map("chatGroupId", a[1], "kickClientId", a[2]), d.publishPointId, d.agentId);
				}
				return null;
			}
			case "delChatGroup":
				// (appSiteId, chatGroupId, {chatGroupName})
				for (Conn d : connected(members(Wire.str(a[1])))) {
					if (d != c) {
						d.invoke("acceptDelChatGroup", Wire.map("chatGroupId", a[1]), d.publishPointId, d.agentId);
					}
				}
				return null;
			default:
				throw new IllegalArgumentException("no method " + name);
		}
	}

	private static Map<String, Object> entry(Conn c, String idKey) {
		return Wire.map(idKey, c.agentId, "publishPointId", c.publishPointId, "clientType", 0, "clientSoftType", c.softType,
				"agentState", c.agentState);
	}

	private static List<Conn> connected(Set<String> agentIds) {
		List<Conn> l = new ArrayList<>();
		for (String id : agentIds) {
			Conn c = conns.get(id);
			if (c != null) {
				l.add(c);
			}
		}
		return l;
	}

	private static Set<String> colleagues(String agentId) {
		ASObject agent = State.agent(agentId);
		Object pp = agent == null ? null : agent.get("publishPointId");
		Set<String> s = new LinkedHashSet<>();
		for (ASObject a : State.list("Agent", a -> pp != null && pp.equals(a.get("publishPointId")) && !agentId.equals(a.get("id")))) {
			s.add((String) a.get("id"));
		}
		return s;
	}

	private static Set<String> contacts(String agentId) {
		Set<String> s = colleagues(agentId);
		for (ASObject f : State.list("FriendAgent", f -> agentId.equals(f.get("agentId")))) {
			s.add((String) f.get("friendAgentId"));
		}
		return s;
	}

	private static Set<String> members(String chatGroupId) {
		Set<String> s = new LinkedHashSet<>();
		for (ASObject m : State.list("ChatGroupMember", m -> chatGroupId != null && chatGroupId.equals(m.get("chatGruopId")))) {
			s.add((String) m.get("friendAgentId"));
		}
		return s;
	}

	/** acceptChatGroupOnlineInfo's map: the group and its members connected now. */
	private static Map<String, Object> groupOnline(String chatGroupId) {
		List<String> online = new ArrayList<>();
		for (Conn d : connected(members(chatGroupId))) {
			online.add(d.agentId);
		}
		return Wire.map("chatGroupId", chatGroupId, "members", online);
	}

	private static List<?> list(Object o) {
		return o instanceof Object[] ? List.of((Object[]) o) : (List<?>) o;
	}
}
