/*
 * Tests for joining a chat group found by its number. groupPageForB has a create a group with a
 * given permission code, then drives b through contacts, the group list, the popup's first entry,
 * the number search, and the result row to the group's page. With the codes used here, "0" admits
 * b at once, "1" sends a request to the admins, and "2" refuses at once. A separate test checks
 * that an unknown number finds nothing. The pushed list holds the push messages the tests inspect.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.ChatGroup;
import com.garrotix.biz.service.bean.ChatGroupMember;
import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.mana.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(DeviceRunner.class)
public class SearchGroupResultActivityTest extends PushTestBase {

	/**
	 * These are set by groupPageForB; aId is the creator's agent id, which the verification test
	 * expects as the request's recipient.
	 */
	private String a, b, aId;

	/** a makes a group; b logs in and opens the group's page the way a search leads to it. */
	private GroupInfoActivity groupPageForB(String permissions) throws Exception {
		a = newUserName();
		b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(a, "abc12345");
		aId = SysConfig.curAgentId;
		ChatGroup group = createGroup("摄影" + a.substring(1, 6), permissions);
		MainActivity main = login(b, "abc12345");
		imClient();
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_group_chart).performClick();
		next(GroupActivity.class).findViewById(R.id.iv_right).performClick();
		// The popup's list entry at position 0 opens AddFriendOrGroup.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pupu);
		menu.performItemClick(null, 0, 0);
		AddFriendOrGroup find = next(AddFriendOrGroup.class);
		((EditText) find.findViewById(R.id.group_num)).setText(group.getGroupNumber());
		find.findViewById(R.id.btn_find_group).performClick();
		ListView lv = next(SearchGroupResultActivity.class).findViewById(R.id.lv_results);
		waitFor(() -> findText(lv, group.getChatGroupName()) != null, 10000);
		assertNotNull(findText(lv, "\ue646 1"));
		clickRow(lv, 1);
		GroupInfoActivity info = next(GroupInfoActivity.class);
		// The page fills in asynchronously, so the test waits for both the apply button and the
		// group name before reading the number.
		waitFor(() -> info.findViewById(R.id.btn_apply).getVisibility() == View.VISIBLE
				&& ((TextView) info.findViewById(R.id.tv_group_name)).getText().length() > 0, 10000);
		assertEquals(group.getGroupNumber(), ((TextView) info.findViewById(R.id.tv_group_num)).getText().toString());
		return info;
	}

	/** Contacts → my groups → find group by number → its page → join: a group anyone may join takes b at once. */
	@Test
	public void openGroupTakesTheUserAtOnce() throws Exception {
		GroupInfoActivity info = groupPageForB("0");
		// The group id from the page's intent is used to look up membership in ContactManager.
		String groupId = info.getIntent().getStringExtra("chatGroupId");
		info.findViewById(R.id.btn_apply).performClick();
		ApplyGroupActivity apply = next(ApplyGroupActivity.class);
		apply.findViewById(R.id.tv_right).performClick();
		waitFor(apply::isFinishing, 10000);
		assertNotNull(ContactManager.findMChatGroup(groupId));
		// The group must still be present after a new login, so the membership does not rest only
		// on the cache from the join.
		login(b, "abc12345");
		assertNotNull(ContactManager.findMChatGroup(groupId));
	}

	/** A group that asks for verification gets a request to its admins instead; b may not add himself. */
	@Test
	public void verifiedGroupSendsTheRequestToItsAdmins() throws Exception {
		GroupInfoActivity info = groupPageForB("1");
		String groupId = info.getIntent().getStringExtra("chatGroupId");
		info.findViewById(R.id.btn_apply).performClick();
		ApplyGroupActivity apply = next(ApplyGroupActivity.class);
		((EditText) apply.findViewById(R.id.requestMsg)).setText("想加入");
		apply.findViewById(R.id.tv_right).performClick();
		// With verification, applying finishes the screen at once and does not add b to the group.
		assertTrue(apply.isFinishing());
		settle(200);
		assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
		// The first push goes to a, the creator, as a group notice.
		assertEquals(aId, ((List<?>) pushed.get(0).get("acceptor")).get(0));
		assertEquals("chatgroup_notity_msg", pushed.get(0).get("msgType"));
		assertNull(ContactManager.findMChatGroup(groupId));
		// A direct join attempt must not return a ChatGroupMember, so b cannot add himself to a
		// group that requires verification.
		assertFalse(join(groupId) instanceof ChatGroupMember);
	}

	/** A group number nobody has finds nothing, and the page says so. */
	@Test
	public void unknownGroupFindsNothing() {
		String a = newUserName();
		register(a, "abc12345");
		login(a, "abc12345");
		AddFriendOrGroup find = Robolectric.buildActivity(AddFriendOrGroup.class).setup().get();
		((EditText) find.findViewById(R.id.group_num)).setText("999999999");
		find.findViewById(R.id.btn_find_group).performClick();
		SearchGroupResultActivity result = next(SearchGroupResultActivity.class);
		waitFor(() -> findText(result.getWindow().getDecorView(), "无搜索数据") != null, 10000);
	}

	/** A group nobody may join refuses at once. */
	@Test
	public void closedGroupRefuses() throws Exception {
		GroupInfoActivity info = groupPageForB("2");
		info.findViewById(R.id.btn_apply).performClick();
		ApplyGroupActivity apply = next(ApplyGroupActivity.class);
		apply.findViewById(R.id.tv_right).performClick();
		settle(200);
		assertEquals("此群禁止加入", ShadowToast.getTextOfLatestToast());
		// A closed group refuses without pushing anything to its admins.
		assertTrue(pushed.isEmpty());
	}
}
