package com.mobile.pro.prokf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.garrotix.biz.service.bean.ChatMsg;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.biz.service.bean.VisitInfo;
import com.garrotix.db.jdbc.Paging;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.ChatActivity;
import com.mobile.pro.prokf.activity.CustomerEditActivity;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImClientCustomerTest extends ConsoleTestBase {

	/** D1: a web visitor shows in the conversation list, the agent answers him and edits him as a customer. */
	@Test
	public void visitorIsListedAnsweredAndEdited() {
		MainActivity main = newAgent();
		ImClient im = imClient();
		String agentId = SysConfig.curAgentId;
		String pp = SysConfig.curAgent.getPublishPointId();

		// the visitor opens a page with the web-chat code; the server tells the agent by name, then passes on his message
		String visitor = visitSite(pp, null, "http://shop.example/item1", "商品一");
		im.acceptWebMobileClientOnline(visitor, pp, agentId, "http://shop.example/item1", "商品一", "本机", "127.0.0.1", "1", "", "0");
		im.acceptWebMobileChatMsg(visitor, pp, agentId, CoderUtils.toUNICODE("你好，在吗"));
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "客户(本机)") && listShows(messages, "你好，在吗"), 5000);

		int row = 0;
		while (!"customer".equals(MessageManager.getClientList().get(row).getMessageItemType())) {
			row++;
		}
		tapRow(messages, row + 1);
		ChatActivity chat = started(ChatActivity.class);
		((EditText) find(chat, R.id.et_input)).setText("您好，请问有什么可以帮您");
		find(chat, R.id.tv_send_msg).performClick();

		Map<String, Object> query = new HashMap<>();
		query.put("agentId", agentId);
		query.put("customerId", visitor);
		VisitInfo visit = (VisitInfo) ((Paging) remote(JavaRemoteUtils.getUserServer(), "customerService", "getVisitInfoList", 0, 10, query)).getRecords().get(0);
		List<?>[] msgs = new List<?>[1];
		waitFor(() -> !(msgs[0] = (List<?>) remote(JavaRemoteUtils.getUserServer(), "customerService", "getChatMsgByVisitInfoId", agentId, visit.getId())).isEmpty(), 10000);
		assertTrue(((ChatMsg) msgs[0].get(0)).getMsg().contains("您好，请问有什么可以帮您"));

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
