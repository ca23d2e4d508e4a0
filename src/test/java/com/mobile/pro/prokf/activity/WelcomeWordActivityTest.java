/*
 * Tests the welcome-words screen. Its fields are filled from the server, and answerTimeOut being
 * non-empty marks the load as done. The first test edits the words and timeout, saves, and checks
 * the value both in SysConfig and on the server. The second test types markup, gets the server's
 * refusal toast and stays on the screen.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.AgentEX;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.Map;

@RunWith(DeviceRunner.class)
public class WelcomeWordActivityTest extends ConsoleTestBase {

	/** The words are loaded from the server, edited and saved there and in the app's settings. */
	@Test
	public void editsWelcomeWordsAndAnswerTimeout() {
		newAgent();
		WelcomeWordActivity screen = Robolectric.buildActivity(WelcomeWordActivity.class).setup().get();
		EditText timeout = (EditText) find(screen, R.id.answerTimeOut);
		waitFor(() -> timeout.getText().length() > 0, 10000);
		// A new agent starts with a timeout of 30 and the default waiting message.
		assertEquals("30", timeout.getText().toString());
		assertEquals("我正在为您准备资料，请稍等", ((EditText) find(screen, R.id.answerTimeOutMsg)).getText().toString());

		((EditText) find(screen, R.id.onLineWords)).setText("欢迎光临，请问有什么可以帮您？");
		timeout.setText("60");
		find(screen, R.id.tv_right).performClick();
		// Saving closes the screen once the server accepts.
		waitFor(screen::isFinishing, 10000);
		// The saved timeout is also held in the app's settings, as the number 60.
		assertEquals(60, SysConfig.agentex.getAnswerTimeOut());
		// The server returns the agent and its extended record together, in a map keyed agent and
		// agentex.
		Map<?, ?> saved = (Map<?, ?>) remote(JavaRemoteUtils.getUserServer(), "agentService", "getAgentAndEx", SysConfig.curAgentId);
		assertEquals("欢迎光临，请问有什么可以帮您？", ((Agent) saved.get("agent")).getOnLineWords());
		assertEquals(60, ((AgentEX) saved.get("agentex")).getAnswerTimeOut());
	}

	/** Rule: markup in the words is refused by the server and the screen stays. */
	@Test
	public void refusesMarkup() {
		newAgent();
		WelcomeWordActivity screen = Robolectric.buildActivity(WelcomeWordActivity.class).setup().get();
		EditText words = (EditText) find(screen, R.id.offLineWords);
		// Markup is typed only after loading, so the server's values do not overwrite it.
		waitFor(() -> ((EditText) find(screen, R.id.answerTimeOut)).getText().length() > 0, 10000);
		words.setText("<script>x</script>");
		find(screen, R.id.tv_right).performClick();
		waitFor(() -> "内容包含不合法字符".equals(toast()), 10000);
		// A refused save leaves the screen open.
		assertFalse(screen.isFinishing());
	}
}
