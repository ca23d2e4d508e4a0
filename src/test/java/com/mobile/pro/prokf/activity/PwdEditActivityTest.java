/*
 * Tests for the password-change screen, which is opened from the main screen's drawer after
 * registering and logging in a new user. The save helper fills the new, confirm and old password
 * fields, taps save, and waits up to ten seconds for the info text to read the expected message.
 * The first test changes the password, checks that the screen finishes with exit flag 9001, and
 * passes that result back to the main screen so it restarts at the splash screen. It then logs in
 * with the new password. The second test runs through the form's checks one at a time.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PwdEditActivityTest extends AccountTestBase {

	private static String save(PwdEditActivity edit, String newPwd, String confirm, String oldPwd, String expected) {
		TextView info = edit.findViewById(R.id.info_text);
		// The info text is cleared first so the wait can only succeed on the message from this
		// tap; if two calls in a row expect the same text, the old text would otherwise match at
		// once.
		info.setText("");
		((EditText) edit.findViewById(R.id.newpwd)).setText(newPwd);
		((EditText) edit.findViewById(R.id.comfimnewpwd)).setText(confirm);
		((EditText) edit.findViewById(R.id.oldpwd)).setText(oldPwd);
		edit.findViewById(R.id.saveButton).performClick();
		waitFor(() -> expected.equals(info.getText().toString()), 10000);
		return info.getText().toString();
	}

	@Test
	public void changedPasswordLogsOutAndLogsInAgain() {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		Intent open = openFromDrawer(main, PwdEditActivity.class);
		PwdEditActivity edit = Robolectric.buildActivity(PwdEditActivity.class, open).setup().get();
		save(edit, "xyz54321", "xyz54321", "abc12345", "密码修改成功");
		assertTrue(edit.isFinishing());
		// A successful change sets RESULT_OK with an "exitflag" extra of 9001; the 0 default would
		// show up if the extra were absent.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(9001, shadowOf(edit).getResultIntent().getIntExtra("exitflag", 0));

		// Robolectric does not route the result back by itself, so the edit screen's result intent
		// is handed to the main screen by hand, and the main screen should then start
		// SplashActivity and finish.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		waitForStarted(SplashActivity.class, 5000);
		assertTrue(main.isFinishing());
		// The new password is checked by a full login after freshProcess, not against the session
		// that is still open.
		freshProcess();
		login(user, "xyz54321");
		assertEquals(user, SysConfig.curAgent.getUserName());
	}

	@Test
	public void formRulesAndWrongOldPassword() {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		PwdEditActivity edit = Robolectric.buildActivity(PwdEditActivity.class, openFromDrawer(main, PwdEditActivity.class)).setup().get();
		// Each call leaves exactly one field at fault, so the expected text names that check.
		// "xyz5432" has 7 characters and gets the length message, while the 8-character "54321xyz"
		// passes the length check and gets the format message.
		save(edit, "", "", "abc12345", "请输入新密码");
		save(edit, "xyz5432", "xyz5432", "abc12345", "密码至少8位");
		save(edit, "54321xyz", "54321xyz", "abc12345", "密码格式不正确");
		save(edit, "xyz54321", "", "abc12345", "请再次输入新密码");
		save(edit, "xyz54321", "xyz54322", "abc12345", "两次输入的新密码不一致");
		save(edit, "xyz54321", "xyz54321", "", "请输入原密码");
		save(edit, "xyz54321", "xyz54321", "abc99999", "原密码错误");
	}
}
