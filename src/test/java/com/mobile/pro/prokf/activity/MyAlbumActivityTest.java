/*
 * Two users are logged into fresh communities in turn. The first publishes an album; the second
 * publishes an album and a photo under it. MyAlbumActivity is then started with a plain explicit
 * Intent, and it must list the second user's album but not the first's. Swipe-deleting the photo
 * inside ShowAlbumActivity must then remove it on the host.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertNull;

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
public class MyAlbumActivityTest extends CmsTestBase {

	/** 我的相册 (opened as the host would) lists the user's own album posts, not others'; an album's owner deletes a photo of it. */
	@Test
	public void listsOwnAlbumPosts() {
		loginInNewCommunity();
		// System.nanoTime makes every title unique, so list lookups match only this test's posts.
		String others = "晚霞" + System.nanoTime();
		publish("album", others, others);
		loginInNewCommunity();
		String mine = "春游" + System.nanoTime();
		CmsItem album = publish("album", mine, mine);
		String photo = "照片" + System.nanoTime();
		// The fourth argument ties the photo to the album's id.
		CmsItem shot = publish("album_photo", photo, photo, album.getId());
		MyAlbumActivity my = Robolectric.buildActivity(MyAlbumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyAlbumActivity.class)).setup().get();
		waitForText(my, my.getString(R.string.album_my));
		waitForRow(my, R.id.foodList, mine);
		// The whole decor view is searched, not just the list, so the other user's title appears
		// nowhere on the screen.
		assertNull(findText(my.getWindow().getDecorView(), others));
		clickRow(my.findViewById(R.id.foodList), mine);
		swipeDelete(next(ShowAlbumActivity.class), R.id.cmsPhotoList, photo);
		// A null answer from getCmsItem shows the server no longer holds the photo.
		assertNull(call(HOST, "cmsManager", "getCmsItem", "album_photo", shot.getId(), null));
	}
}
