// Stand-in for the app's servers: the remoting destination "agentService" (user server).
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.List;
import java.util.Map;

import stub.server.Config;
import stub.server.State;
import stub.server.State.Account;
import stub.server.Wire;

public class AgentService {

	/** An agent for an answer, its onLine taken from the RTMP connections. */
	static ASObject agentOut(ASObject agent) {
		ASObject a = Wire.copy(agent);
		a.put("onLine", State.online.contains(agent.get("id")) ? "1" : "0");
		return a;
	}

	/**
	 * Login step 3. infoCode: "0" usable, "1" valid period over, "2" disabled, "3" trial period over.
	 * Null for an unknown name.
	 */
	public Map<String, Object> loadMobileLoginInfo(String userName, String version) {
		Account a = State.account(userName);
		if (a == null) {
			return null;
		}
		String infoCode = !a.enable ? "2" : State.expired(a) ? (a.trial ? "3" : "1") : "0";
		return Wire.map("infoCode", infoCode, "agent", agentOut(State.agent(a.agentId)),
				"agentex", Wire.copy(State.get("AgentEX", a.agentId)),
				"workflowaddress", State.site.get("domainAddress") + "/workflow");
	}

	/** Colleagues (same publish point) and their groups, friends and friend groups of agentId. */
	public Map<String, Object> getChatAgentAndFriendForMobile(String agentId) {
		ASObject me = State.agent(agentId);
		String pp = me == null ? null : (String) me.get("publishPointId");
		List<ASObject> agents = State.list("Agent", a -> pp != null && pp.equals(a.get("publishPointId")) && !agentId.equals(a.get("id")));
		agents.replaceAll(AgentService::agentOut);
		return Wire.map("agentList", agents,
				"groupList", Wire.copies(State.list("AgentGroup", g -> pp != null && pp.equals(g.get("publishPointId")))),
				"friendAgentList", Wire.copies(State.list("FriendAgent", f -> agentId.equals(f.get("agentId")))),
				"friendGroupList", Wire.copies(State.list("FriendGroup", g -> agentId.equals(g.get("_agentId")))));
	}

	/** Issues the RTMP host and a fresh password for the agent's push connection. */
	public Map<String, Object> onLineRtmp(String agentId) {
		ASObject agent = State.agent(agentId);
		Account a = State.accountOfAgent(agentId);
		if (agent == null || a == null) {
			return Wire.map("success", false, "msg", "用户不存在", "errCode", "noUser");
		}
		if (!a.enable) {
			return Wire.map("success", false, "msg", "账户已被禁用", "errCode", "disable");
		}
		if (State.expired(a)) {
			return Wire.map("success", false, "msg", "账户已过期", "errCode", "timeout");
		}
		State.RtmpLogin login = State.newRtmpLogin(agentId, (String) agent.get("publishPointId"));
		ASObject host = Wire.bean("RtmpHost");
		host.put("id", "1");
		host.put("ipAddress", Config.HOST);
		host.put("port", Config.RTMP_PORT);
		host.put("appName", Config.RTMP_APP);
		host.put("maxConnectSize", 1000);
		host.put("onLineCount", State.online.size());
		host.put("rtmpPassword", login.rtmpPassword);
		host.put("enable", "1");
		host.put("httpPort", Config.HTTP_PORT);
		host.put("hostName", Config.HOST);
		return Wire.map("success", true, "rtmpHost", host, "msg", "", "errCode", "");
	}
}
