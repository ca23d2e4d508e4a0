/*
 * Publishes a recipe in a new community and opens its page directly with the cmsItemId,
 * serverAddress and catalogName extras, then marks it as a favourite. The favourites screen must
 * list it, and tapping the row must open the page again.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class FavoriteActivityTest extends CmsTestBase {

	/** A recipe saved as favourite from its page is listed in my favourites and opens again from there. */
	@Test
	public void favouriteIsListedAndOpens() {
		loginInNewCommunity();
		String title = "红烧肉" + System.nanoTime();
		CmsItem item = publish("food", title, "慢火炖");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowCmsItemActivity.class)
				.putExtra("cmsItemId", item.getId()).putExtra("serverAddress", HOST).putExtra("catalogName", "food");
		ShowCmsItemActivity show = Robolectric.buildActivity(ShowCmsItemActivity.class, open).setup().get();
		waitForText(show, title);
		show.findViewById(R.id.cmsitem_shoucang_button).performClick();
		// The favourite state shows as the button's icon text, which is compared literally as
		// given.
		assertEquals("\ue605", ((android.widget.TextView) show.findViewById(R.id.cmsitem_shoucang_button)).getText().toString());

		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// The row is found by the unique title, so only this run's favourite can match.
		clickRow(favourites.findViewById(R.id.favList), title);
		ShowCmsItemActivity again = next(ShowCmsItemActivity.class);
		waitForText(again, title);
	}
}
