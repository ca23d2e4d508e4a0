package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest extends CmsTestBase {

	/** E6: the forum tab: a category, a new topic in it, a reply and a like of the reply. */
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
		Intent shown = started;
		waitForText(show, title);
		show.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("去公园");
		findText(show.getWindow().getDecorView(), show.getString(R.string.send)).performClick();
		ListView replies = show.findViewById(R.id.cmsDiscussList);
		waitForRow(replies, "去公园");
		tap(waitForRow(replies, "\ue60f0"));
		settle(1000);

		ShowCmsItemActivity again = Robolectric.buildActivity(ShowCmsItemActivity.class, shown).setup().get();
		assertNotNull(waitForRow(again.findViewById(R.id.cmsDiscussList), "\ue63e1"));
	}
}
