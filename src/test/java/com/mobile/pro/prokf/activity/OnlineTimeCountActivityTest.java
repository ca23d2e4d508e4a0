/*
 * An admin is registered and a colleague named 小李 is added. Signing in as the colleague creates
 * online time, which is polled on the user server until it appears. Back as the admin, the agent
 * picker opened with the "onlinetime" module leads to OnlineTimeCountActivity for the colleague.
 * That screen must list a line for the current month.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(DeviceRunner.class)
public class OnlineTimeCountActivityTest extends ConsoleTestBase {

	/** A colleague's time online this month, after he was connected, picked from the agent tree. */
	@Test
	public void showsAColleaguesOnlineTime() {
		String admin = newUserName();
		register(admin, "abc12345");
		String colleague = addColleague(admin, "小李");
		// Signing in as the colleague is what records his online time. The loop waits up to 20000
		// ms for a non-empty list.
		signIn(colleague);
		String colleagueId = SysConfig.curAgentId;
		waitFor(() -> !((List<?>) remote(JavaRemoteUtils.getUserServer(), "onlineTimeManager", "getOnlineTimeList", colleagueId)).isEmpty(), 20000);

		signIn(admin);
		// The "module" extra makes the picker lead to the online-time screen.
		SelectAgentActivity select = Robolectric.buildActivity(SelectAgentActivity.class,
				new Intent().putExtra("module", "onlinetime")).setup().get();
		// The "未分组" group is tapped first, and then the colleague within it.
		tapText(find(select, R.id.agentListLayout), "未分组");
		tapText(find(select, R.id.agentListLayout), "小李");
		OnlineTimeCountActivity count = started(OnlineTimeCountActivity.class);
		assertEquals("小李", ((TextView) find(count, R.id.agentName)).getText().toString());
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, and %02d pads to two digits. For example,
		// January gives "<year>年01月：". This colon is the full-width one.
		String month = now.get(Calendar.YEAR) + "年" + String.format("%02d", now.get(Calendar.MONTH) + 1) + "月：";
		waitFor(() -> listShows((ListView) find(count, R.id.onlinetimelistview), month), 10000);
	}
}
