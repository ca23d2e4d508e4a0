// Stand-in for the app's servers: the remoting destination "chatGroupManager".
package stub.server.beans;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.State;
import stub.server.Wire;

/**
 * Groups are ChatGroup records; membership is ChatGroupMember records (chatGruopId, friendAgentId,
 * publishPointId, isAdmin, ...).
 */
public class ChatGroupManager {

	/** Agent ids of a group's members. */
	static List<ASObject> members(String chatGroupId) {
		return State.list("ChatGroupMember", m -> chatGroupId != null && chatGroupId.equals(m.get("chatGruopId")));
	}

	/** The groups agentId is a member of, as untyped objects with the group's site. */
	public List<Map<String, Object>> getUserChatGroupList(String agentId) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (ASObject m : State.list("ChatGroupMember", m -> agentId != null && agentId.equals(m.get("friendAgentId")))) {
			ASObject g = State.get("ChatGroup", (String) m.get("chatGruopId"));
			if (g == null) {
				continue;
			}
			Map<String, Object> row = Wire.map();
			row.putAll(Wire.copy(g));
			row.put("hostId", State.site.get("id"));
			row.put("serverAddress", State.site.get("domainAddress"));
			l.add(row);
		}
		return l;
	}
}
