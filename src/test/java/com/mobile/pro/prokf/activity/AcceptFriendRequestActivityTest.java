/*
 * Walks a friend request from both sides: a sends it through the IM client, b opens it from the
 * new-friends list and accepts or refuses it, then a logs in again and reads the reply.
 * requestAndLoginAsB fills the fields a, b, aId and bId that the tests compare with later. The
 * first captured push carries the request to b and the second carries b's answer back to a. The
 * stored NewFriendMsg status stays 0 while pending and becomes 1 on acceptance or 2 on refusal.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.FMAgent;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class AcceptFriendRequestActivityTest extends PushTestBase {

	private String a, b, aId, bId;

	/** a asks b to be friends (as ApplyFriendActivity does); b logs in and gets the request. */
	private MainActivity requestAndLoginAsB() throws Exception {
		a = newUserName();
		b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(b, "abc12345");
		bId = SysConfig.curAgentId;
		// b's site id and publish point are read while b is logged in, because logging in as a
		// replaces SysConfig's current site and agent.
		String bHost = SysConfig.curAppSite.getAppSiteId(), bPp = SysConfig.curAgent.getPublishPointId();
		login(a, "abc12345");
		aId = SysConfig.curAgentId;
		imClient();
		// The message is sent as a, addressed to b's agent id, site and publish point.
		ServiceClient.serviceClient.sendAddFriendMsg(bId, 0, "加个好友", bHost, bPp);
		MainActivity main = login(b, "abc12345");
		deliver(imClient(), pushed.get(0));
		return main;
	}

	private AcceptFriendRequestActivity openRequest(MainActivity main) {
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_new_friend).performClick();
		clickRow(next(NewFriendsActivity.class).findViewById(R.id.lv_newfriends), 1);
		return next(AcceptFriendRequestActivity.class);
	}

	@Test
	public void acceptedRequestMakesFriendsOnBothSidesAndTheSenderReadsTheReply() throws Exception {
		AcceptFriendRequestActivity accept = openRequest(requestAndLoginAsB());
		assertEquals("加个好友", ((android.widget.TextView) accept.findViewById(R.id.requestMsg)).getText().toString());
		((EditText) accept.findViewById(R.id.noteName)).setText("老同学");
		((EditText) accept.findViewById(R.id.backmsg)).setText("好的");
		// an accept that cannot reach the server leaves the request pending, to be accepted again
		String address = SysConfig.curAppSite.getCurrentAddress();
		// Port 1 on localhost refuses the connection, so the first accept fails.
		SysConfig.curAppSite.setCurrentAddress("http://127.0.0.1:1/kf");
		accept.findViewById(R.id.agreebtn).performClick();
		// After the failed accept the request is still at status 0 and no friend has been stored.
		waitFor(() -> DataSupport.where("accepterId=? and senderId=?", bId, aId).find(NewFriendMsg.class).get(0).getStauts() == 0, 10000);
		assertNull(ContactManager.findFriendAgent(aId));
		// With the real address restored, the same screen can accept again.
		SysConfig.curAppSite.setCurrentAddress(address);
		accept.findViewById(R.id.agreebtn).performClick();
		waitFor(accept::isFinishing, 10000);
		// Gives the friend record time to be saved after the screen closes.
		settle(300);
		FMAgent friend = ContactManager.findFriendAgent(aId);
		assertEquals("老同学", friend.getNoteName());
		assertEquals(1, DataSupport.where("accepterId=? and senderId=?", bId, aId).find(NewFriendMsg.class).get(0).getStauts());

		MainActivity main = login(a, "abc12345");
		// a sees b as a friend right after logging in, before the reply push is delivered.
		assertEquals(b, ContactManager.findFriendAgent(bId).getUserName());
		deliver(imClient(), pushed.get(1));
		main.findViewById(R.id.message).performClick();
		ListView lv = (ListView) find(main, R.id.lv_message);
		waitFor(() -> MessageManager.getChatClient("newfriend_" + bId) != null, 5000);
		// The message row sits one past the chat client's index in MessageManager's client list.
		clickRow(lv, MessageManager.getClientList().indexOf(MessageManager.getChatClient("newfriend_" + bId)) + 1);
		AcceptFriendBackActivity back = next(AcceptFriendBackActivity.class);
		assertTrue(((android.widget.TextView) back.findViewById(R.id.info_text)).getText().toString().contains("已同意了你的好友请求"));
		assertEquals("好的", ((android.widget.TextView) back.findViewById(R.id.requestMsg)).getText().toString());
	}

	@Test
	public void refusedRequestMakesNoFriendsAndTellsTheSender() throws Exception {
		AcceptFriendRequestActivity accept = openRequest(requestAndLoginAsB());
		accept.findViewById(R.id.refusbtn).performClick();
		assertTrue(accept.isFinishing());
		assertEquals(2, DataSupport.where("accepterId=? and senderId=?", bId, aId).find(NewFriendMsg.class).get(0).getStauts());
		assertNull(ContactManager.findFriendAgent(aId));
		// Refusing still sends a non-empty message back to a.
		assertTrue(((String) pushed.get(1).get("msg")).length() > 0);

		login(a, "abc12345");
		assertNull(ContactManager.findFriendAgent(bId));
		deliver(imClient(), pushed.get(1));
		// The reply is held as the message item of the chat client keyed "newfriend_" plus b's id,
		// with type 2 for a refusal.
		NewFriendMsg reply = (NewFriendMsg) MessageManager.getChatClient("newfriend_" + bId).getMessageItem();
		assertEquals(2, reply.getType());
		AcceptFriendBackActivity back = org.robolectric.Robolectric.buildActivity(AcceptFriendBackActivity.class,
				new android.content.Intent().putExtra("newFriendMsg", reply)).setup().get();
		assertNotNull(findText(back.findViewById(R.id.info_text).getRootView(), "拒绝了你的好友请求"));
		// A refusal hides the button row on a's side.
		assertEquals(View.GONE, back.findViewById(R.id.buttonlayout).getVisibility());
	}
}
