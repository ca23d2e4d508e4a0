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
			if ("chatMessage".equals(message.get("msgType"))) {
				ASObject m = chatMsg(out, accepterId);
				m.put("_msgId", msgId);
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
