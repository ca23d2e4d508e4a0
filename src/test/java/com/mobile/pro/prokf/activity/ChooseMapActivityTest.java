/*
 * Tests the map place picker, opened from the create-community screen and on its own, with the
 * device location fixed through the tencent.location system property. Picking a nearby place, or a
 * place found by name search, fills in the community name, address and city path once the picker's
 * result is handed back. Far from every known place, the list holds only footers and confirming
 * leaves the picker open. The property is cleared after each test.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.result.SearchResultObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(DeviceRunner.class)
public class ChooseMapActivityTest extends AppTestBase {

	@After
	public void deviceBack() {
		System.clearProperty("tencent.location");
	}

	@Test
	public void aPlaceNearMeOrFoundBySearchIsPickedForANewCommunity() {
		System.setProperty("tencent.location", "39.9165,116.3970,北京市,北京市东城区景山前街");
		CreateCommunityActivity create = Robolectric.buildActivity(CreateCommunityActivity.class).setup().get();
		create.findViewById(R.id.gislayout).performClick();
		// The create screen starts the picker for a result. The same Intent builds the picker and
		// later carries its result back.
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		ChooseMapActivity map = Robolectric.buildActivity(ChooseMapActivity.class, pick.intent).setup().get();
		ListView near = map.findViewById(R.id.lv_location);
		waitFor(() -> near.getAdapter().getCount() > 0, 5000);
		// At this fixed location 故宫博物院 comes first. Opened for a result the right button reads 确定,
		// while opened alone it reads 发送.
		assertEquals("故宫博物院", ((Poi) near.getAdapter().getItem(0)).title);
		assertEquals("确定", ((TextView) map.findViewById(R.id.tv_right)).getText().toString());

		// a place of the list, then confirm
		int jingshan = indexOf(near, "景山公园");
		// Selecting 景山公园 must not reorder the list, which the check of the same position below
		// confirms.
		near.performItemClick(null, jingshan, 0);
		settle(200);
		assertEquals("景山公园", ((Poi) near.getAdapter().getItem(jingshan)).title);
		map.findViewById(R.id.tv_right).performClick();
		assertTrue(map.isFinishing());
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		// The result fills the name, the street address and a dot-separated
		// country.province.city.district path.
		assertEquals("景山公园", ((EditText) create.findViewById(R.id.communityName)).getText().toString());
		assertEquals("北京市东城区景山西街44号", ((EditText) create.findViewById(R.id.address)).getText().toString());
		assertEquals("中国.北京市.北京市.东城区", ((TextView) create.findViewById(R.id.cityName)).getText().toString());

		// search by name in my city, move there and confirm its nearest place
		create.findViewById(R.id.gislayout).performClick();
		pick = shadowOf(create).getNextStartedActivityForResult();
		map = Robolectric.buildActivity(ChooseMapActivity.class, pick.intent).setup().get();
		ListView nearAgain = map.findViewById(R.id.lv_location);
		waitFor(() -> nearAgain.getAdapter().getCount() > 0, 5000);
		// With the search open, the right button searches the typed name, and the hits appear in
		// lv_search.
		map.findViewById(R.id.iv_search).performClick();
		((EditText) map.findViewById(R.id.et_search)).setText("西单");
		map.findViewById(R.id.tv_right).performClick();
		ListView found = map.findViewById(R.id.lv_search);
		waitFor(() -> found.getAdapter().getCount() > 1, 5000);
		assertEquals("西单商场", ((SearchResultObject.SearchResultData) found.getAdapter().getItem(0)).title);
		// Choosing the first hit moves the map there, so the nearby list reloads with 西单商场 first,
		// and that place is then confirmed.
		found.performItemClick(null, 0, 0);
		waitFor(() -> nearAgain.getAdapter().getCount() > 0 && "西单商场".equals(((Poi) nearAgain.getAdapter().getItem(0)).title), 5000);
		map.findViewById(R.id.tv_right).performClick();
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("西单商场", ((EditText) create.findViewById(R.id.communityName)).getText().toString());
		// The district now follows the searched place, 西城区, not the device's 东城区.
		assertEquals("中国.北京市.北京市.西城区", ((TextView) create.findViewById(R.id.cityName)).getText().toString());
	}

	@Test
	public void nothingIsReturnedWhileNoPlaceIsKnown() {
		// far from every place the map knows: no place, so confirming returns nothing
		System.setProperty("tencent.location", "30.0,100.0,某市,无名路");
		ChooseMapActivity map = Robolectric.buildActivity(ChooseMapActivity.class).setup().get();
		settle(500);
		assertEquals("发送", ((TextView) map.findViewById(R.id.tv_right)).getText().toString());
		// The adapter's count includes footer views, so they are subtracted and zero places must
		// remain.
		assertEquals(0, ((ListView) map.findViewById(R.id.lv_location)).getAdapter().getCount() - footers(map));
		map.findViewById(R.id.tv_right).performClick();
		// With no place known, the confirm click must leave the picker open.
		assertFalse(map.isFinishing());
	}

	private static int footers(ChooseMapActivity map) {
		return ((ListView) map.findViewById(R.id.lv_location)).getFooterViewsCount();
	}

	/**
	 * Returns the position of the first Poi with this title; a missing title fails the test.
	 */
	private static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Poi) list.getAdapter().getItem(i)).title)) {
				return i;
			}
		}
		throw new AssertionError("no " + title);
	}
}
