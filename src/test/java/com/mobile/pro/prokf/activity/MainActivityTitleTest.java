package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.DeviceRunner;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class MainActivityTitleTest extends CmsTestBase {

	/** The main title bar shows the scan button and, in a community, its name; each opens its screen. */
	@Test
	public void theTitleBarShowsTheScanButtonAndTheCommunityName() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		TextView name = main.findViewById(R.id.communityMainName);
		waitFor(() -> onScreen(name) && name.getText().toString().equals(SysConfig.community.getCommunityName()), 10000);
		name.performClick();
		next(CommunityInfoActivity.class);

		View scan = main.findViewById(R.id.qrcodebutton);
		assertTrue(onScreen(scan));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		scan.performClick();
		next(QrCodeActivity.class);
	}

	/** True when the view is shown with some of it inside the window, as a finger can tap it. */
	private static boolean onScreen(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}
}
