/*
 * Tests the profile screen for a friend and for a stranger. For a friend it sets a remark,
 * rejecting a blank one, then deletes the friend and checks that both sides lose the friendship. A
 * push is sent to the removed friend. For a stranger it shows the add button, a masked phone
 * number and no remark dialog. profile opens the screen by agentNo and waits until it has loaded.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.mana.ContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class UserInfoActivityTest extends PushTestBase {

	/**
	 * Loading is judged done when the nickname contains userName; the tests pass either a user
	 * name or an agent id as agentNo.
	 */
	private static UserInfoActivity profile(String agentNo, String userName) {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("agentNo", agentNo)).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString().contains(userName), 10000);
		return info;
	}

	/** A friend's profile (opened as the contacts tree opens it): set a remark, then delete the friend. */
	@Test
	public void friendGetsRemarkAndIsDeletedOnBothSides() throws Exception {
		String a = newUserName(), b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		befriend(b, a, "abc12345");
		login(a, "abc12345");
		String aId = SysConfig.curAgentId;
		imClient();
		// b is a's friend at this point, so the first friend entry gives b's agent id.
		String bId = ContactManager.friendList.get(0).getAgentId();
		UserInfoActivity info = profile(b, b);
		assertEquals(View.VISIBLE, info.findViewById(R.id.deletefriendbtn).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.addfriendbtn).getVisibility());

		info.findViewById(R.id.userremarklayout).performClick();
		settle(200);
		View dialog = ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("useRemarkDialog")).getView();
		((EditText) dialog.findViewById(R.id.words)).setText("  ");
		dialog.findViewById(R.id.button_submit).performClick();
		settle(200);
		assertEquals(info.getString(R.string.notnull), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.words)).setText("小B");
		dialog.findViewById(R.id.button_submit).performClick();
		assertEquals("小B", ((TextView) info.findViewById(R.id.tv_mark)).getText().toString());
		settle(1000);
		// Logging in again and reading the friend's note name checks that the remark was kept
		// beyond this screen.
		login(a, "abc12345");
		assertEquals("小B", ContactManager.findFriendAgent(bId).getNoteName());

		imClient();
		// Opened by agent id this time, where the first opening used the user name.
		UserInfoActivity again = profile(bId, b);
		again.findViewById(R.id.deletefriendbtn).performClick();
		confirm(again, "commAlertDialog");
		waitFor(again::isFinishing, 10000);
		assertNull(ContactManager.findFriendAgent(bId));
		// The deletion pushed a notice whose acceptor is b.
		assertEquals(bId, ((java.util.List<?>) pushed.get(0).get("acceptor")).get(0));
		settle(500);
		login(b, "abc12345");
		// After logging in as b, a is gone from b's friends too.
		assertNull(ContactManager.findFriendAgent(aId));
	}

	@Test
	public void strangerIsOfferedFriendshipAndKeepsNumberHidden() throws Exception {
		String a = newUserName(), b = newUserName();
		register(a, "abc12345");
		register(b, "abc12345");
		login(a, "abc12345");
		UserInfoActivity info = profile(b, b);
		assertEquals(View.VISIBLE, info.findViewById(R.id.addfriendbtn).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.deletefriendbtn).getVisibility());
		// A stranger's phone number is masked as six asterisks.
		assertEquals("******", ((TextView) info.findViewById(R.id.tv_phone_value)).getText().toString());
		info.findViewById(R.id.userremarklayout).performClick();
		settle(200);
		// For a stranger the remark row opens no dialog; the screen instead shows a no-permission
		// label.
		assertNull(info.getSupportFragmentManager().findFragmentByTag("useRemarkDialog"));
		waitFor(() -> "无权限".equals(((TextView) info.findViewById(R.id.norole)).getText().toString()), 10000);
	}
}
