/*
 * Exercises the group info page in three cases. In the first, a creator removes a member and then
 * dissolves the group while another member is logged in. In the second, a community group refuses
 * to be dissolved. In the third, a plain member leaves before the creator dissolves the group.
 * Groups are set up by registering users, logging in as each in turn and calling createGroup and
 * join. Each login replaces SysConfig's current agent id and token, so those values must be read
 * straight after the login they belong to. groupPage opens the page with the group id extra and
 * blocks until the member label shows the expected count; mainChatGroup reads the group's server
 * record, which is null once the group is dissolved.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.garrotix.biz.service.bean.MainChatGroup;
import com.garrotix.rpc.JavaRemoteCallClient;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.ChatGroupMsg;
import com.mobile.pro.prokf.mana.ContactManager;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

@RunWith(DeviceRunner.class)
public class GroupInfoActivityTest extends PushTestBase {

	/** The group's page as the chat screen's title opens it, loaded. */
	private static GroupInfoActivity groupPage(String chatGroupId, String members) {
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
				new Intent().putExtra("chatGroupId", chatGroupId)).setup().get();
		// The page loads asynchronously, so the label is polled against a text built from members;
		// passing "3" waits for "群成(3人)", and any other count fails after ten seconds.
		waitFor(() -> ("群成(" + members + "人)").equals(((TextView) info.findViewById(R.id.groupMemberlabel)).getText().toString()), 10000);
		return info;
	}

	/**
	 * Returns the main server's map for the group; callers either take its "mainChatGroup" entry
	 * or test the whole result for null.
	 */
	private static Map<?, ?> mainChatGroup(String chatGroupId) {
		return (Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "mainChatGroupManager", "getMainChatGroup", chatGroupId);
	}

	/** Group page → members: the creator removes a member; when the group is dissolved the remaining member is told. */
	@Test
	public void creatorRemovesAMemberAndDissolvesTheGroup() throws Exception {
		String a = newUserName(), b = newUserName(), c = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		register(c, "abc12345");
		login(a, "abc12345");
		// substring(1, 6) takes five characters of the generated user name so that the group name
		// differs from run to run; it needs a name of at least six characters.
		ChatGroup group = createGroup("合唱团" + a.substring(1, 6), "0");
		login(b, "abc12345");
		// b's id is captured right after b's login, because the next login overwrites curAgentId.
		String bId = SysConfig.curAgentId;
		join(group.getId());
		login(c, "abc12345");
		String cId = SysConfig.curAgentId;
		join(group.getId());

		login(a, "abc12345");
		imClient();
		GroupInfoActivity info = groupPage(group.getId(), "3");
		info.findViewById(R.id.memberlayout).performClick();
		ChatGroupMemeberListActivity members = next(ChatGroupMemeberListActivity.class);
		PullToRefreshSwipeMenuListView lv = members.findViewById(R.id.memeberlistview);
		String bName = b.substring(0, b.indexOf('@'));
		waitFor(() -> findText(lv, bName) != null, 10000);
		// Opens the swipe menu of the row at position 1, the row expected to hold b, and the
		// delete action is then found by its text.
		lv.openMenu(1);
		// Gives the swipe menu time to open before its text is searched.
		settle(200);
		clickText(lv, "删除");
		confirm(members, "commAlertDialog");
		waitFor(() -> findText(lv, bName) == null, 10000);
		// The most recent push recorded must have b as its first acceptor, showing that the
		// removed member is told.
		assertEquals(bId, ((List<?>) pushed.get(pushed.size() - 1).get("acceptor")).get(0));
		// The server's member count drops from three to two.
		assertEquals(2, ((MainChatGroup) mainChatGroup(group.getId()).get("mainChatGroup")).getMemberCount());

		// a's token is saved now, because logging in as c replaces SysConfig.sysToken and the
		// dissolve call below must be made as a.
		String aToken = SysConfig.sysToken;

		login(c, "abc12345");
		assertNotNull(ContactManager.findMChatGroup(group.getId()));
		// a dissolves the group from a's phone while c is online; the push server tells c
		ChatGroup dissolve = new ChatGroup();
		dissolve.setId(group.getId());
		// A separate remote client carries a's token; the port is the part of HOST after its last
		// colon, so a HOST ending in ":8080" gives 8080.
		JavaRemoteCallClient aPhone = new JavaRemoteCallClient("http://127.0.0.1", Integer.parseInt(HOST.substring(HOST.lastIndexOf(':') + 1)), "", aToken);
		assertNotNull(remote(aPhone, "chatGroupManager", "delChatGroup", dissolve));
		assertNull(mainChatGroup(group.getId()));
		Map<String, Object> dissolved = new HashMap<>();
		dissolved.put("chatGroupId", group.getId());
		// The push to c is delivered by calling acceptDelChatGroup directly, with a map holding
		// only chatGroupId plus c's publish point id and agent id.
		imClient().acceptDelChatGroup(dissolved, SysConfig.curAgent.getPublishPointId(), cId);
		// Lets the handler finish before the local group list is checked.
		settle(500);
		assertNull(ContactManager.findMChatGroup(group.getId()));
		boolean told = false;
		// c counts as told when any chat client holds a ChatGroupMsg of type 4 for this group;
		// told is OR-ed across all clients, so one match is enough.
		for (ChatClient client : MessageManager.getClientList()) {
			told |= client.getMessageItem() instanceof ChatGroupMsg && ((ChatGroupMsg) client.getMessageItem()).getType() == 4
					&& group.getId().equals(((ChatGroupMsg) client.getMessageItem()).getChatGroupId());
		}
		assertTrue(told);
	}

	/** A community's group chat is a community group: its page names the grade, and its creator may not dissolve it. */
	@Test
	public void communityGroupIsNotDissolved() {
		CmsTestBase.loginInNewCommunity();
		// loginInNewCommunity leaves the community's group as the first entry of
		// ContactManager.chatGroupList, and with one member the label is expected to read 1.
		GroupInfoActivity info = groupPage(ContactManager.chatGroupList.get(0).getChatGroupId(), "1");
		// The group type label loads separately from the member count, so it is awaited on its
		// own.
		waitFor(() -> "社区群(上限2000人)".equals(((TextView) info.findViewById(R.id.tv_group_type)).getText().toString()), 10000);
		info.findViewById(R.id.btn_delete).performClick();
		settle(200);
		// For a community group the button only shows this toast; no dialog is confirmed.
		assertEquals("社区群不能解散", ShadowToast.getTextOfLatestToast());
	}

	/** A member leaves the group from its page (only admins may remove others); then its creator dissolves it. */
	@Test
	public void memberLeavesTheGroup() throws Exception {
		String a = newUserName(), b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(a, "abc12345");
		String aId = SysConfig.curAgentId;
		ChatGroup group = createGroup("读书会" + a.substring(1, 6), "0");
		login(b, "abc12345");
		join(group.getId());
		login(b, "abc12345");
		imClient();
		ChatGroupMember creator = new ChatGroupMember();
		creator.setChatGruopId(group.getId());
		creator.setFriendAgentId(aId);
		// A plain member's attempt to remove the creator returns null, and the later count of one
		// member shows that the creator stayed.
		assertNull(remote(JavaRemoteUtils.getUserServer(), "chatGroupManager", "delChatGroupMember", creator));

		GroupInfoActivity info = groupPage(group.getId(), "2");
		info.findViewById(R.id.btn_delete).performClick();
		confirm(info, "commAlertDialog");
		// The page finishes itself once leaving succeeds, so waiting for isFinishing marks the end
		// of the request.
		waitFor(info::isFinishing, 10000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已退出群"));
		assertNull(ContactManager.findMChatGroup(group.getId()));
		// The first push recorded in this test is addressed to a, the creator.
		assertEquals(aId, ((List<?>) pushed.get(0).get("acceptor")).get(0));
		assertEquals(1, ((List<?>) ((Map<?, ?>) remote(JavaRemoteUtils.getUserServer(), "chatGroupManager", "getChatGroupInfo",
				group.getId())).get("chatGroupMemberList")).size());

		login(a, "abc12345");
		imClient();
		// With b gone, the page now waits for a count of one.
		info = groupPage(group.getId(), "1");
		// For the creator the same button reads "解散群" (dissolve group) instead of a leave label.
		assertEquals("解散群", ((TextView) info.findViewById(R.id.btn_delete)).getText().toString());
		info.findViewById(R.id.btn_delete).performClick();
		confirm(info, "commAlertDialog");
		waitFor(info::isFinishing, 10000);
		assertEquals("群 " + group.getChatGroupName() + " 已解散", ShadowToast.getTextOfLatestToast());
		assertNull(ContactManager.findMChatGroup(group.getId()));
		assertNull(mainChatGroup(group.getId()));
	}
}
