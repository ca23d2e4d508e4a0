/*
 * Exercises the message-alert settings screen, opened from a new agent's drawer. One test turns
 * the visitor online alert off, sets the time alert to 15 and saves. It then checks the toast, the
 * values now held in SysConfig, and the agent extension read back from the user server. The other
 * test clears the time field and expects an input tip while the screen stays open.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.garrotix.biz.service.bean.AgentEX;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class MsgAlertSettingActivityTest extends ConsoleTestBase {

	/** Turning the visitor alert off is saved on the server and in the app's settings. */
	@Test
	public void savesAlertOptions() {
		MainActivity main = newAgent();
		MsgAlertSettingActivity screen = openFromDrawer(main, MsgAlertSettingActivity.class);
		((ToggleButton) find(screen, R.id.me_msgalert_visit_online_alert)).setChecked(false);
		((EditText) find(screen, R.id.me_msgalert_visit_online_timealert)).setText("15");
		// tv_right is the save action. The wait that follows relies on the screen finishing once
		// the save completes.
		find(screen, R.id.tv_right).performClick();
		waitFor(screen::isFinishing, 10000);
		assertEquals("保存完成", toast());
		assertFalse(SysConfig.siteVisitOnlineAlert);
		assertEquals(15, SysConfig.sitiVisitTimeOutAlert);
		// getAgentAndEx answers a map. Its "agentex" entry carries the saved flags, where 0
		// matches the unchecked toggle.
		Map<?, ?> saved = (Map<?, ?>) remote(JavaRemoteUtils.getUserServer(), "agentService", "getAgentAndEx", SysConfig.curAgentId);
		assertEquals(0, ((AgentEX) saved.get("agentex")).getSiteVisitOnlineAlert());
	}

	/** Rule: the visitor time alert may not be empty. */
	@Test
	public void timeAlertIsRequired() {
		MainActivity main = newAgent();
		MsgAlertSettingActivity screen = openFromDrawer(main, MsgAlertSettingActivity.class);
		((EditText) find(screen, R.id.me_msgalert_visit_online_timealert)).setText("");
		find(screen, R.id.tv_right).performClick();
		// The expected toast comes from the string resource, so the check follows the app's own
		// tip text.
		waitFor(() -> screen.getString(R.string.me_msgalert_online_timeinput).equals(toast()), 5000);
		// With an empty time value the save is refused, so the screen must still be open.
		assertFalse(screen.isFinishing());
	}
}
