// Stand-in for the app's servers: the remoting destination "mobileMseesageManager".
package stub.server.beans;

import flex.messaging.MessageException;
import flex.messaging.io.amf.ASObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.Push;
import stub.server.State;
import stub.server.Wire;

/**
 * Messages are kept as ChatMsg records (one per accepter; "_msgId", "_chatGroupId" for groups) and
 * pushed to the accepters through Push (client methods msgAccept / acceptChatGroupMsg).
 */
public class MobileMseesageManager {

	/**
	 * One-to-one message: message is the app's map (msgId, sender, msg, mediaType, msgType,
	 * acceptor[], ...), acceptors the list of {clientId, searchType, publishPointId, hostId,
	 * acceptorName}. Answers the msgId.
	 */
	public String rtmpSendMsg(Map<String, Object> message, List<Map<String, Object>> acceptors) {
		String senderId = Wire.str(message.get("sender"));
		if (State.agent(senderId) == null) {
			throw new MessageException("unknown sender " + senderId);
		}
		List<String> acceptorIds = Wire.strings(message.get("acceptor"));
		if (acceptorIds.isEmpty() && acceptors != null) {
			for (Map<String, Object> a : acceptors) {
				acceptorIds.add(Wire.str(a.get("clientId")));
			}
		}
		Map<String, Object> out = new HashMap<>(message);
		out.put("acceptor", acceptorIds);
		out.put("mediaType", Wire.num(message.get("mediaType")));
		out.put("noteMsgType", Wire.num(message.get("noteMsgType")));
		if (out.get("sendTime") == null) {
			out.put("sendTime", new Date());
		}
		String msgId = Wire.str(message.get("msgId"));
		for (String accepterId : acceptorIds) {
			if (ScreenMsgManager.screened(accepterId, senderId)) {
				// acceptScreenMsg(map, publishId, uid): the message was not delivered
				Push.call(senderId, "acceptScreenMsg", Wire.map("senderId", accepterId, "msgId", msgId),
						message.get("senderPublishPointId"), senderId);
				continue;
			}
			if ("chatMessage".equals(message.get("msgType"))) {
				ASObject m = chatMsg(out, accepterId);
				m.put("_msgId", msgId);
				// history is kept as plain text (the app sends it URL-encoded, see CoderUtils)
				m.put("msg", CustomerService.plain(Wire.str(m.get("msg"))));
				ASObject visit = CustomerService.lastVisit(accepterId);
				m.put("_visitInfoId", visit == null ? null : visit.get("id"));
				State.put("ChatMsg", m);
			}
			// msgAccept(syn, id = accepter, uid = sender, message)
			Push.call(accepterId, "msgAccept", "0", accepterId, senderId, out);
		}
		return msgId;
	}

	/**
	 * Group message, pushed to every other member. sendId is the group's site id, name the group
	 * name. Answers the msgId.
	 */
	public String sendChatGroupMsg(String sendId, String chatGroupId, String msgId, String senderPublishPointId,
			String creatorId, String creatorName, int mediaType, String message, String name) {
		ASObject group = State.get("ChatGroup", chatGroupId);
		if (group == null) {
			throw new MessageException("no chat group " + chatGroupId);
		}
		List<ASObject> members = ChatGroupManager.members(chatGroupId);
		if (members.stream().noneMatch(m -> creatorId != null && creatorId.equals(m.get("friendAgentId")))) {
			throw new MessageException(creatorId + " is not in chat group " + chatGroupId);
		}
		Map<String, Object> out = Wire.map("sender", creatorId, "senderName", creatorName, "mediaType", mediaType,
				"msg", message, "chatGroupId", chatGroupId, "msgId", msgId, "sendHostId", sendId,
				"senderPublishPointId", senderPublishPointId, "senderServerAddress", State.site.get("domainAddress"),
				"sendTime", new Date(), "chatGroupName", name != null ? name : group.get("chatGroupName"));
		ASObject m = chatMsg(out, chatGroupId);
		m.put("_msgId", msgId);
		m.put("_chatGroupId", chatGroupId);
		State.put("ChatMsg", m);
		for (ASObject member : members) {
			String accepterId = (String) member.get("friendAgentId");
			if (!accepterId.equals(creatorId)) {
				// acceptChatGroupMsg(map, publish point of the accepter, accepter, 1 = group message)
				Push.call(accepterId, "acceptChatGroupMsg", out, member.get("publishPointId"), accepterId, 1);
			}
		}
		return msgId;
	}

	/**
	 * Hands a customer agentId serves over to a colleague (an agent of the same publish point):
	 * false for an unknown customer, a customer served by another agent, or a target that is not a
	 * colleague. The colleague is told (ImClient.acceptZhuanjieMsg).
	 */
	public Boolean sendZhuanJieMsg(String agentId, String customerId, String toAgentId) {
		ASObject from = State.agent(agentId);
		ASObject to = State.agent(toAgentId);
		synchronized (State.LOCK) {
			ASObject customer = State.get("Customer", customerId);
			if (from == null || to == null || customer == null || agentId.equals(toAgentId)
					|| !agentId.equals(customer.get("agentId")) || !from.get("publishPointId").equals(to.get("publishPointId"))) {
				return false;
			}
			customer.put("agentId", toAgentId);
			// acceptZhuanjieMsg(publishId, uid, accepId, map{customer, ...})
			Push.call(toAgentId, "acceptZhuanjieMsg", to.get("publishPointId"), agentId, toAgentId,
					Wire.map("sender", agentId, "senderName", from.get("agentName"), "customer", Wire.copy(customer)));
		}
		return true;
	}

	/** Sets the agent's presence (0 online, 2 hidden, 3 busy, 4 do not disturb); colleagues are told. */
	public void updateAgentState(String agentId, int agentState) {
		ASObject agent = State.agent(agentId);
		if (agent == null) {
			throw new MessageException("unknown agent " + agentId);
		}
		agent.put("agentState", agentState);
		Object pp = agent.get("publishPointId");
		for (ASObject a : State.list("Agent", a -> pp.equals(a.get("publishPointId")) && !agentId.equals(a.get("id")))) {
			// acceptAgentState(publishId, accepterId, map{sender, agentState})
			Push.call((String) a.get("id"), "acceptAgentState", pp, a.get("id"), Wire.map("sender", agentId, "agentState", agentState));
		}
	}

	/**
	 * Logs this device out: the session token of the call is dropped (the saved login is no longer
	 * accepted) and the RTMP password issued to the agent no longer opens a connection.
	 */
	public String exitImByAndroid(String agentId, String deviceToken, String connectuuid) {
		String token = flex.messaging.FlexContext.getHttpRequest().getParameter("token");
		if (agentId != null && agentId.equals(State.agentOfToken(token))) {
			State.tokens.remove(token);
			State.rtmpLogins.remove(agentId);
		}
		return "1";
	}

	private static ASObject chatMsg(Map<String, Object> m, String acceptorId) {
		ASObject c = Wire.bean("ChatMsg");
		c.put("senderId", m.get("sender"));
		c.put("senderName", m.get("senderName"));
		c.put("senderType", m.get("senderType") == null ? "agent" : m.get("senderType"));
		c.put("senderHostId", m.get("sendHostId"));
		c.put("senderServerAddress", m.get("senderServerAddress"));
		c.put("senderPublishPointId", m.get("senderPublishPointId"));
		c.put("acceptorId", acceptorId);
		c.put("accepterType", 0);
		c.put("mediaType", m.get("mediaType"));
		c.put("msg", m.get("msg"));
		c.put("msgTime", m.get("sendTime"));
		return c;
	}
}
