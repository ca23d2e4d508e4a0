/*
 * Covers the contacts tab. One test makes a friend before login and checks that the friends group
 * counts that friend and that tapping the friend opens the profile. The other checks that the
 * neighbour entry refuses a user with no community.
 */
package com.mobile.pro.prokf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.activity.MainActivity;
import com.mobile.pro.prokf.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class AddressBookFragmentTest extends PushTestBase {

	/** Contacts tab: the friends group holds the friend kept at login; tapping the friend opens the profile. */
	@Test
	public void friendInTheTreeOpensTheProfile() throws Exception {
		String a = newUserName(), b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		// The friendship is made before a logs in, so it is already there when the contact tree
		// loads.
		befriend(b, a, "abc12345");
		MainActivity main = login(a, "abc12345");
		main.findViewById(R.id.address_book).performClick();
		ExpandableListView list = (ExpandableListView) find(main, R.id.expandablelist);
		settle(200);
		// Group 1 is the friends group, and its header view reports one member.
		TextView count = list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.tv_group_count);
		assertEquals("1", count.getText().toString());
		list.expandGroup(1);
		list.setSelectedChild(1, 0, true);
		settle(300);
		clickText(list, "未分组");
		settle(300);
		String bName = b.substring(0, b.indexOf('@'));
		clickText(list, bName);
		UserInfoActivity info = next(UserInfoActivity.class);
		// The profile fills in asynchronously, so the nickname is polled for up to 10 s.
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString().contains(b), 10000);
		assertNotNull(findText(info.getWindow().getDecorView(), bName + "(" + b + ")"));
	}

	/** The neighbour entry asks to join a community first when the user has none. */
	@Test
	public void neighboursNeedACommunity() {
		String a = newUserName();
		register(a, "abc12345");
		MainActivity main = login(a, "abc12345");
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.linju).performClick();
		settle(200);
		assertEquals("请先加入社区", ShadowToast.getTextOfLatestToast());
		// The refusal must start no activity.
		assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
	}
}
