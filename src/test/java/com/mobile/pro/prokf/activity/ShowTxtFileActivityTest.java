package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShowTxtFileActivityTest extends AppTestBase {

	@Test
	public void aTextFileIsShownAndAMissingOneLeavesThePageEmpty() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "说明.txt");
		Files.write(file.toPath(), "第一行\nsecond line".getBytes(StandardCharsets.UTF_8));
		assertEquals("第一行\nsecond line", shown(file.getPath()));
		assertEquals("", shown(new File(file.getParent(), "none.txt").getPath()));
		assertEquals("", shown(null));
	}

	/** What the page shows for the file path in its "url" extra (no caller in the app starts it). */
	private static String shown(String path) {
		ShowTxtFileActivity activity = Robolectric.buildActivity(ShowTxtFileActivity.class, new Intent().putExtra("url", path)).setup().get();
		assertEquals("文件内容", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		return ((TextView) activity.findViewById(R.id.web_view)).getText().toString();
	}
}
