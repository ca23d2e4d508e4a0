/*
 * A test for the referral-code screen of a new user. It loads the screen twice and expects the
 * same six-character code both times. It then taps share and expects a chooser whose wrapped share
 * text holds that code and the download link on HOST.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class RecommendCodeActivityTest extends MoneyTestBase {

	/** The account's referral code is shown (the same each time) and shared with the download link. */
	@Test
	public void referralCodeIsShownAndShared() {
		newUser();
		RecommendCodeActivity share = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
		TextView codeView = share.findViewById(R.id.recommend_code);
		// The code counts as loaded once the view holds six characters.
		waitFor(() -> codeView.getText().length() == 6, 10000);
		String code = codeView.getText().toString();
		// A second, separate screen fetches the code again; an equal result shows the code stays
		// fixed for the account.
		RecommendCodeActivity again = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
		TextView codeAgain = again.findViewById(R.id.recommend_code);
		waitFor(() -> codeAgain.getText().length() == 6, 10000);
		assertEquals(code, codeAgain.getText().toString());

		// Activities queued earlier are cleared, so the next one read is the chooser opened by the
		// share button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		share.findViewById(R.id.sharebtn).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// ACTION_CHOOSER wraps the real share intent in EXTRA_INTENT, and the text is read from
		// that inner intent.
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("推荐码:" + code) && text.contains(HOST + "/softDown/mobiledown.jsp"));
	}
}
