// Stand-in for the app's servers: the remoting destination "screenMsgManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.List;

import stub.server.State;
import stub.server.Wire;

/**
 * An agent's screened (blocked) contacts are ScreenMsg records (id, name, ip; "_agentId" the agent,
 * "_clientId" the one screened). Messages from a screened contact are not delivered to the agent.
 */
public class ScreenMsgManager {

	/** True when agentId has screened clientId. */
	static boolean screened(String agentId, String clientId) {
		return !State.list("ScreenMsg", s -> s.get("_agentId").equals(agentId) && s.get("_clientId").equals(clientId)).isEmpty();
	}

	/** Screens clientId (shown by name and ip) for agentId; answers the entry. */
	public ASObject saveScreenMsg(String agentId, String clientId, String name, String ip) {
		if (State.agent(agentId) == null || clientId == null) {
			throw new MessageException("unknown agent " + agentId);
		}
		synchronized (State.LOCK) {
			List<ASObject> l = State.list("ScreenMsg", s -> s.get("_agentId").equals(agentId) && s.get("_clientId").equals(clientId));
			ASObject s = l.isEmpty() ? Wire.bean("ScreenMsg") : l.get(0);
			s.put("name", name);
			s.put("ip", ip);
			s.put("_agentId", agentId);
			s.put("_clientId", clientId);
			return Wire.copy(State.put("ScreenMsg", s));
		}
	}

	/** The agent's screened contacts. */
	public List<ASObject> getAgentScreenMsgList(String agentId) {
		return Wire.copies(State.list("ScreenMsg", s -> s.get("_agentId").equals(agentId)));
	}

	/** Lifts a screening; answers its id (null when there was none). */
	public String deleteScreenMsg(String id, String ip) {
		ASObject s = State.remove("ScreenMsg", id);
		return s == null ? null : id;
	}
}
