/*
 * Tests news on the community home. It publishes a story in a local-news channel and opens it from
 * the news screen's tabs. There it comments, dislikes and likes once each, checks that repeats are
 * refused, then reopens the story to list who liked it.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ShowNewsActivityTest extends CmsTestBase {

	/** News from the community home: the channel tabs, a story, a comment on it, a like and who liked it. */
	@Test
	public void readCommentAndLikeNews() {
		MainActivity main = loginInNewCommunity();
		// The nanoTime suffix makes the title unique, so the row clicked is this run's story.
		String title = "新闻" + System.nanoTime();
		publish("本地新闻", title, "今天天气晴");
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.newsview).performClick();
		NewsActivity news = next(NewsActivity.class);
		waitForText(news, "推荐");
		waitForText(news, "本地新闻");
		clickRow(news.findViewById(R.id.foodList), title);
		ShowNewsActivity show = next(ShowNewsActivity.class);
		// Kept so the story can be opened again later with exactly the same extras.
		Intent shown = show.getIntent();
		waitForText(show, title);
		waitForText(show, "暂无评论");

		show.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("写得好");
		// The send control is found by its text, the app's send string, anywhere in the window.
		findText(show.getWindow().getDecorView(), show.getString(R.string.send)).performClick();
		waitForText(show, "写得好");

		// a dislike counts once and leaves the like free
		show.findViewById(R.id.cmsitem_bad_button).performClick();
		waitForText(show, "共1人吐槽");
		show.findViewById(R.id.cmsitem_praise_button).performClick();
		waitForText(show, "共1人赞过");
		show.findViewById(R.id.cmsitem_praise_button).performClick();
		assertEquals("已经赞过了", toast());
		show.findViewById(R.id.cmsitem_bad_button).performClick();
		assertEquals("已经吐槽过了", toast());
		// The refused second dislike must leave the count at one.
		waitForText(show, "共1人吐槽");

		// A fresh screen from the saved intent shows the like count as loaded again; tapping that
		// count opens the list of who liked.
		ShowNewsActivity again = Robolectric.buildActivity(ShowNewsActivity.class, shown).setup().get();
		waitForText(again, "共1人赞过").performClick();
		CmsPraiseListActivity praised = next(CmsPraiseListActivity.class);
		waitForText(praised, com.mobile.pro.prokf.SysConfig.curAgent.getAgentName());
	}
}
