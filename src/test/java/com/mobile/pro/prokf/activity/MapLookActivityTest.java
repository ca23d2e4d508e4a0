/*
 * Opens the two location screens with coordinates in their intents and follows the navigate
 * button. A dialog lists map apps, and picking one starts an ACTION_VIEW intent whose URI carries
 * the destination. The second test also fakes the device position through a system property,
 * cleared after each test. It then turns on activity checking, so that choosing an app which
 * nothing resolves leads to a toast.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class MapLookActivityTest extends AppTestBase {

	@After
	public void deviceBack() {
		// The position property is cleared so that it cannot carry over into the other test.
		System.clearProperty("tencent.location");
	}

	@Test
	public void aSharedLocationIsShownAndNavigatedToWithAMapApp() {
		// as a location message of a chat opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLookActivity.class)
				.putExtra("latitude", 39.9163).putExtra("longitude", 116.3972).putExtra("location_name", "故宫博物院");
		MapLookActivity look = Robolectric.buildActivity(MapLookActivity.class, intent).setup().get();
		assertEquals("位置", ((TextView) look.findViewById(R.id.tv_title)).getText().toString());
		Intent nav = navigate(look, 0);
		// The destination name is percent-encoded UTF-8 in "to", the coordinates go in "tocoord"
		// as latitude,longitude, and referer is the app's package name.
		assertEquals("qqmap://map/routeplan?type=drive&to=%E6%95%85%E5%AE%AB%E5%8D%9A%E7%89%A9%E9%99%A2&tocoord=39.9163,116.3972&referer="
				+ RuntimeEnvironment.getApplication().getPackageName(), nav.getDataString());
	}

	@Test
	public void aDestinationBesideMyPositionIsNavigatedToOnlyWithAMapAppInstalled() {
		// The property value packs latitude, longitude, city and address, separated by commas.
		System.setProperty("tencent.location", "39.9088,116.3975,北京市,北京市东城区东长安街");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLoactionActivity.class)
				.putExtra("location_lat", 39.9028).putExtra("location_long", 116.4271).putExtra("location_name", "北京站");
		ShowLoactionActivity show = Robolectric.buildActivity(ShowLoactionActivity.class, intent).setup().get();
		// Gives the screen time to take in the position before its title and dialog are read.
		settle(200);
		assertEquals("位置信息", ((TextView) show.findViewById(R.id.tv_title)).getText().toString());
		// Item 2 gives a route URI with dlat, dlon and the encoded name.
		assertEquals("amapuri://route/plan/?dlat=39.9028&dlon=116.4271&dname=%E5%8C%97%E4%BA%AC%E7%AB%99&dev=0&t=0",
				navigate(show, 2).getDataString());

		// no app for the route: the user is told
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, an intent that nothing resolves cannot start, so choosing
		// item 1 ends in the not-installed toast instead of a route.
		show.findViewById(R.id.tv_right).performClick();
		settle(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(1);
		settle(200);
		assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
	}

	/** Taps "导航" and the map app at position which of the list it offers; returns the route intent. */
	private static Intent navigate(android.app.Activity activity, int which) {
		activity.findViewById(R.id.tv_right).performClick();
		// Each settle lets the dialog appear, or the chosen item start its intent, before the next
		// step reads it.
		settle(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(which);
		settle(200);
		// The next started activity is the route intent that the chosen item launched.
		Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		return route;
	}
}
