/*
 * Covers the message list. The first test has two peers send messages while the user is offline.
 * It then checks the unread counts, that reading a chat clears one count, that blocking one
 * conversation removes it and records it on the server, and that deleting the other leaves the
 * empty view. The second test delivers a red-packet notice through the server's send call and taps
 * its row. The row and unread helpers turn a client id into a list position: the adapter's
 * positions sit one past the index in MessageManager's client list.
 */
package com.mobile.pro.prokf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RedPackage;
import com.garrotix.biz.service.bean.ScreenMsg;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.InComeMoneyRecordActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.Util;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(DeviceRunner.class)
public class MessageFragmentTest extends ImTestBase {

	/** Messages kept while offline are listed with unread counts; reading clears them; a conversation is deleted and another blocked. */
	@Test
	public void conversationsAreListedReadDeletedAndBlocked() {
		String a = newUserName();
		register(a, PWD);
		Agent me = agentOf(a);
		Agent b = newPeer();
		Agent c = newPeer();
		// These are sent before a logs in, so they have to be delivered from what was kept while
		// offline.
		send(b, me, "第一条");
		send(b, me, "第二条");
		send(c, me, "来自C");

		MainActivity main = loginConnected(a);
		PullToRefreshSwipeMenuListView messages = (PullToRefreshSwipeMenuListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "第二条") && listShows(messages, "来自C"), 10000);
		// b sent two messages and c sent one, so their rows show "2" and "1".
		assertEquals("2", unread(messages, b.getId()));
		assertEquals("1", unread(messages, c.getId()));

		// row gives the index in the client list, and the adapter position is one more.
		tapRow(messages, row(b.getId()) + 1);
		ChatActivity chat = started(ChatActivity.class);
		ListView history = (ListView) find(chat, R.id.lv_message);
		assertTrue(listShows(history, "第一条") && listShows(history, "第二条"));
		chat.finish();
		assertNull(unread(messages, b.getId()));
		// Only c's single message is still unread after b's chat was read.
		assertEquals(1, MessageManager.getNewMsgCount());

		// long press, 屏蔽: the server keeps c's messages from me; the conversation goes
		longPressMenu(messages, row(c.getId()) + 1, main.getString(R.string.screenmsg));
		// row returning -1 means the conversation has left the client list.
		waitFor(() -> row(c.getId()) < 0 && !listShows(messages, "来自C"), 10000);
		assertEquals("已屏蔽该会话的消息", toast());
		// The server's screen list for this agent must name c first.
		List<?> screened = (List<?>) remote(JavaRemoteUtils.getUserServer(), "screenMsgManager", "getAgentScreenMsgList", SysConfig.curAgentId);
		assertEquals(c.getAgentName(), ((ScreenMsg) screened.get(0)).getName());

		// swipe, 删除
		swipeMenu(messages, row(b.getId()), "删除");
		assertFalse(listShows(messages, "第二条"));
		// With both conversations gone, the empty placeholder is shown.
		assertEquals(View.VISIBLE, find(main, R.id.ll_noDta).getVisibility());
	}

	/** A red-packet notice from another user (sent as ServiceClient.sendRedPackageNotifyMsg sends it) shows as its row in the list; tapping it opens the income records. */
	@Test
	public void redPacketNoticeShowsAsItsRow() {
		String a = newUserName();
		register(a, PWD);
		Agent me = agentOf(a);
		Agent b = newPeer();
		MainActivity main = loginConnected(a);
		RedPackage red = new RedPackage();
		red.setMoneyCount(6.6f);
		red.setSenderId(b.getId());
		red.setSenderName(b.getAgentName());
		red.setSenderAgentNo(b.getUserName());
		red.setAcceptRedPackageAgentId(me.getId());
		red.setAcceptRedPackageAgentName(me.getAgentName());
		red.setAcceptRedPackageAgentPublishPointId(me.getPublishPointId());

		Map<String, Object> m = new HashMap<>();
		m.put("msgId", UUID.randomUUID().toString());
		m.put("sender", b.getId());
		m.put("senderType", "agent");
		m.put("senderName", b.getAgentName());
		// The body is the RedPackage as JSON, escaped with CoderUtils.toUNICODE.
		// ServiceClientNoticeTest reverses the same encoding with unicode2String.
		m.put("msg", CoderUtils.toUNICODE(Util.getGson().toJson(red)));
		m.put("isSaveNote", "1");
		m.put("noteMsgType", 7);
		m.put("mediaType", 0);
		m.put("msgType", "redpackage_msg");
		m.put("sendTime", new Date());
		m.put("acceptor", new Object[]{me.getId()});
		m.put("acceptorName", me.getAgentName());
		m.put("senderPublishPointId", b.getPublishPointId());
		Map<String, Object> acceptor = new HashMap<>();
		acceptor.put("clientId", me.getId());
		acceptor.put("publishPointId", me.getPublishPointId());
		acceptor.put("acceptorName", me.getAgentName());
		// The notice goes to a single acceptor, described by client id, publish point and name.
		remote(JavaRemoteUtils.getUserServer(), "mobileMseesageManager", "rtmpSendMsg", m, List.of(acceptor));

		PullToRefreshSwipeMenuListView messages = (PullToRefreshSwipeMenuListView) find(main, R.id.lv_message);
		// The row text is the sender's user name, "打赏了红包", the amount and "元". An amount of 6.6f
		// gives "…打赏了红包6.6元".
		waitFor(() -> listShows(messages, b.getUserName() + "打赏了红包6.6元"), 10000);
		// Each entry whose item type is "redPackage_notity_msg" is tapped at its adapter position,
		// one past its list index. With no such entry, nothing is tapped.
		for (int i = 0; i < MessageManager.getClientList().size(); i++) {
			if ("redPackage_notity_msg".equals(MessageManager.getClientList().get(i).getMessageItemType())) {
				tapRow(messages, i + 1);
			}
		}
		startIntent(InComeMoneyRecordActivity.class);
	}

	/**
	 * This is a linear search by client id that returns -1 when the id is absent.
	 */
	private static int row(String clientId) {
		List<ChatClient> l = MessageManager.getClientList();
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).getClientId().equals(clientId)) {
				return i;
			}
		}
		return -1;
	}

	/** The unread count a conversation's row shows, or null when it shows none. */
	private static String unread(ListView list, String clientId) {
		// A fresh view is built with no convertView. An absent id gives -1, so position 0 is asked
		// for.
		View v = list.getAdapter().getView(row(clientId) + 1, null, list);
		TextView count = v.findViewById(R.id.tv_unread_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}
}
