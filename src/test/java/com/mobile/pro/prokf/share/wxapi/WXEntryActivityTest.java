/*
 * Checks how the WeChat entry activity is reached and what it does with messages. The manifest
 * must declare <package>.wxapi.WXEntryActivity as an alias that targets the entry class. A shown
 * message carrying app-extension info toasts its extInfo. A message WeChat asks for starts
 * SplashActivity. A message with no media object shows no toast.
 */
package com.mobile.pro.prokf.share.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.mobile.pro.prokf.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void weChatReachesTheEntryThroughItsAliasAndBringsTheAppForward() throws Exception {
		// WeChat calls back <package>.wxapi.WXEntryActivity
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ActivityInfo alias = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
		// targetActivity is set only for an activity-alias entry, so a matching class name proves
		// that the alias points at this class.
		assertEquals(WXEntryActivity.class.getName(), alias.targetActivity);

		// setup takes the activity through create, start and resume before its callbacks are
		// called.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		WXMediaMessage shared = new WXMediaMessage();
		WXAppExtendObject ext = new WXAppExtendObject();
		ext.extInfo = "推荐码:ABC123";
		shared.mediaObject = ext;
		entry.onShowMessageFromWXReq(shared);
		assertEquals("推荐码:ABC123", ShadowToast.getTextOfLatestToast());

		entry.onGetMessageFromWXReq(shared);
		// Robolectric records the started intent instead of launching it, so the test reads it
		// back to check its target.
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		// a message with no app payload shows nothing
		ShadowToast.reset();
		entry.onShowMessageFromWXReq(new WXMediaMessage());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
