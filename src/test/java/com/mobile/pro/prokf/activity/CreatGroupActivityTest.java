/*
 * Tests creating a chat group from the contacts tab. openCreate opens contacts, then the group
 * list, then its right icon, and picks position 1 in the newest popup's list to reach the create
 * screen. The first test checks the group kept in ContactManager.chatGroupList, its "name(number)"
 * row, that a resumed group list redraws from that shared static list, and that the group is found
 * again after another login. The second test checks the refusals for an empty name, a stopped IM
 * client and an unbound service. It expects the shared list to stay empty.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.MChatGroup;
import com.mobile.pro.prokf.mana.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class CreatGroupActivityTest extends PushTestBase {

	private static CreatGroupActivity openCreate(MainActivity main) {
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_group_chart).performClick();
		next(GroupActivity.class).findViewById(R.id.iv_right).performClick();
		// The menu is taken from Robolectric's latest popup window, so this must run right after
		// the icon click that opens it.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pupu);
		// The test relies on the menu order: position 1 is the create entry.
		menu.performItemClick(null, 1, 1);
		return next(CreatGroupActivity.class);
	}

	/** Contacts → my groups → create: the new group is kept with its number and listed, also after the next login. */
	@Test
	public void createdGroupIsListed() throws Exception {
		String a = newUserName();
		register(a, "abc12345");
		MainActivity main = login(a, "abc12345");
		imClient();
		CreatGroupActivity create = openCreate(main);
		((EditText) create.findViewById(R.id.group_name)).setText("周末羽毛球");
		((EditText) create.findViewById(R.id.group_note)).setText("每周六下午");
		create.findViewById(R.id.tv_right).performClick();
		waitFor(create::isFinishing, 10000);
		// Index 0 is the created group because the user was just registered and had no groups
		// before.
		MChatGroup group = ContactManager.chatGroupList.get(0);
		assertEquals("周末羽毛球", group.getChatGroupName());
		assertEquals(SysConfig.curAgentId, group.getCreatorId());
		assertEquals("1", group.getPermissions());

		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_group_chart).performClick();
		// The row label joins the group name and the group number in brackets, e.g. "周末羽毛球(" +
		// number + ")".
		assertNotNull(findText(next(GroupActivity.class).findViewById(R.id.lv_default), "周末羽毛球(" + group.getGroupNumber() + ")"));
		// back on the list after leaving that group and joining another, the list shows the new one
		ActivityController<GroupActivity> groups = Robolectric.buildActivity(GroupActivity.class).setup().pause();
		MChatGroup other = new MChatGroup();
		other.setChatGroupName("读书会");
		other.setGroupNumber("1002");
		// Replacing index 0 swaps the created group for "读书会" with number 1002, so the expected
		// label becomes "读书会(1002)".
		ContactManager.chatGroupList.set(0, other);
		groups.resume();
		settle(100);
		assertNotNull(findText(groups.get().findViewById(R.id.lv_default), "读书会(1002)"));
		// After logging in again, findMChatGroup must still find the created group by its id, even
		// though index 0 was overwritten above.
		login(a, "abc12345");
		assertEquals(group.getChatGroupId(), ContactManager.findMChatGroup(group.getChatGroupId()).getChatGroupId());
	}

	/** A group needs a name, and the message link must be up. */
	@Test
	public void groupNeedsANameAndTheLink() throws Exception {
		String a = newUserName();
		register(a, "abc12345");
		MainActivity main = login(a, "abc12345");
		imClient();
		CreatGroupActivity create = openCreate(main);
		create.findViewById(R.id.tv_right).performClick();
		settle(200);
		assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
		// With the IM client stopped, a named group is refused with the offline toast instead of
		// being created.
		imClient().stop();
		((EditText) create.findViewById(R.id.group_name)).setText("读书会");
		create.findViewById(R.id.tv_right).performClick();
		settle(200);
		assertEquals("您已离线，不能创建群", ShadowToast.getTextOfLatestToast());
		// the same with the message service unbound
		int shown = ShadowToast.shownToastCount();
		for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			// Calling onServiceDisconnected on every bound connection makes the screen see the
			// message service as gone while the app keeps running.
			connection.onServiceDisconnected(null);
		}
		create.findViewById(R.id.tv_right).performClick();
		settle(200);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertFalse(create.isFinishing());
		// None of the three refused clicks added a group to the shared static list.
		assertEquals(0, ContactManager.chatGroupList.size());
	}
}
