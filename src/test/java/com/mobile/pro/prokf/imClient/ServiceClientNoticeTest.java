/*
 * Has the logged-in user a send three notices to peer b, whose device is online: a friend request,
 * a group join request and a red-packet notice. All go through the ServiceClient singleton and are
 * built as the sending screens build them. The test then waits until b's device holds at least
 * three messages and decodes the first one of each type with the notice helper.
 */
package com.mobile.pro.prokf.imClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RedPackage;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.db.bean.NewFriendMsg;
import com.mobile.pro.prokf.utils.CoderUtils;
import com.mobile.pro.prokf.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Date;
import java.util.Map;

@RunWith(DeviceRunner.class)
public class ServiceClientNoticeTest extends ImTestBase {

	/** A friend request, a group request and a red-packet notice, sent as the screens that send them do, reach the user's phone. */
	@Test
	public void noticesReachTheUsersPhone() {
		String a = newUserName();
		register(a, PWD);
		Agent b = newPeer();
		// b's device is brought online before anything is sent, so it can receive the notices
		// live.
		Device phone = online(b);
		loginConnected(a);
		String myName = SysConfig.curAgent.getAgentName();
		ServiceClient client = ServiceClient.serviceClient;
		// The send reports success as true.
		assertTrue(client.sendAddFriendMsg(b.getId(), 0, "我是你的同事", SysConfig.curAppSite.getAppSiteId(), b.getPublishPointId()));

		// as ApplyGroupActivity asks the group's admin
		AcceptUserInfo admin = new AcceptUserInfo();
		admin.setClientId(b.getId());
		admin.setPublishPointId(b.getPublishPointId());
		admin.setSearchType("0");
		ChatGroupMsg request = new ChatGroupMsg();
		request.setType(0);
		request.setChatGroupId("g1");
		request.setChatGroupName("读书会");
		request.setAccepterId(b.getId());
		request.setAccepterTime(new Date());
		request.setSenderId(SysConfig.curAgentId);
		request.setSenderName(myName);
		request.setRequestMsg("想加入");
		NotifiyMsg notice = new NotifiyMsg();
		notice.setIsSyn(1);
		notice.setMsgType("chatgroup_notity_msg");
		notice.setIsSaveNote("1");
		notice.setNoteMsgType(5);
		notice.setCreateTime(new Date());
		notice.setAcceptUserInfo(admin);
		// The notice body is the group request serialised to JSON.
		notice.setMsg(Util.getGson().toJson(request));
		assertTrue(client.sendNotifyMsg(notice));

		// as PayRedPackageActivity tells the receiver
		RedPackage red = new RedPackage();
		red.setMoneyCount(8.8f);
		red.setSenderId(SysConfig.curAgentId);
		red.setSenderName(myName);
		red.setSenderAgentNo(myName);
		red.setAcceptRedPackageAgentId(b.getId());
		red.setAcceptRedPackageAgentName(b.getAgentName());
		red.setAcceptRedPackageAgentPublishPointId(b.getPublishPointId());
		// This send returns nothing to check, so only its arrival on the device is tested.
		client.sendRedPackageNotifyMsg(red);
		waitFor(() -> phone.received.size() >= 3, 40000);
		assertEquals("我是你的同事", Util.getGson().fromJson(notice(phone, "addfriendmsg"), NewFriendMsg.class).getRequestMsg());
		assertEquals("读书会", Util.getGson().fromJson(notice(phone, "chatgroup_notity_msg"), ChatGroupMsg.class).getChatGroupName());
		// The amount is a float, compared within 0.001.
		assertEquals(8.8f, Util.getGson().fromJson(notice(phone, "redpackage_msg"), RedPackage.class).getMoneyCount(), 0.001f);
	}

	/** The body of the notice of the type the phone received, as the app decodes it. */
	private static String notice(Device phone, String msgType) {
		for (Map<String, Object> m : phone.received) {
			if (msgType.equals(m.get("msgType"))) {
				// The first message of the type wins. Its body is unicode-escaped, and
				// unicode2String turns it back into JSON.
				return CoderUtils.unicode2String((String) m.get("msg"));
			}
		}
		// A missing type fails the test with the type's name.
		throw new AssertionError("no " + msgType);
	}
}
