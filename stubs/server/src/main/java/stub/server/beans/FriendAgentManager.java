// Stand-in for the app's servers: the remoting destination "friendAgentManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.Date;

import stub.server.State;
import stub.server.Wire;

/**
 * A friendship is two FriendAgent records, one per side (agentId the owner, friendAgentId the
 * friend), each keyed "agentId/friendAgentId".
 */
public class FriendAgentManager {

	private static final String[] FIELDS = {"friendAgentName", "friendUserName", "friendGroupId", "noteName",
			"signature", "headIcon", "headImg", "isAgent"};

	static String key(Object agentId, Object friendAgentId) {
		return agentId + "/" + friendAgentId;
	}

	/** Stores both sides of an accepted friend request; answers the caller's side. */
	public ASObject saveFriendAgentAndRemote(ASObject local, ASObject remote) {
		String agentId = Wire.str(local.get("agentId"));
		String friendId = Wire.str(local.get("friendAgentId"));
		if (State.agent(agentId) == null || State.agent(friendId) == null || agentId.equals(friendId)
				|| !friendId.equals(remote.get("agentId")) || !agentId.equals(remote.get("friendAgentId"))) {
			throw new MessageException("not a friend request between " + agentId + " and " + friendId);
		}
		synchronized (State.LOCK) {
			store(local);
			store(remote);
		}
		return Wire.copy(local);
	}

	private static void store(ASObject f) {
		if (f.get("serverAddress") == null) {
			f.put("serverAddress", State.site.get("domainAddress"));
		}
		if (f.get("hostId") == null) {
			f.put("hostId", State.site.get("id"));
		}
		if (f.get("createTime") == null) {
			f.put("createTime", new Date());
		}
		State.put("FriendAgent", key(f.get("agentId"), f.get("friendAgentId")), f);
	}

	/** Changes the owner's record of a friend (note name, group, ...); fields sent as null stay. */
	public ASObject updateFriendAgent(ASObject friendAgent) {
		ASObject f = State.get("FriendAgent", key(friendAgent.get("agentId"), friendAgent.get("friendAgentId")));
		if (f == null) {
			throw new MessageException(friendAgent.get("friendAgentId") + " is no friend of " + friendAgent.get("agentId"));
		}
		for (String k : FIELDS) {
			if (friendAgent.get(k) != null) {
				f.put(k, friendAgent.get(k));
			}
		}
		f.put("updateTime", new Date());
		return Wire.copy(f);
	}

	/** Removes the owner's record of a friend (each side removes its own and then the other's). */
	public ASObject delFriendAgent(ASObject friendAgent) {
		ASObject f = State.remove("FriendAgent", key(friendAgent.get("agentId"), friendAgent.get("friendAgentId")));
		if (f == null) {
			throw new MessageException(friendAgent.get("friendAgentId") + " is no friend of " + friendAgent.get("agentId"));
		}
		return Wire.copy(f);
	}
}
