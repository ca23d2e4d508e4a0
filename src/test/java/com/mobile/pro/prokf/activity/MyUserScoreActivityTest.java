/*
 * A new community user publishes a topic and opens it in ShowCmsItemActivity with the id, host and
 * catalog extras. The user then posts a reply through the RobotChatInputView's input and the send
 * button. After the reply shows in the discussion list, MyUserScoreActivity must show one point
 * for the current month.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(DeviceRunner.class)
public class MyUserScoreActivityTest extends CmsTestBase {

	/** A reply earns a point, shown on my points for this month. */
	@Test
	public void replyEarnsAPoint() {
		loginInNewCommunity();
		String title = "求助" + System.nanoTime();
		CmsItem topic = publish("forum", title, "哪里修自行车");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowCmsItemActivity.class)
				.putExtra("cmsItemId", topic.getId()).putExtra("serverAddress", HOST).putExtra("catalogName", "forum");
		ShowCmsItemActivity show = Robolectric.buildActivity(ShowCmsItemActivity.class, open).setup().get();
		waitForText(show, title);
		// The text goes into the input view's inner EditText, which the send button then reads.
		show.<RobotChatInputView>findViewById(R.id.chat_input).getEt_input().setText("小区门口");
		// The send button is found by its label text in the window, not by an id.
		findText(show.getWindow().getDecorView(), show.getString(R.string.send)).performClick();
		waitForRow(show.findViewById(R.id.cmsDiscussList), "小区门口");
		// Settling for 500 ms gives the point time to be recorded before the score screen loads.
		settle(500);

		MyUserScoreActivity points = Robolectric.buildActivity(MyUserScoreActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, and %02d pads to two digits. For example,
		// January of year Y is expected as "Y年01月:    1分", with the ASCII colon and four spaces
		// exactly as shown.
		waitForText(points, String.format("%d年%02d月:    1分", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1));
	}
}
