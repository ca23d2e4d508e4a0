/*
 * Covers handing a web visitor over between agents. In the first test, an admin with a colleague
 * signs in and a visitor is announced online through the IM client. The visitor is then
 * transferred from the message list's long-press menu, through the agent picker, to the
 * confirmation screen. The test checks the new service agent locally and on the server, and checks
 * that a second transfer of the same visitor fails with a toast. The second test plays the
 * receiving side by injecting a transfer notice and checks that the customer appears as served by
 * the current agent.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Customer;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.db.bean.WMAgent;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.service.ImClient;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.quanoria.uv.amf.ClassObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(DeviceRunner.class)
public class ZhuangjieActivityTest extends ConsoleTestBase {

	/** A visitor is handed over to a colleague picked in the tree; a second hand-over of him is refused. */
	@Test
	public void transfersAVisitorToAColleague() {
		String admin = newUserName();
		register(admin, "abc12345");
		String colleague = addColleague(admin, "小李");
		MainActivity main = signIn(admin);
		ImClient im = imClient();
		String pp = SysConfig.curAgent.getPublishPointId();
		// visitSite returns the visitor's client id, which the later lookups and the second
		// transfer key on.
		String visitor = visitSite(pp, null, "http://shop.example/", "首页");
		// The visitor is announced to this agent's publish point so that a conversation row
		// appears in the message list.
		im.acceptWebMobileClientOnline(visitor, pp, SysConfig.curAgentId, "http://shop.example/", "首页", "本机", "127.0.0.1", "1", "", "0");
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "客户(本机)"), 5000);

		// Position 1 is the visitor's row, the only conversation in the list.
		longPressMenu(messages, 1, "转接");
		SelectAgentActivity select = started(SelectAgentActivity.class);
		// The colleague sits in the "未分组" group, which has to be opened before the colleague's
		// entry can be tapped.
		tapText(find(select, R.id.agentListLayout), "未分组");
		tapText(find(select, R.id.agentListLayout), "小李");
		ZhuangjieActivity transfer = started(ZhuangjieActivity.class);
		assertEquals("小李", ((TextView) find(transfer, R.id.agentName)).getText().toString());
		// The item is taken before agreeing so that the same object can be read afterwards, once
		// the transfer has changed its service agent.
		CustomerItem item = (CustomerItem) MessageManager.getChatClient(visitor).getMessageItem();
		find(transfer, R.id.agreebtn).performClick();
		startIntent(MainActivity.class);
		// The item's service agent id now has to resolve to the colleague in the contacts.
		WMAgent li = (WMAgent) ContactManager.findContact(item.getServiceAgentId());
		assertEquals("小李", li.getAgentName());
		// The server must hold the visitor as the colleague's customer.
		assertNotNull(remote(JavaRemoteUtils.getUserServer(), "customerService", "getCustomer", visitor, li.getAgentId()));

		// he is no longer this agent's to hand over
		ZhuangjieActivity again = Robolectric.buildActivity(ZhuangjieActivity.class,
				new Intent().putExtra("agent", li).putExtra("customerId", visitor)).setup().get();
		find(again, R.id.agreebtn).performClick();
		waitFor(() -> "转接失败".equals(toast()), 10000);
	}

	/** The receiving side: a customer a colleague hands over shows in the list as served by this agent. */
	@Test
	public void showsACustomerHandedOverToMe() {
		MainActivity main = newAgent();
		ImClient im = imClient();
		Map<String, Object> customer = new HashMap<>();
		// nanoTime keeps the customer id unique, so the chat-client lookup cannot find a customer
		// left over from another run.
		customer.put("id", "v" + System.nanoTime());
		customer.put("customerName", "王五");
		customer.put("sex", "0");
		Map<String, Object> notice = new HashMap<>();
		// The customer travels as a ClassObject that pairs the bean's class name with its field
		// map.
		notice.put("customer", new ClassObject(Customer.class.getName(), customer));
		// The arguments are the publish point, the handing side "colleague", the receiving agent
		// (the current one) and the notice.
		im.acceptZhuanjieMsg(SysConfig.curAgent.getPublishPointId(), "colleague", SysConfig.curAgentId, notice);
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "王五"), 5000);
		assertEquals(SysConfig.curAgentId, ((CustomerItem) MessageManager.getChatClient((String) customer.get("id")).getMessageItem()).getServiceAgentId());
	}
}
