/*
 * Checks that a user's album, opened with the same extras a profile passes, shows the heading
 * built from the agent name and lists the post just published.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class UserCmsItemActivityTest extends CmsTestBase {

	/** A user's album, opened as their profile opens it, lists what they posted. */
	@Test
	public void listsUsersAlbum() {
		loginInNewCommunity();
		// The unique line is used as both title and body, so the row found is this run's post.
		String line = "春游" + System.nanoTime();
		publish("album", line, line);
		// createrId picks whose posts are listed, and title becomes the heading checked below.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserCmsItemActivity.class)
				.putExtra("serverAddress", HOST).putExtra("createrId", SysConfig.curAgent.getAgentId())
				.putExtra("catalogName", "album").putExtra("title", SysConfig.curAgent.getAgentName() + "的相册");
		UserCmsItemActivity album = Robolectric.buildActivity(UserCmsItemActivity.class, open).setup().get();
		waitForText(album, SysConfig.curAgent.getAgentName() + "的相册");
		waitForRow(album, R.id.foodList, line);
	}
}
