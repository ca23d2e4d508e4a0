/*
 * Publishes a news story, opens it from the news list and reaches PublishDiscussActivity through
 * the comment input's more button. An empty comment gets an error toast. A written comment is
 * handed back to the story screen by hand and must then show there, and also in a story screen
 * rebuilt from the same intent, which loads it from the server again.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PublishDiscussActivityTest extends CmsTestBase {

	/** Comment on a story in the comment editor: an empty comment is refused, a written one is stored and listed under it. */
	@Test
	public void commentOnNews() {
		MainActivity main = loginInNewCommunity();
		String title = "新闻" + System.nanoTime();
		publish("本地新闻", title, "今天天气晴");
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.newsview).performClick();
		NewsActivity news = next(NewsActivity.class);
		clickRow(news.findViewById(R.id.foodList), title);
		ShowNewsActivity show = next(ShowNewsActivity.class);
		// The intent is kept so that a fresh screen can later be built for the same story.
		Intent shown = show.getIntent();
		waitForText(show, "暂无评论");
		show.<RobotChatInputView>findViewById(R.id.chat_input).getIv_input_more().performClick();
		PublishDiscussActivity publish = next(PublishDiscussActivity.class);
		waitForText(publish, "发表评论:" + title);

		publish.tv_right.performClick();
		assertEquals("错误:内容不能为空", toast());
		editorText(publish).setText("说得很对");
		publish.tv_right.performClick();
		returnResult(publish, show);
		waitForText(show, "说得很对");

		ShowNewsActivity again = Robolectric.buildActivity(ShowNewsActivity.class, shown).setup().get();
		waitForText(again, "说得很对");
	}
}
