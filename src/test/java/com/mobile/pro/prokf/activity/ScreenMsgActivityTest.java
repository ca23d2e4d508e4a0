/*
 * A test of screening one visitor. A new agent gets a visitor online through an IM notice, opens
 * the chat, and sends a message. A screened-message notice from the server then turns that message
 * into a send error. A long press with "屏蔽" removes the conversation. The drawer's screened list
 * shows the visitor with its IP address, and swiping "解除" lifts the screening.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.service.ImClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.HashMap;
import java.util.Map;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

@RunWith(DeviceRunner.class)
public class ScreenMsgActivityTest extends ConsoleTestBase {

	/**
	 * A message the server reports as screened shows as not sent; a visitor screened from the
	 * conversation list is listed in the drawer's screen and the screening is lifted there.
	 */
	@Test
	public void screensAndReleasesAVisitor() {
		MainActivity main = newAgent();
		ImClient im = imClient();
		String agentId = SysConfig.curAgentId;
		String pp = SysConfig.curAgent.getPublishPointId();
		String visitor = visitSite(pp, null, "http://shop.example/", "首页");
		// The online notice puts the visitor in the conversation list as "客户(本机)".
		im.acceptWebMobileClientOnline(visitor, pp, agentId, "http://shop.example/", "首页", "本机", "127.0.0.1", "1", "", "0");
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "客户(本机)"), 5000);

		tapRow(messages, 1);
		ChatActivity chat = started(ChatActivity.class);
		((EditText) find(chat, R.id.et_input)).setText("在吗");
		find(chat, R.id.tv_send_msg).performClick();
		// Record 0 of the visitor's chat client is the message just sent.
		ChatRecord sent = MessageManager.getChatClient(visitor).getChatOldRecord().get(0);
		// The test waits until the message is delivered, so the error checked next can come only
		// from the screen notice.
		waitFor(() -> !sent.isSending() && !sent.isSendErr(), 10000);
		Map<String, Object> notice = new HashMap<>();
		notice.put("senderId", visitor);
		notice.put("msgId", sent.getId());
		// The notice names the visitor as sender and the sent record's id.
		im.acceptScreenMsg(notice, pp, agentId);
		waitFor(sent::isSendErr, 5000);
		chat.finish();

		longPressMenu(messages, 1, "屏蔽");
		waitFor(() -> "已屏蔽该会话的消息".equals(toast()) && !listShows(messages, "客户(本机)"), 10000);

		ScreenMsgActivity screen = openFromDrawer(main, ScreenMsgActivity.class);
		PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) find(screen, R.id.screenmsglistview);
		// The screened list shows the visitor's name followed by its IP address in brackets.
		waitFor(() -> listShows(list, "客户(本机)(127.0.0.1)"), 10000);
		swipeMenu(list, 0, "解除");
		waitFor(() -> !listShows(list, "客户(本机)"), 10000);
		// After release, neither the name nor the IP address is left anywhere in the list.
		assertFalse(listShows(list, "127.0.0.1"));
	}
}
