/*
 * Drives friend search end to end on two fresh accounts. One user searches for the other by login
 * name from the contacts tab, opens the found profile and sends a request with a message. The test
 * then logs in as the other user, hands that user's client the push the request produced, and
 * checks that the new-friends list shows the request. A second test searches for a name never
 * registered and waits for the no-results text. The logged-in agent lives in SysConfig, so each
 * login changes whose ids and screens the following steps act on.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.List;

@RunWith(DeviceRunner.class)
public class SearchResultActivityTest extends PushTestBase {

	/** Contacts → new friends → add: find a user by login name, open the profile, send a request; it reaches the user. */
	@Test
	public void foundUserGetsTheFriendRequest() throws Exception {
		String a = newUserName(), b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(b, "abc12345");
		// Read right after logging in as b, because the next login replaces curAgentId; it is
		// matched later against the push's acceptor.
		String bId = SysConfig.curAgentId;
		MainActivity main = login(a, "abc12345");
		imClient();
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_new_friend).performClick();
		next(NewFriendsActivity.class).findViewById(R.id.tv_right).performClick();
		AddFriendOrGroup add = next(AddFriendOrGroup.class);
		((EditText) add.findViewById(R.id.userName)).setText(b);
		add.findViewById(R.id.btn_find).performClick();
		SearchResultActivity result = next(SearchResultActivity.class);
		ListView lv = result.findViewById(R.id.lv_results);
		// Rows show only the part of the login name before '@', so a name like x@y is awaited as
		// x.
		waitFor(() -> findText(lv, b.substring(0, b.indexOf('@'))) != null, 10000);
		assertNull(findText(result.getWindow().getDecorView(), "无搜索数据"));
		clickRow(lv, 1);
		UserInfoActivity info = next(UserInfoActivity.class);
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString().contains(b), 10000);
		assertEquals(View.VISIBLE, info.findViewById(R.id.addfriendbtn).getVisibility());
		info.findViewById(R.id.addfriendbtn).performClick();
		ApplyFriendActivity apply = next(ApplyFriendActivity.class);
		((EditText) apply.findViewById(R.id.requestMsg)).setText("我是同学");
		apply.findViewById(R.id.tv_right).performClick();
		assertTrue(apply.isFinishing());
		// The request must have produced a push whose acceptor list begins with b's id.
		assertEquals(bId, ((List<?>) pushed.get(0).get("acceptor")).get(0));

		main = login(b, "abc12345");
		// b's screens learn of the request only once this recorded push is delivered to b's
		// client, so the delivery must come before the new-friends list opens.
		deliver(imClient(), pushed.get(0));
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_new_friend).performClick();
		View list = next(NewFriendsActivity.class).findViewById(R.id.lv_newfriends);
		assertNotNull(findText(list, a.substring(0, a.indexOf('@')) + "请求添加您为好友"));
		assertNotNull(findText(list, "我是同学"));
	}

	@Test
	public void unknownUserFindsNobody() {
		String a = newUserName();
		register(a, "abc12345");
		login(a, "abc12345");
		// Built directly rather than reached through the contacts tab, since only the search and
		// its empty result matter here.
		AddFriendOrGroup add = Robolectric.buildActivity(AddFriendOrGroup.class).setup().get();
		((EditText) add.findViewById(R.id.userName)).setText(newUserName());
		add.findViewById(R.id.btn_find).performClick();
		SearchResultActivity result = next(SearchResultActivity.class);
		waitFor(() -> findText(result.getWindow().getDecorView(), "无搜索数据") != null, 10000);
	}
}
