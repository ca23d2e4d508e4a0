/*
 * Agent-console customer tests built on a page visit that visitSite makes to the agent's publish
 * point. The first test follows one visitor through the customer list and its record screen,
 * opened both from the row and by id. It goes on to the visit list, a chat message sent from a
 * visit, that visit's chat history, the page views and the work-order web page. The record screen
 * opened from the row serves as the hub for every sub-screen. Server-side results are checked by
 * remote calls to the user server. The second test checks that a customer needs a name.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Customer;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.List;

@RunWith(DeviceRunner.class)
public class CustomerManagerActivityTest extends ConsoleTestBase {

	/** Customer list, record, visits, a message in a visit's chat history, page views and a work order for the customer. */
	@Test
	public void customerRecordVisitsAndChatHistory() {
		newAgent();
		imClient(); // the IM service is bound (chats go through it)
		// visitSite returns the visitor id, which is also the customer id looked up below.
		String visitor = visitSite(SysConfig.curAgent.getPublishPointId(), null, "http://shop.example/item1", "商品一");

		CustomerManagerActivity manager = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
		ListView customers = (ListView) find(manager, R.id.customerlistview);
		waitFor(() -> listShows(customers, "客户(本机)"), 10000);
		int row = 0;
		// The adapter also holds items that are not Customer objects, so rows are scanned until a
		// Customer with the visitor's id is found.
		while (!(customers.getAdapter().getItem(row) instanceof Customer) || !visitor.equals(((Customer) customers.getAdapter().getItem(row)).getId())) {
			row++;
		}
		tapRow(customers, row);
		CustomerEditActivity edit = started(CustomerEditActivity.class);
		assertTrue(((TextView) find(edit, R.id.customerName)).getText().toString().equals("客户(本机)"));
		// opened by id, the customer is loaded; one that the server does not give back shows as a failed load
		CustomerEditActivity byId = Robolectric.buildActivity(CustomerEditActivity.class, new Intent().putExtra("customerId", visitor)).setup().get();
		waitFor(() -> ((TextView) find(byId, R.id.customerName)).getText().toString().equals("客户(本机)"), 10000);
		// An id that the server does not know makes the record screen show the network-error
		// toast.
		Robolectric.buildActivity(CustomerEditActivity.class, new Intent().putExtra("customerId", "no-such-customer")).setup();
		waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// visits -> "send message" opens the chat with the customer
		find(edit, R.id.button_chatrecord).performClick();
		CustomerVisitInfoActivity visits = started(CustomerVisitInfoActivity.class);
		ListView visitList = (ListView) find(visits, R.id.customerVistInfolistview);
		waitFor(() -> listShows(visitList, "本机(127.0.0.1)"), 10000);
		find(visits, R.id.tv_right).performClick();
		ChatActivity chat = started(ChatActivity.class);
		((EditText) find(chat, R.id.et_input)).setText("欢迎再来");
		find(chat, R.id.tv_send_msg).performClick();
		// The server is asked for the messages of the visit at adapter position 1, the row tapped
		// next, so the history screen is opened only once the message is stored.
		waitFor(() -> !((List<?>) remote(JavaRemoteUtils.getUserServer(), "customerService", "getChatMsgByVisitInfoId",
				SysConfig.curAgentId, ((com.garrotix.biz.service.bean.VisitInfo) visitList.getAdapter().getItem(1)).getId())).isEmpty(), 10000);
		tapRow(visitList, 1);
		CustomerChatRecordActivity history = started(CustomerChatRecordActivity.class);
		waitFor(() -> listShows((ListView) find(history, R.id.customerChatRecordlistview), "欢迎再来"), 10000);

		// page views of this customer
		find(edit, R.id.button_visitrecord).performClick();
		SiteVisitActivity pages = started(SiteVisitActivity.class);
		waitFor(() -> listShows((ListView) find(pages, R.id.sitevisitlistview), "商品一"), 10000);

		// a work order for the customer on the workflow pages
		find(edit, R.id.button_worksheet).performClick();
		WorkSheetServiceActivity sheet = started(WorkSheetServiceActivity.class);
		String url = shadowOf((android.webkit.WebView) find(sheet, R.id.web_view)).getLastLoadedUrl();
		// The work-order page is the workflow site's createProcess.jsp with the customer id as its
		// first query parameter; page(url) fetches it to check that the id reaches the page
		// content.
		assertTrue(url.startsWith(SysConfig.workflowaddress + "/createProcess.jsp?customerId=" + visitor));
		assertTrue(page(url).contains(visitor));
	}

	/** Rule: a customer needs a name. */
	@Test
	public void customerNameIsRequired() {
		newAgent();
		String visitor = visitSite(SysConfig.curAgent.getPublishPointId(), null, "http://shop.example/", "首页");
		CustomerEditActivity edit = Robolectric.buildActivity(CustomerEditActivity.class,
				new android.content.Intent().putExtra("customerId", visitor)).setup().get();
		EditText name = (EditText) find(edit, R.id.customerName);
		// The loaded name must arrive before it is cleared; otherwise a later load could refill
		// the field and the rule would not be tested.
		waitFor(() -> name.getText().length() > 0, 10000);
		name.setText("");
		find(edit, R.id.tv_right).performClick();
		waitFor(() -> edit.getString(R.string.validator_customer).equals(toast()), 5000);
		assertFalse(edit.isFinishing());
	}
}
