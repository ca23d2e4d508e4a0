/*
 * Tests the site-visit list. One visitor opens two pages on two hosts for the new agent's publish
 * point. The list must show both titles and a page address. Choosing the blog's host from the host
 * picker must then leave only that host's visit.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class SiteVisitActivityTest extends ConsoleTestBase {

	/** The pages visitors opened are listed, and the list can be narrowed to one site. */
	@Test
	public void listsVisitsAndFiltersBySite() {
		newAgent();
		String pp = SysConfig.curAgent.getPublishPointId();
		// The first call gets null for the visitor and returns an id, which the second call reuses
		// so both visits are the same visitor's.
		String visitor = visitSite(pp, null, "http://shop.example/item1", "商品一");
		visitSite(pp, visitor, "http://blog.example/post", "博客文章");

		SiteVisitActivity screen = Robolectric.buildActivity(SiteVisitActivity.class).setup().get();
		ListView visits = (ListView) find(screen, R.id.sitevisitlistview);
		waitFor(() -> listShows(visits, "商品一") && listShows(visits, "博客文章"), 10000);
		assertTrue(listShows(visits, "http://shop.example/item1"));

		ListView hosts = (ListView) find(screen, R.id.selectVisitHostListView);
		find(screen, R.id.sitevist_sitenamelayout).performClick();
		int blog = 0;
		// Scans the picker's entries by their hostName value instead of relying on a fixed
		// position.
		while (!"blog.example".equals(((Map<?, ?>) hosts.getAdapter().getItem(blog)).get("hostName"))) {
			blog++;
		}
		hosts.performItemClick(null, blog, blog);
		// The wait covers both the picked site's label and the narrowed list, which must keep the
		// blog visit and drop the shop visit.
		waitFor(() -> "blog.example".equals(((TextView) find(screen, R.id.sitevist_sitename)).getText().toString())
				&& listShows(visits, "博客文章") && !listShows(visits, "商品一"), 10000);
		assertFalse(listShows(visits, "商品一"));
	}
}
