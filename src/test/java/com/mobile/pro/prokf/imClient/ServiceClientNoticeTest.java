package com.mobile.pro.prokf.imClient;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RedPackage;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.bean.AcceptUserInfo;
import com.mobile.pro.prokf.bean.NotifiyMsg;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientNoticeTest extends ImTestBase {

	/** B6: a friend request, a group request and a red-packet notice sent to a user who is offline reach him when he logs in. */
	@Test
	public void noticesReachTheUserWhenHeLogsIn() {
		String a = newUserName();
		register(a, PWD);
		Agent b = newPeer();
		loginConnected(a);
		String myName = SysConfig.curAgent.getAgentName();
		ServiceClient client = ServiceClient.serviceClient;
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
		client.sendRedPackageNotifyMsg(red);
		settle(1000);

		SysConfig.keekConnect = false;
		MainActivity main = loginConnected(b.getUserName());
		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, myName + "请求添加您为好友") && listShows(messages, myName + " 申请加入群 读书会")
				&& listShows(messages, myName + "打赏了红包8.8元"), 15000);
	}
}
