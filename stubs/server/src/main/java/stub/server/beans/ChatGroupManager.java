// Stand-in for the app's servers: the remoting destination "chatGroupManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.server.Push;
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

	/** The next free group number (numbers start at 100000). */
	static String newGroupNumber() {
		int max = 99999;
		for (ASObject g : State.list("ChatGroup", g -> true)) {
			String n = Wire.str(g.get("groupNumber"));
			if (n != null && n.matches("\\d{1,9}")) {
				max = Math.max(max, Integer.parseInt(n));
			}
		}
		return String.valueOf(max + 1);
	}

	private static ASObject member(String chatGroupId, String agentId) {
		for (ASObject m : members(chatGroupId)) {
			if (m.get("friendAgentId").equals(agentId)) {
				return m;
			}
		}
		return null;
	}

	private static boolean isAdmin(String chatGroupId, String agentId) {
		ASObject m = member(chatGroupId, agentId);
		return m != null && "1".equals(m.get("isAdmin"));
	}

	private static void addMember(ASObject group, ASObject m) {
		m.put("id", null);
		m.put("chatGruopId", group.get("id"));
		if (m.get("serverAddress") == null) {
			m.put("serverAddress", State.site.get("domainAddress"));
		}
		if (m.get("createTime") == null) {
			m.put("createTime", new Date());
		}
		State.put("ChatGroupMember", m);
	}

	/** Creates a group of grade 1 with a new number; members are its creator (an admin). */
	public Map<String, Object> createChatGroup(ASObject chatGroup, List<ASObject> chatGroupMembers) {
		String name = Wire.str(chatGroup.get("chatGroupName"));
		if (name == null || name.trim().isEmpty() || State.agent(Wire.str(chatGroup.get("creatorId"))) == null) {
			throw new MessageException("a group needs a name and its creator");
		}
		synchronized (State.LOCK) {
			chatGroup.put("id", null);
			chatGroup.put("chatGroupName", name.trim());
			chatGroup.put("groupNumber", newGroupNumber());
			chatGroup.put("groupGrade", 1);
			if (chatGroup.get("createTime") == null) {
				chatGroup.put("createTime", new Date());
			}
			State.put("ChatGroup", chatGroup);
			for (ASObject m : chatGroupMembers) {
				addMember(chatGroup, m);
			}
		}
		return Wire.map("chatGroup", Wire.copy(chatGroup));
	}

	/** The group, its admins, its members and the creator's name. */
	public Map<String, Object> getChatGroupInfo(String chatGroupId) {
		ASObject g = State.get("ChatGroup", chatGroupId);
		if (g == null) {
			throw new MessageException("no chat group " + chatGroupId);
		}
		List<ASObject> all = members(chatGroupId);
		List<ASObject> admins = new ArrayList<>(all);
		admins.removeIf(m -> !"1".equals(m.get("isAdmin")));
		ASObject creator = State.agent((String) g.get("creatorId"));
		return Wire.map("chatGroup", Wire.copy(g),
				"adminMemberList", Wire.copies(admins),
				"chatGroupMemberList", Wire.copies(all),
				"chatGroupCreateName", creator == null ? "" : creator.get("agentName"));
	}

	public ASObject getChatGroupBean(String chatGroupId) {
		return Wire.copy(State.get("ChatGroup", chatGroupId));
	}

	/** Members of a group (admins only when isAdmin is set), a page at a time. */
	public ASObject queryMember(int start, int limit, Map<String, Object> condition) {
		String chatGroupId = Wire.str(condition.get("chatGroupId"));
		boolean admins = condition.get("isAdmin") != null;
		List<ASObject> l = members(chatGroupId);
		l.removeIf(m -> admins && !"1".equals(m.get("isAdmin")));
		return Wire.page(Wire.copies(l), start, limit);
	}

	/**
	 * Adds a member: one may add oneself to a group anyone may join (permissions "0"); an admin adds
	 * anyone. Refused when the group's grade is full. Answers the member.
	 */
	public ASObject addSingleChatGroupMember(ASObject chatGroup, String hostId, ASObject member) {
		String agentId = Wire.str(member.get("friendAgentId"));
		String caller = State.callerAgentId();
		synchronized (State.LOCK) {
			ASObject g = State.get("ChatGroup", Wire.str(chatGroup.get("id")));
			if (g == null || State.agent(agentId) == null) {
				throw new MessageException("no such group or user");
			}
			ASObject old = member((String) g.get("id"), agentId);
			if (old != null) {
				return Wire.copy(old);
			}
			if (!(agentId.equals(caller) && "0".equals(g.get("permissions"))) && !isAdmin((String) g.get("id"), caller)) {
				throw new MessageException("joining " + g.get("chatGroupName") + " needs an admin");
			}
			int max = MainChatGroupManager.countNumber(g.get("groupGrade"));
			if (max > 0 && members((String) g.get("id")).size() >= max) {
				throw new MessageException("此群已满");
			}
			member.put("isAdmin", "0");
			addMember(g, member);
		}
		return Wire.copy(member);
	}

	/** Dissolves a group (its creator only): the other members are told (acceptDelChatGroup). */
	public ASObject delChatGroup(ASObject chatGroup) {
		synchronized (State.LOCK) {
			ASObject g = State.get("ChatGroup", Wire.str(chatGroup.get("id")));
			if (g == null || !g.get("creatorId").equals(State.callerAgentId())) {
				return null;
			}
			State.remove("ChatGroup", (String) g.get("id"));
			for (ASObject m : members((String) g.get("id"))) {
				State.remove("ChatGroupMember", (String) m.get("id"));
				if (!m.get("friendAgentId").equals(g.get("creatorId"))) {
					Push.call((String) m.get("friendAgentId"), "acceptDelChatGroup", Wire.map("chatGroupId", g.get("id")),
							m.get("publishPointId"), m.get("friendAgentId"));
				}
			}
			return Wire.copy(g);
		}
	}

	/**
	 * Takes a member (by id, or by group and agent) out of a group: a member leaves (the others are
	 * told, acceptExitChatGroup) or an admin removes one (the members and the removed one are told,
	 * acceptKickChatGroup). The creator cannot leave. Answers the removed member, or null.
	 */
	public ASObject delChatGroupMember(ASObject member) {
		String caller = State.callerAgentId();
		synchronized (State.LOCK) {
			ASObject m = State.get("ChatGroupMember", Wire.str(member.get("id")));
			if (m == null) {
				m = member(Wire.str(member.get("chatGruopId")), Wire.str(member.get("friendAgentId")));
			}
			ASObject g = m == null ? null : State.get("ChatGroup", (String) m.get("chatGruopId"));
			String chatGroupId = g == null ? null : (String) g.get("id");
			boolean kick = m != null && !m.get("friendAgentId").equals(caller);
			if (g == null || m.get("friendAgentId").equals(g.get("creatorId")) || kick && !isAdmin(chatGroupId, caller)) {
				return null;
			}
			State.remove("ChatGroupMember", (String) m.get("id"));
			List<ASObject> told = members(chatGroupId);
			if (kick) {
				told.add(m);
			}
			for (ASObject o : told) {
				if (kick) {
					Push.call((String) o.get("friendAgentId"), "acceptKickChatGroup",
							Wire.map("chatGroupId", chatGroupId, "kickClientId", m.get("friendAgentId")), o.get("publishPointId"), o.get("friendAgentId"));
				} else {
					Push.call((String) o.get("friendAgentId"), "acceptExitChatGroup",
							Wire.map("chatGroupId", chatGroupId, "userId", m.get("friendAgentId"), "userName", m.get("friendAgentName")),
							m.get("friendAgentId"), o.get("friendAgentId"));
				}
			}
			return Wire.copy(m);
		}
	}

	/** Takes an agent out of a group it was told is dissolved or left (no answer read). */
	public boolean delAgentChatGroup(ASObject agentChatGroup) {
		ASObject m = member(Wire.str(agentChatGroup.get("chatGroupId")), Wire.str(agentChatGroup.get("agentId")));
		return m != null && State.remove("ChatGroupMember", (String) m.get("id")) != null;
	}
}
