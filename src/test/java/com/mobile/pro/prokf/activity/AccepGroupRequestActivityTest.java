/*
 * Walks the request to join a group from both sides: b applies from the group's page, a opens the
 * request from the group notices and agrees or refuses, then b logs in again to receive the reply.
 * requestOpenedByAdmin fills the shared fields a, b, bId and group, and replyDeliveredToB reads
 * them, so it must run first. The first captured push carries the request to a and the second
 * carries the reply to b. The stored ChatGroupMsg status goes to 1 on agreement and 2 on refusal.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.ChatGroup;
import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.mana.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(DeviceRunner.class)
public class AccepGroupRequestActivityTest extends PushTestBase {

	private String a, b, bId;
	private ChatGroup group;

	/** b asks to join a's verified group from its page; a logs in, gets the request and opens it from the group notices. */
	private AccepGroupRequestActivity requestOpenedByAdmin() throws Exception {
		a = newUserName();
		b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(a, "abc12345");
		// Characters 1 to 5 of the new user name keep the group name distinct between runs.
		group = createGroup("登山" + a.substring(1, 6), "1");
		login(b, "abc12345");
		bId = SysConfig.curAgentId;
		// b's IM client is connected before the application is sent.
		imClient();
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
				new Intent().putExtra("chatGroupId", group.getId())).setup().get();
		// The apply button is tapped only once the group's name has loaded into the page.
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_group_name)).getText().length() > 0, 10000);
		info.findViewById(R.id.btn_apply).performClick();
		// The request text typed here is checked again on a's side, in the request screen.
		ApplyGroupActivity apply = next(ApplyGroupActivity.class);
		((EditText) apply.findViewById(R.id.requestMsg)).setText("我也爱登山");
		apply.findViewById(R.id.tv_right).performClick();

		MainActivity main = login(a, "abc12345");
		// a receives the captured push of b's application.
		deliver(imClient(), pushed.get(0));
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_group_chart).performClick();
		next(GroupActivity.class).findViewById(R.id.iv_right).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pupu);
		// The popup's third entry leads to the group notices.
		menu.performItemClick(null, 2, 2);
		ListView notices = next(ChatGroupMsgActivity.class).findViewById(R.id.lv_newfriends);
		assertNotNull(findText(notices, "申请加入群 " + group.getChatGroupName()));
		clickRow(notices, 1);
		AccepGroupRequestActivity request = next(AccepGroupRequestActivity.class);
		assertEquals("我也爱登山", ((TextView) request.findViewById(R.id.requestMsg)).getText().toString());
		return request;
	}

	private ChatGroupMsg replyDeliveredToB() throws Exception {
		login(b, "abc12345");
		deliver(imClient(), pushed.get(1));
		// Returns the last notice stored for b as accepter, which is the reply that was just
		// delivered.
		List<ChatGroupMsg> l = DataSupport.where("accepterId=?", bId).find(ChatGroupMsg.class);
		return l.get(l.size() - 1);
	}

	/** Group notices → request → agree: b becomes a member and reads that he was let in. */
	@Test
	public void agreedRequestAddsTheMember() throws Exception {
		AccepGroupRequestActivity request = requestOpenedByAdmin();
		settle(1500);
		request.findViewById(R.id.agreebtn).performClick();
		// Agreeing waits on the server before the screen closes, so the test polls; refusing
		// closes it at once.
		waitFor(request::isFinishing, 10000);
		// Agreeing stores status 1 on a's copy of b's request.
		assertEquals(1, DataSupport.where("senderId=? and chatGroupId=?", bId, group.getId()).find(ChatGroupMsg.class).get(0).getStauts());

		ChatGroupMsg reply = replyDeliveredToB();
		// b is a member once the group shows up in his contacts.
		waitFor(() -> ContactManager.findMChatGroup(group.getId()) != null, 10000);
		AcceptGroupBackActivity back = Robolectric.buildActivity(AcceptGroupBackActivity.class,
				new Intent().putExtra("chatGroupMsg", reply)).setup().get();
		waitFor(() -> ((TextView) back.findViewById(R.id.group_name)).getText().length() > 0, 10000);
		assertEquals(group.getChatGroupName(), ((TextView) back.findViewById(R.id.group_name)).getText().toString());
		assertTrue(((TextView) back.findViewById(R.id.info_text_buttom)).getText().toString().contains("管理员已通过您的加群申请"));
	}

	/** Refusing keeps b out and tells him so. */
	@Test
	public void refusedRequestKeepsTheUserOut() throws Exception {
		AccepGroupRequestActivity request = requestOpenedByAdmin();
		request.findViewById(R.id.refusbtn).performClick();
		assertTrue(request.isFinishing());
		// Refusing stores status 2, and below b gets no copy of the group.
		assertEquals(2, DataSupport.where("senderId=? and chatGroupId=?", bId, group.getId()).find(ChatGroupMsg.class).get(0).getStauts());

		ChatGroupMsg reply = replyDeliveredToB();
		assertNull(ContactManager.findMChatGroup(group.getId()));
		AcceptGroupBackActivity back = Robolectric.buildActivity(AcceptGroupBackActivity.class,
				new Intent().putExtra("chatGroupMsg", reply)).setup().get();
		assertTrue(((TextView) back.findViewById(R.id.info_text_buttom)).getText().toString().contains("管理员已拒绝您的加群申请"));
	}
}
