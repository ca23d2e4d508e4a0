/*
 * Walks a community user through the album. The user goes from the custom service grid to the
 * album, then through a popup item to the publishing screen, where an image and a uniquely stamped
 * caption are posted. The result is handed back to the album, and the list row holding that
 * caption is liked and commented on.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;


@RunWith(DeviceRunner.class)
public class HomeAlbumActivityTest extends CmsTestBase {

	/** Post a photo with a line to the community album, then like and comment on it on the photo wall. */
	@Test
	public void postPhotoLikeAndComment() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_myhome)));
		HomeAlbumActivity album = next(HomeAlbumActivity.class);
		album.iv_right.performClick();
		tap(inPopup("发布图片"));
		PublishFoodActivity publish = next(PublishFoodActivity.class);

		pickImage(publish, publish.findViewById(R.id.itemimage), "sunset.png");
		// System.nanoTime makes the caption unique, so waitForRow finds this post rather than an
		// earlier one.
		String line = "晚霞" + System.nanoTime();
		((EditText) waitForText(publish, "说点什么吧")).setText(line);
		publish.tv_right.performClick();
		// The publishing screen's result is passed to the album by hand, which is how the album
		// learns of the new post.
		returnResult(publish, album);

		View row = waitForRow(album, R.id.foodList, line);
		row.findViewById(R.id.praisebutton).performClick();
		// A fresh post liked once must show a count of exactly "1".
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_praisecount)).getText().toString());
		((EditText) row.findViewById(R.id.discussEdit)).setText("好美");
		row.findViewById(R.id.publishDiscussButon).performClick();
		View r = row;
		try {
			waitFor(() -> findText(r, "好美") != null, 15000);
		} catch (AssertionError e) {
			// A timeout is rethrown carrying the latest toast text, so a refusal reported by the
			// app shows in the failure.
			throw new AssertionError("no comment; last message: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		// A posted comment is shown after the poster's agent name and a colon.
		assertNotNull(findText(r, com.mobile.pro.prokf.SysConfig.curAgent.getAgentName() + ":"));
	}
}
