/*
 * Tests the common-words settings screen of the agent console. One test adds a word through the
 * rich-text editor, changes it and then deletes it through the row's swipe menu, checking the list
 * after each step and the server at the end. The other test checks that the editor refuses an
 * empty word. The static write helper fills and saves the editor the screen started, then feeds
 * the editor's result intent back into the screen through its Robolectric shadow, so the screen
 * handles the saved text as if the editor had returned.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.List;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

@RunWith(DeviceRunner.class)
public class CommWordsTypeSettingActivityTest extends ConsoleTestBase {

	/** Common words are added, changed and deleted through the rich-text editor and the row's swipe menu. */
	@Test
	public void addsEditsAndDeletesCommonWords() {
		MainActivity main = newAgent();
		CommWordsTypeSettingActivity screen = openFromDrawer(main, CommWordsTypeSettingActivity.class);
		PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) find(screen, R.id.commwordlistview);

		find(screen, R.id.tv_right).performClick();
		write(screen, "您好，欢迎咨询");
		waitFor(() -> listShows(list, "您好，欢迎咨询"), 10000);

		swipeMenu(list, 0, "修改");
		write(screen, "您好，请稍等");
		// Both conditions must hold, so the edit is seen to replace the row rather than add a
		// second one next to it.
		waitFor(() -> listShows(list, "您好，请稍等") && !listShows(list, "您好，欢迎咨询"), 10000);

		swipeMenu(list, 0, "删除");
		waitFor(() -> !listShows(list, "您好，请稍等"), 10000);
		// The server's list for the current agent is asked directly, so the delete is proven to
		// reach the server and not only the adapter; it is expected empty because the test added
		// just this one word.
		assertTrue(((List<?>) remote(JavaRemoteUtils.getUserServer(), "commWordsManager", "getCommWordsList", SysConfig.curAgentId)).isEmpty());
	}

	/** Rule: the editor refuses empty words. */
	@Test
	public void emptyWordsAreRefused() {
		MainActivity main = newAgent();
		CommWordsTypeSettingActivity screen = openFromDrawer(main, CommWordsTypeSettingActivity.class);
		find(screen, R.id.tv_right).performClick();
		RichEditActivity edit = started(RichEditActivity.class);
		find(edit, R.id.tv_right).performClick();
		waitFor(() -> edit.getString(R.string.notnull).equals(toast()), 5000);
		// The refusal shows only as a toast; the editor stays open.
		assertFalse(edit.isFinishing());
	}

	/** Types text into the editor the screen opened, saves it and hands the editor's result back to the screen. */
	static void write(CommWordsTypeSettingActivity screen, String text) {
		RichEditActivity edit = started(RichEditActivity.class);
		((EditText) find(edit, R.id.et_content)).setText(text);
		find(edit, R.id.tv_right).performClick();
		// Checking that the editor is finishing proves it accepted the text; its own start intent
		// is passed back so the screen can match the result to its request.
		assertTrue(edit.isFinishing());
		shadowOf(screen).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
	}
}
