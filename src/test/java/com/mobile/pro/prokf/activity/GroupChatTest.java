/*
 * Drives a two-member group chat from end to end. The group is created on the main server by a
 * remote call, with the logged-in user as admin ("1") and a peer as a plain member ("0"). The peer
 * is then brought online as a device that records the messages it receives. The user opens the
 * group from the contacts tab and sends a line, and the peer's reply is injected through the
 * server's group-message call. The assertions check that the reply shows in the open chat with the
 * sender's name and is stored under the group id, not under the peer's id.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.db.MessageDB;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(DeviceRunner.class)
public class GroupChatTest extends ImTestBase {

	/** From the contacts' group list, a message to the group reaches the other member's phone, and his answer shows. */
	@Test
	public void groupMessagesGoBothWays() {
		String a = newUserName();
		register(a, PWD);
		Agent me = agentOf(a);
		Agent b = newPeer();
		List<ChatGroupMember> members = new ArrayList<>();
		members.add(member(me, "1"));
		members.add(member(b, "0"));
		ChatGroup group = new ChatGroup();
		group.setChatGroupName("周末爬山");
		group.setPermissions("0");
		group.setCreatorId(me.getId());
		group.setCreateTime(new Date());
		// createChatGroup answers a map with the created group under its "chatGroup" key; its id
		// is what the pushed message and the local history are matched against later.
		String groupId = ((ChatGroup) ((Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "chatGroupManager", "createChatGroup", group, members)).get("chatGroup")).getId();
		// The peer goes online before anything is sent, so its device is already present to
		// collect the push that the send below triggers.
		Device phone = online(b);

		MainActivity main = loginConnected(a);
		find(main, R.id.address_book).performClick();
		// The group entry appears only after the contacts tab has rendered, so the click waits up
		// to five seconds for it.
		waitFor(() -> find(main, R.id.ll_group_chart) != null, 5000);
		find(main, R.id.ll_group_chart).performClick();
		GroupActivity groups = started(GroupActivity.class);
		// Row index 1 is where the new group is expected in the list; the title check below
		// confirms that the right group opened.
		tapRow((ListView) groups.findViewById(R.id.lv_default), 1);
		ChatActivity chat = started(ChatActivity.class);
		assertEquals("周末爬山", chat.tv_title.getText().toString());
		((EditText) find(chat, R.id.et_input)).setText("周六早上八点集合");
		find(chat, R.id.tv_send_msg).performClick();
		waitFor(() -> phone.got("周六早上八点集合"), 10000);
		// Only the first message the peer received is inspected, so no other message may reach the
		// peer before this one.
		assertEquals(groupId, phone.received.get(0).get("chatGroupId"));

		// b's app answers in the group (mobileMseesageManager.sendChatGroupMsg)
		remote(JavaRemoteUtils.getMainServer(), "mobileMseesageManager", "sendChatGroupMsg", "1", groupId, UUID.randomUUID().toString(),
				b.getPublishPointId(), b.getId(), b.getAgentName(), 0, CoderUtils.toUNICODE("好的，不见不散"), "周末爬山");
		// it shows, and a received group message names its sender
		View row = CmsTestBase.waitForRow(chat, R.id.lv_message, "好的，不见不散");
		// The name view is read from the row holding the reply, so the sender label is checked on
		// that message itself.
		assertEquals(b.getAgentName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// kept in the group's history, not in the one-to-one chat with b
		assertTrue(MessageDB.newInstance().getChatRecordPage(groupId, 0, 10).stream().anyMatch(r -> r.getMessage().contains("好的，不见不散")));
		// An empty first page for the peer's id shows that the reply was not filed as a one-to-one
		// record.
		assertTrue(MessageDB.newInstance().getChatRecordPage(b.getId(), 0, 10).isEmpty());
	}

	/**
	 * Builds a member record from an agent; isAdmin is a string flag, "1" for the creator and "0"
	 * for the peer in the test above.
	 */
	private static ChatGroupMember member(Agent agent, String isAdmin) {
		ChatGroupMember m = new ChatGroupMember();
		m.setFriendAgentId(agent.getId());
		m.setFriendAgentName(agent.getAgentName());
		m.setPublishPointId(agent.getPublishPointId());
		m.setIsAdmin(isAdmin);
		m.setCreateTime(new Date());
		return m;
	}
}
