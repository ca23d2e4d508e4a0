/*
 * Checks that the unread count goes out as a badge broadcast when the main screen pauses. The
 * package manager is told that one package answers both the home intent and the badge update
 * action, as a launcher would. Two messages from a peer then raise the new-message count to 2
 * before the screen is paused. The last badge broadcast sent must carry that count, the app's
 * package and the splash activity's class name.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garrotix.biz.service.bean.Agent;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.mana.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class MainActivityBadgeTest extends ImTestBase {

	@Before
	public void freshApp() {
		newProcess();
	}

	@Test
	public void theAppIconShowsTheUnreadCountWhenTheAppGoesBack() {
		// the phone's launcher takes the common badge broadcast
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// The home intent and the badge action both resolve to the same package, so the app finds
		// a launcher that takes the badge broadcast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, info("fr.neamar.kiss", "fr.neamar.kiss.MainActivity"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("android.intent.action.BADGE_COUNT_UPDATE"), info("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver"));

		MainActivity main = newConnectedAgent();
		Agent me = agentOf(SysConfig.curAgent.getUserName());
		Agent peer = newPeer();
		send(peer, me, "在吗");
		send(peer, me, "明天见");
		// The count must reach exactly 2 before the pause, because the badge carries that number.
		waitFor(() -> MessageManager.getNewMsgCount() == 2, 15000);

		// The pause is driven through Instrumentation so that only onPause runs, and onPause is
		// what sends the badge.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		Intent badge = null;
		// The last broadcast with the badge action wins, so any earlier one with an older count is
		// ignored.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
				badge = sent;
			}
		}
		// -1 is the default value, so a badge without the count extra fails here.
		assertEquals(2, badge.getIntExtra("badge_count", -1));
		assertEquals(main.getPackageName(), badge.getStringExtra("badge_count_package_name"));
		// The badge names SplashActivity, not the MainActivity that sent it.
		assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
	}

	private static ResolveInfo info(String pkg, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = name;
		return info;
	}
}
