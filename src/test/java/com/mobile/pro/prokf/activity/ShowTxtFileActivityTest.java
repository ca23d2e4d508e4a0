/*
 * Checks that a text file received in chat opens in the app's own text page. A peer sends a small
 * UTF-8 file with two lines to the current agent, the test taps it in the chat, and the started
 * page must show the title and the exact text.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.nio.charset.StandardCharsets;

@RunWith(DeviceRunner.class)
public class ShowTxtFileActivityTest extends ImTestBase {

	/** K5: a text file a colleague sent is fetched when tapped in the chat and shown in the app's own page. */
	@Test
	public void aReceivedTextFileIsShownInTheAppsPage() throws Exception {
		MainActivity main = newConnectedAgent();
		Agent peer = newPeer();
		// The body mixes Chinese and Latin text across a newline, so the page must decode UTF-8
		// and keep the line break.
		sendFile(peer, agentOf(SysConfig.curAgent.getUserName()), "报价单.txt", "第一行\nsecond line".getBytes(StandardCharsets.UTF_8));
		ChatActivityTest.tapReceivedFile(main, peer, "报价单.txt");
		ShowTxtFileActivity page = started(ShowTxtFileActivity.class);
		assertEquals("文件内容", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The content is read from the TextView with id web_view and must equal the sent text
		// exactly.
		assertEquals("第一行\nsecond line", ((TextView) page.findViewById(R.id.web_view)).getText().toString());
	}
}
