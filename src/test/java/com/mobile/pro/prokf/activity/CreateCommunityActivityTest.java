/*
 * Walks a user with no community from the home tab to the create-community screen and checks its
 * two checks in order: the name first, then the map location. The map pick is faked by handing the
 * screen a result intent with the location extras. A unique name is then saved, and the server's
 * copy is read back by SysConfig.communityId to check the name and the member count.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garrotix.biz.service.bean.Community;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class CreateCommunityActivityTest extends CmsTestBase {

	/** A user without a community creates one at a place picked on the map and is its first member. */
	@Test
	public void createCommunityOnTheMap() {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.addCommunityItem).performClick();
		SearchCommunityActivity search = next(SearchCommunityActivity.class);
		search.findViewById(R.id.addCommunityItem).performClick();
		CreateCommunityActivity create = next(CreateCommunityActivity.class);

		create.tv_right.performClick();
		assertEquals("请输入社区名称", toast());
		// The name is checked before the location: with no name, the location toast is never
		// reached.
		create.<EditText>findViewById(R.id.communityName).setText("花园小区");
		create.tv_right.performClick();
		assertEquals("请在地图上选择社区位置", toast());

		create.findViewById(R.id.gislayout).performClick();
		Intent map = next(ChooseMapActivity.class).getIntent();
		started = map;
		// The extras carry the picked place: coordinates 39.9087 / 116.3974, name, address and the
		// region parts down to the area code.
		Intent picked = new Intent().putExtra("location_lat", 39.9087).putExtra("location_long", 116.3974)
				.putExtra("location_name", "花园小区").putExtra("location_address", "东长安街2号")
				.putExtra("location_nation", "中国").putExtra("location_province", "北京市").putExtra("location_city", "北京市")
				.putExtra("location_district", "东城区").putExtra("location_adcode", "110101");
		org.robolectric.Shadows.shadowOf(create).receiveResult(map, Activity.RESULT_OK, picked);
		// The first name only served to pass the name check; a nanoTime name makes each run create
		// a distinct community.
		String name = "花园" + System.nanoTime();
		create.<EditText>findViewById(R.id.communityName).setText(name);
		create.tv_right.performClick();
		next(MainActivity.class);
		assertEquals("社区创建成功", toast());

		// getCommunity returns a map whose "community" entry holds the bean; a user count of 1
		// shows the creator is its only member.
		Map<?, ?> m = (Map<?, ?>) call(HOST, "communityManager", "getCommunity", SysConfig.communityId);
		Community c = (Community) m.get("community");
		assertEquals(name, c.getCommunityName());
		assertEquals(1, c.getUserCount());
		assertNotNull(SysConfig.communityAppSite);
	}
}
