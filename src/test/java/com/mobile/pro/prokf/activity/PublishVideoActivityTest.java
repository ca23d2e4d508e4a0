/*
 * Runs the album's 发布视频 flow. The popup starts PublishVideoActivity, and publishing there is first
 * refused without a video. A clip file is then written to external storage and the record button
 * starts the recorder. The recorder starts this screen again, and since the screen is single-top
 * that start is delivered through onNewIntent. Publishing then uploads the clip and finishes. Its
 * result is delivered to the album's request found by its original start intent, and the album
 * row, the stored item's media type and the uploaded bytes are checked.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.garrotix.biz.service.bean.CmsItem;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.CmsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(DeviceRunner.class)
public class PublishVideoActivityTest extends CmsTestBase {

	/** 发布视频 from the album: no video yet is refused; a recorded clip is uploaded, saved and shown in the album. */
	@Test
	public void recordUploadAndSaveVideo() throws Exception {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_myhome)));
		HomeAlbumActivity album = next(HomeAlbumActivity.class);
		album.iv_right.performClick();
		tap(inPopup("发布视频"));
		Intent[] open = new Intent[1];
		// The popup gives no reference to the screen it starts, so the next recorded start is
		// polled for. It is also stored in started for the helpers that read it.
		waitFor(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		started = open[0];
		ActivityController<PublishVideoActivity> controller = Robolectric.buildActivity(PublishVideoActivity.class, open[0]).setup();
		PublishVideoActivity publish = controller.get();

		publish.tv_right.performClick();
		assertEquals("请上传视频", toast());

		// the user's clip on the phone, which the recorder films (there is no camera)
		byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/晨跑.mp4");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), clip);
		publish.findViewById(R.id.recordVideoButton).performClick();
		Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaRecorderActivity.class.getName(), record.getComponent().getClassName());
		// Only create is run on the recorder, and that is enough for it to start this screen
		// again, which the next lines check.
		Robolectric.buildActivity(MediaRecorderActivity.class, record).create();
		// the recorder starts this screen again, which the manifest keeps single on top: the clip comes in onNewIntent
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishVideoActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP together with the manifest's single-top mode means the running screen receives
		// the intent, so controller.newIntent delivers it to the same instance instead of building
		// a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, publish.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		controller.newIntent(back);
		String line = "小区晨跑" + System.nanoTime();
		publish.<EditText>findViewById(R.id.video_text).setText(line);
		publish.tv_right.performClick();
		waitFor(publish::isFinishing, 15000);
		// the result goes to the album's request (in Robolectric's record of starts the recorder's start of this screen took its place)
		for (IntentForResult r; (r = shadowOf(album).getNextStartedActivityForResult()) != null; ) {
			// Comparing by identity with the popup's intent picks the album's own request out of
			// all the recorded starts.
			if (r.intent == open[0]) {
				shadowOf(album).callOnActivityResult(r.requestCode, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
			}
		}

		View row = waitForRow(album, R.id.foodList, line);
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_player).getVisibility());
		// The published item's id comes from the result's cmsItem extra. The stored copy must have
		// media type 1, and the first src in its content must serve the same bytes as the clip.
		String id = ((CmsItem) shadowOf(publish).getResultIntent().getSerializableExtra("cmsItem")).getId();
		CmsItem stored = (CmsItem) call(HOST, "cmsManager", "getCmsItem", "album", id, SysConfig.curAgent.getUserName());
		assertEquals(1L, stored.getMediaType());
		try (InputStream in = new URL(CmsUtil.analyzeCms(stored.getContext()).get(0).get("src")).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
	}
}
