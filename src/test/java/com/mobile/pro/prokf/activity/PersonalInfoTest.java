/*
 * Exercises the profile screen against the server. openProfile reaches PersonalInfo from the
 * drawer's list and waits until the area field has left its loading text, which the tests then
 * read. The first test changes the sex through a list dialog, the area through three chained
 * picker screens whose results are passed back by hand, innermost first, and the head image
 * through a PNG written to the cache. It then saves and checks SysConfig.curAgent, the uploaded
 * file and a reopened profile. The second test shows that markup in the name is refused with a
 * toast and that the screen stays open.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(DeviceRunner.class)
public class PersonalInfoTest extends AccountTestBase {

	/** Opens the profile as the drawer's head does. */
	static PersonalInfo openProfile(MainActivity main) {
		ListView lv = (ListView) find(main, R.id.lv_me);
		// position 1: the profile head, below the list's refresh header
		lv.getAdapter().getView(1, null, lv).performClick();
		// The click only records a start. The recorded intent is taken, waiting up to 5 seconds,
		// and used to build the activity, so the extras the drawer sets reach it.
		PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class, waitForStarted(PersonalInfo.class, 5000)).setup().get();
		TextView place = info.findViewById(R.id.place);
		// The area field holds the loading string until the profile is fetched, so reading it any
		// earlier would read that placeholder.
		waitFor(() -> !info.getString(R.string.loading).equals(place.getText().toString()), 10000);
		return info;
	}

	/** Taps the row showing text in one of the area lists. */
	private static void tapRow(Activity screen, int listId, String text) {
		AdapterView<?> list = screen.findViewById(listId);
		waitFor(() -> list.getAdapter() != null, 10000);
		// A row matches when its item is a Map holding text among its values; other items are
		// skipped. The first match is clicked with its position used as both position and id, and
		// if no row matches the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map && ((Map<?, ?>) list.getAdapter().getItem(i)).containsValue(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void avatarSexAndAreaAreSaved() throws Exception {
		String user = newUserName();
		register(user, "abc12345");
		MainActivity main = login(user, "abc12345");
		PersonalInfo info = openProfile(main);
		// A newly registered user has no area yet, so the loaded field is empty.
		assertEquals("", ((TextView) info.findViewById(R.id.place)).getText().toString());

		info.findViewById(R.id.sexLayout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals("女", ((TextView) info.findViewById(R.id.sex)).getText().toString());

		info.findViewById(R.id.arealayout).performClick();
		Intent toCountry = waitForStarted(SelectCountryActivity.class, 5000);
		SelectCountryActivity country = Robolectric.buildActivity(SelectCountryActivity.class, toCountry).setup().get();
		tapRow(country, R.id.countrylistview, "中国");
		Intent toProvince = waitForStarted(SelectProvinceActivity.class, 5000);
		SelectProvinceActivity province = Robolectric.buildActivity(SelectProvinceActivity.class, toProvince).setup().get();
		tapRow(province, R.id.provincelistview, "广东");
		Intent toCity = waitForStarted(SelectCityActivity.class, 5000);
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, toCity).setup().get();
		tapRow(city, R.id.citylistview, "深圳");
		// Results are delivered innermost first, city to province, then province to country, then
		// country to the profile, so that each screen's result intent is read only after the
		// choice from the screen below it has reached it.
		shadowOf(province).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		shadowOf(country).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(province).getResultIntent());
		shadowOf(info).receiveResult(toCountry, Activity.RESULT_OK, shadowOf(country).getResultIntent());
		assertEquals("中国 广东 深圳", ((TextView) info.findViewById(R.id.place)).getText().toString());

		info.findViewById(R.id.headImgLayout).performClick();
		Intent toImages = waitForStarted(ImgSelActivity.class, 5000);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 blank bitmap saved as PNG is written as the chosen photo. Its bytes are
			// compared later with the head image served by the server.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(picture.getPath());
		// The picker's answer is a string list of paths under the "result" extra, holding just
		// this file.
		shadowOf(info).receiveResult(toImages, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));

		((EditText) info.findViewById(R.id.agentName)).setText("新名字");
		((EditText) info.findViewById(R.id.age)).setText("");
		info.findViewById(R.id.tv_right).performClick();
		waitFor(info::isFinishing, 10000);
		assertEquals("新名字", SysConfig.curAgent.getAgentName());
		assertEquals("女", SysConfig.curAgent.getSex());
		// The area picked above must be saved as city id 4403.
		assertEquals(4403, SysConfig.curAgent.getCityId());
		// The head image is fetched from the agent's http address joined with the stored image
		// name, and it must equal the written file byte for byte.
		try (InputStream in = new URL(SysConfig.curAgent.getHttpAdd() + "/" + SysConfig.curAgent.getHeadImg()).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}

		// the server keeps the area: the profile opened again shows it
		PersonalInfo again = openProfile(main);
		assertEquals("中国 广东 深圳", ((TextView) again.findViewById(R.id.place)).getText().toString());
	}

	@Test
	public void markupInNameIsRefused() {
		String user = newUserName();
		register(user, "abc12345");
		PersonalInfo info = openProfile(login(user, "abc12345"));
		((EditText) info.findViewById(R.id.agentName)).setText("<b>me</b>");
		info.findViewById(R.id.tv_right).performClick();
		// The save must raise the illegal-characters toast, and the screen not finishing shows the
		// save did not go through.
		toast("内容包含不合法字符");
		assertFalse(info.isFinishing());
	}
}
