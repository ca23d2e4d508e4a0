/*
 * Pushes a system notice into the IM client as if the server had sent it. The notice must be
 * stored once as MPublishMsg, listed in the messages tab under its title, and opened in
 * PublishMsgShowActivity, which marks it read. Its msg holds the title and the body joined by
 * ###%%%, converted with CoderUtils.toUNICODE. The screen shows the title apart from the body and
 * turns the body's carriage return into a line break.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.db.bean.MPublishMsg;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.service.ImClient;
import com.mobile.pro.prokf.utils.CoderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(DeviceRunner.class)
public class PublishMsgShowActivityTest extends ImTestBase {

	/** A system notice pushed by the server is kept, listed under its title and read in full. */
	@Test
	public void systemNoticeIsListedAndRead() {
		Agent admin = newPeer();
		MainActivity main = newConnectedAgent();
		ImClient im = imClient();
		List<String> me = new ArrayList<>();
		me.add(SysConfig.curAgentId);
		Map<String, Object> notice = new HashMap<>();
		notice.put("msgId", UUID.randomUUID().toString());
		notice.put("sender", admin.getId());
		notice.put("senderName", admin.getAgentName());
		notice.put("msgType", "publishMsg");
		notice.put("mediaType", 0);
		notice.put("msg", CoderUtils.toUNICODE("停机维护通知###%%%今晚十点停机维护\r约一小时"));
		// The acceptor list names only the current agent, so the notice is addressed to this user
		// alone.
		notice.put("acceptor", me);
		im.msgAccept("0", SysConfig.curAgentId, admin.getId(), notice);

		ListView messages = (ListView) find(main, R.id.lv_message);
		waitFor(() -> listShows(messages, "停机维护通知"), 10000);
		assertEquals(1, DataSupport.findAll(MPublishMsg.class).size());
		int row = 0;
		// MessageManager's client list is scanned for the first publishMsg item because other
		// items may come before it. The list view's position is one more than that index.
		while (!"publishMsg".equals(MessageManager.getClientList().get(row).getMessageItemType())) {
			row++;
		}
		tapRow(messages, row + 1);
		PublishMsgShowActivity show = started(PublishMsgShowActivity.class);
		assertEquals("停机维护通知", ((TextView) show.findViewById(R.id.msg_title)).getText().toString());
		assertEquals(admin.getAgentName(), ((TextView) show.findViewById(R.id.senderName)).getText().toString());
		assertEquals("今晚十点停机维护\n约一小时", ((TextView) show.findViewById(R.id.msg)).getText().toString());
		// Opening the notice must set isRead to 1 on the same item the message list holds.
		assertEquals(1, ((MPublishMsg) MessageManager.getClientList().get(row).getMessageItem()).getIsRead());
	}
}
