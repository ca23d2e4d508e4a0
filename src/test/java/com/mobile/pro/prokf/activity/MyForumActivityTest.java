/*
 * Follows the same pattern for topics. One user publishes a topic, and a second user in another
 * new community publishes one too. MyForumActivity is launched with the serverAddress extra taken
 * from SysConfig.communityAppSite, and it must list only the second user's topic.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertNull;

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
public class MyForumActivityTest extends CmsTestBase {

	/** 我的话题 (opened as the host would, with the serverAddress extra) lists the user's own topics, not others'. */
	@Test
	public void listsOwnTopics() {
		loginInNewCommunity();
		String others = "话题" + System.nanoTime();
		publish("forum", others, "别人的话题");
		loginInNewCommunity();
		String mine = "话题" + System.nanoTime();
		publish("forum", mine, "周末爬山");
		// The extra carries the current community site's domain address, the value the screen is
		// opened with elsewhere.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyForumActivity.class)
				.putExtra("serverAddress", SysConfig.communityAppSite.getDomainAddress());
		MyForumActivity my = Robolectric.buildActivity(MyForumActivity.class, open).setup().get();
		waitForText(my, "我的话题");
		waitForRow(my, R.id.foodList, mine);
		// The first user's title must be absent from the whole window, not only from the list.
		assertNull(findText(my.getWindow().getDecorView(), others));
	}
}
