package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PublishVideoActivityTest extends CmsTestBase {

	/** E7: 发布视频 from the album: no video yet is refused; a recorded clip is uploaded, saved and shown in the album. */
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
		waitFor(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		started = open[0];
		ActivityController<PublishVideoActivity> controller = Robolectric.buildActivity(PublishVideoActivity.class, open[0]).setup();
		PublishVideoActivity publish = controller.get();

		publish.tv_right.performClick();
		assertEquals("请上传视频", toast());

		publish.findViewById(R.id.recordVideoButton).performClick();
		assertEquals(MediaRecorderActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// the recorder hands its clip back as it does: this screen started again with video_uri
		byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		Files.write(file.toPath(), clip);
		controller.newIntent(new Intent(publish, PublishVideoActivity.class).putExtra("video_uri", file.getPath()));
		String line = "小区晨跑" + System.nanoTime();
		publish.<EditText>findViewById(R.id.video_text).setText(line);
		publish.tv_right.performClick();
		returnResult(publish, album);

		View row = waitForRow(album, R.id.foodList, line);
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_player).getVisibility());
		String id = ((CmsItem) shadowOf(publish).getResultIntent().getSerializableExtra("cmsItem")).getId();
		CmsItem stored = (CmsItem) call(HOST, "cmsManager", "getCmsItem", "album", id, SysConfig.curAgent.getUserName());
		assertEquals(1L, stored.getMediaType());
		try (InputStream in = new URL(CmsUtil.analyzeCms(stored.getContext()).get(0).get("src")).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
	}
}
