/*
 * A new agent opens the presence screen from the drawer and picks the entry at row 3. The test
 * then expects SysConfig and, within 10000 ms, the agent record on the user server to hold state
 * 3.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.garrotix.biz.service.bean.Agent;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class OnlineStateSettingActivityTest extends ConsoleTestBase {

	/** The presence picked in the drawer's screen is kept by the app and by the server when the screen closes. */
	@Test
	public void setsBusy() {
		MainActivity main = newAgent();
		OnlineStateSettingActivity screen = openFromDrawer(main, OnlineStateSettingActivity.class);
		ListView states = (ListView) find(screen, R.id.onlinestatelistview);
		// The busy entry must be present among the shown states.
		assertEquals(true, listShows(states, "忙碌"));
		// The row at position 3 is tapped, and the state stored is the same number, 3.
		tapRow(states, 3);
		// The screen is finished by hand, because the choice is kept when the screen closes.
		screen.finish();
		assertEquals(3, SysConfig.onlineState);
		// The server may lag behind the app, so its value is polled instead of asserted once.
		waitFor(() -> ((Agent) ((Map<?, ?>) remote(JavaRemoteUtils.getUserServer(), "agentService", "getAgentAndEx",
				SysConfig.curAgentId)).get("agent")).getAgentState() == 3, 10000);
	}
}
