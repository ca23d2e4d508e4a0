/*
 * Registers three users, creates a community on the main server with the first user as creator,
 * and assigns the second user to it. The third user stays outside. Logged in as the first user,
 * the test opens the neighbours list from the contacts tab. The list must hold exactly the second
 * user, shown by the part of the user name before '@', and tapping that row opens the profile.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Community;
import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class NeighborActivityTest extends PushTestBase {

	/** Contacts → neighbours: the other users of one's community (not oneself, not outsiders); a row opens the profile. */
	@Test
	public void neighboursAreTheOtherUsersOfTheCommunity() {
		String a = newUserName(), b = newUserName(), c = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		register(c, "abc12345");
		Community community = new Community();
		community.setCommunityName("小区" + a);
		community.setCreateAgentNo(a);
		// createCommunity answers a map whose "community" entry carries the new id.
		Map<?, ?> made = (Map<?, ?>) remote(JavaRemoteUtils.getMainServer(), "communityManager", "createCommunity", community);
		String communityId = ((Community) made.get("community")).getId();
		// Only b is placed in the community, so c must not appear among the neighbours.
		remote(JavaRemoteUtils.getMainServer(), "communityManager", "setUserCommunityEx", b, communityId);

		MainActivity main = login(a, "abc12345");
		// Logging in as the creator loads the community into SysConfig.communityId.
		assertEquals(communityId, SysConfig.communityId);
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.linju).performClick();
		NeighborActivity neighbours = next(NeighborActivity.class);
		ListView lv = neighbours.findViewById(R.id.lv_results);
		// Rows show the name only up to '@'. For example, "u1@x" would appear as "u1".
		String bName = b.substring(0, b.indexOf('@'));
		waitFor(() -> findText(lv, bName) != null, 10000);
		// Exactly one data row remains after headers and footers are subtracted, so the logged-in
		// user is not listed.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertNull(findText(lv, c.substring(0, c.indexOf('@'))));
		clickRow(lv, 1);
		UserInfoActivity info = next(UserInfoActivity.class);
		// The profile is accepted once its nickname text contains b's full user name.
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString().contains(b), 10000);
		settle(1000);
		// After settling for 1000 ms, btn_ on the profile must be visible.
		assertEquals(android.view.View.VISIBLE, info.findViewById(R.id.btn_).getVisibility());
	}
}
