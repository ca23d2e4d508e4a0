package com.mobile.pro.prokf.service;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.garrotix.biz.service.bean.Customer;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.CustomerEditActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(DeviceRunner.class)
public class ImClientCustomerTest extends ConsoleTestBase {

	/** A web visitor writes on the chat page and shows in the conversation list, the agent's answer shows on his page, the agent edits him as a customer. */
	@Test
	public void visitorIsListedAnsweredAndEdited() {
		MainActivity main = newAgent();
		String agentId = SysConfig.curAgentId;
		String pp = SysConfig.curAgent.getPublishPointId();

		// the visitor opens a page with the web-chat code, then writes on the agent's chat page (ChatCodeActivity's link)
		String visitor = visitSite(pp, null, "http://shop.example/item1", "商品一");
		String talk = "/talk.htm?xtid=" + agentId + "&visitorId=" + visitor;
		http("POST", talk, "msg=" + URLEncoder.encode("你好，在吗", StandardCharsets.UTF_8));
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "客户(本机)") && listShows(messages, "你好，在吗"), 10000);

		int row = 0;
		while (!"customer".equals(MessageManager.getClientList().get(row).getMessageItemType())) {
			row++;
		}
		tapRow(messages, row + 1);
		ChatActivity chat = started(ChatActivity.class);
		((EditText) find(chat, R.id.et_input)).setText("您好，请问有什么可以帮您");
		find(chat, R.id.tv_send_msg).performClick();

		// the reply shows on the visitor's chat page
		waitFor(() -> http("GET", talk, null).contains("您好，请问有什么可以帮您"), 10000);

		// the title opens the customer's record; the agent names him and saves
		find(chat, R.id.tv_right).performClick();
		CustomerEditActivity editor = started(CustomerEditActivity.class);
		((EditText) find(editor, R.id.customerName)).setText("张三");
		find(editor, R.id.tv_right).performClick();
		waitFor(editor::isFinishing, 10000);
		Customer saved = (Customer) remote(JavaRemoteUtils.getUserServer(), "customerService", "getCustomer", visitor, agentId);
		assertEquals("张三", saved.getCustomerName());
	}
}
