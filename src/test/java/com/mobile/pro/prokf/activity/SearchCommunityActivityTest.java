/*
 * A test in which an owner creates a community at fixed coordinates through a remote call. A
 * second user searches for it by name, opens its page, and joins it after a confirm dialog.
 * Reopening the same page then shows 2 instead of 1, and a second join is refused with a toast.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.garrotix.biz.service.bean.Community;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class SearchCommunityActivityTest extends CmsTestBase {

	/** Find a nearby community by name, look at it and join it; joining it twice is refused. */
	@Test
	public void searchAndJoinCommunity() {
		String owner = newUserName();
		register(owner, "abc12345");
		// Characters 1 to 8 of the owner's fresh name make the community name unique for each run.
		String name = "社区" + owner.substring(1, 9);
		Community c = new Community();
		c.setCommunityName(name);
		c.setCommunityAddress("东长安街3号");
		c.setCityId(110101);
		c.setCreateAgentNo(owner);
		c.setX(39.9089);
		c.setY(116.3973);
		// createCommunity returns a map whose "community" entry holds the saved community with its
		// new id.
		String id = ((Community) ((Map<?, ?>) call(HOST, "communityManager", "createCommunity", c)).get("community")).getId();

		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.addCommunityItem).performClick();
		SearchCommunityActivity search = next(SearchCommunityActivity.class);
		settle(200);
		search.<EditText>findViewById(R.id.communityName).setText(name);
		search.findViewById(R.id.search_button).performClick();
		clickRow(search.findViewById(R.id.communitylistview), name);
		CommunityInfoActivity info = next(CommunityInfoActivity.class);
		// The intent that opened the info page is kept so the same page can be built again after
		// joining.
		Intent shown = started;
		waitForText(info, "1");
		// The region text shown is derived from city id 110101.
		waitForText(info, "中国.北京市.北京市.东城区");
		info.findViewById(R.id.saveButton).performClick();
		confirmDialog();
		// The join has worked once the app's current community id equals the created one.
		waitFor(() -> id.equals(SysConfig.communityId), 15000);
		assertEquals("加入社区成功", toast());

		CommunityInfoActivity again = Robolectric.buildActivity(CommunityInfoActivity.class, shown).setup().get();
		waitForText(again, "2");
		again.findViewById(R.id.saveButton).performClick();
		confirmDialog();
		waitFor(() -> "不能重复加入社区".equals(toast()), 15000);
	}
}
