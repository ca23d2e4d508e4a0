/*
 * Forum tests on the topic page. The first test reaches the forum through the "旅游" category on the
 * "me" tab, posts a topic, replies to it and likes the reply. It then rebuilds the page from the
 * same intent to see the like kept. The second test publishes a topic directly, replies and edits
 * the reply through PublishDiscussActivity. It checks that the one reply shows the new text now
 * and after reopening. Reply counts come from the adapter wrapped by HeaderViewListAdapter, so
 * header rows are not counted.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garrotix.biz.service.bean.CmsItem;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class ForumActivityTest extends CmsTestBase {

	/** The forum tab: a category, a new topic in it, a reply and a like of the reply. */
	@Test
	public void postTopicReplyAndLikeReply() {
		MainActivity main = loginInNewCommunity();
		main.findViewById(R.id.me).performClick();
		main.findViewById(R.id.forumCmsType).performClick();
		tap(waitForText(main, "旅游"));
		ForumActivity forum = next(ForumActivity.class);
		forum.tv_right.performClick();
		PublishFoodActivity publish = next(PublishFoodActivity.class);
		String title = "话题" + System.nanoTime();
		publish.<EditText>findViewById(R.id.cmstitle).setText(title);
		publish.<EditText>findViewById(R.id.itemtext).setText("大家周末去哪玩");
		publish.tv_right.performClick();
		returnResult(publish, forum);
		clickRow(forum.findViewById(R.id.foodList), title);

		ShowCmsItemActivity show = next(ShowCmsItemActivity.class);
		// The intent that opened the topic is kept, so the page can later be rebuilt with the same
		// extras.
		Intent shown = started;
		waitForText(show, title);
		show.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("去公园");
		findText(show.getWindow().getDecorView(), show.getString(R.string.send)).performClick();
		ListView replies = show.findViewById(R.id.cmsDiscussList);
		waitForRow(replies, "去公园");
		tap(waitForRow(replies, "\ue60f0"));
		settle(1000);

		// A fresh page built from the saved intent loads its replies again, so the expected row
		// text shows the like was stored, not only drawn.
		ShowCmsItemActivity again = Robolectric.buildActivity(ShowCmsItemActivity.class, shown).setup().get();
		assertNotNull(waitForRow(again.findViewById(R.id.cmsDiscussList), "\ue63e1"));
	}

	/** The author edits a reply in the reply editor: the list shows the new text in its place, also when the topic is opened again. */
	@Test
	public void editOwnReply() {
		loginInNewCommunity();
		String title = "话题" + System.nanoTime();
		CmsItem topic = publish("forum", title, "周末去哪玩");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowCmsItemActivity.class)
				.putExtra("cmsItemId", topic.getId()).putExtra("serverAddress", HOST).putExtra("catalogName", "forum");
		ShowCmsItemActivity show = Robolectric.buildActivity(ShowCmsItemActivity.class, open).setup().get();
		// Waiting for the no-replies text makes sure the page has loaded before the reply is sent.
		waitForText(show, "暂无回贴");
		show.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("去公园");
		findText(show.getWindow().getDecorView(), show.getString(R.string.send)).performClick();
		ListView replies = show.findViewById(R.id.cmsDiscussList);
		waitForRow(replies, "去公园");

		tap(findText(replies, "编辑"));
		PublishDiscussActivity publish = next(PublishDiscussActivity.class);
		waitForText(publish, "去公园");
		editorText(publish).setText("去公园烧烤");
		publish.tv_right.performClick();
		returnResult(publish, show);
		waitForRow(replies, "去公园烧烤");
		// The old text is gone and the wrapped count stays at 1, so the edit replaced the reply
		// rather than adding one.
		assertNull(findText(replies, "去公园"));
		assertEquals(1, ((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter().getCount());

		// The page is rebuilt from the original intent, so the edited text must come from the
		// server.
		ShowCmsItemActivity again = Robolectric.buildActivity(ShowCmsItemActivity.class, open).setup().get();
		ListView shown = again.findViewById(R.id.cmsDiscussList);
		waitForRow(shown, "去公园烧烤");
		assertEquals(1, ((HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter().getCount());
	}
}
