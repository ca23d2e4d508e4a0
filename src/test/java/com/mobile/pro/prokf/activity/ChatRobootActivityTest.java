/*
 * Tests the chat robot reached from the address book. An unknown question gets the don't-know
 * reply, and the teach link on that row opens a dialog that refuses an empty answer and then
 * stores the typed one. After the screen is cleared, a differently worded question gets the taught
 * answer. ask types into the robot's input view and taps its send text, and row builds adapter
 * rows to find the one showing a text.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.ImTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.customview.RobotChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ChatRobootActivityTest extends ImTestBase {

	/** The robot does not know an answer, is taught it, and gives it when asked alike again. */
	@Test
	public void robotIsTaughtAnAnswer() {
		MainActivity main = newConnectedAgent();
		find(main, R.id.address_book).performClick();
		waitFor(() -> find(main, R.id.ll_chatroboot) != null, 5000);
		find(main, R.id.ll_chatroboot).performClick();
		ChatRobootActivity robot = started(ChatRobootActivity.class);
		ListView messages = (ListView) find(robot, R.id.robotmsglistview);
		// the greeting; translating it into the receive language needs a package
		waitFor(() -> listShows(messages, "有事奏欠欠，无事退朝"), 10000);

		ask(robot, "几点开门");
		waitFor(() -> listShows(messages, "我不知道怎么回答，你可以教我哦"), 10000);
		// The teach link is in the row that shows the don't-know reply. After settling, the dialog
		// is fetched as the fragment tagged createRobotChatDialog.
		tap(row(messages, "我不知道怎么回答"), "教我回答");
		settle(200);
		View dialog = ((DialogFragment) robot.getSupportFragmentManager().findFragmentByTag("createRobotChatDialog")).getView();
		dialog.findViewById(R.id.button_submit).performClick();
		waitFor(() -> robot.getString(R.string.notnull).equals(toast()), 5000);
		((EditText) dialog.findViewById(R.id.chatanswer)).setText("每天早上九点开门");
		dialog.findViewById(R.id.button_submit).performClick();
		waitFor(() -> listShows(messages, "我已经学会了哦,谢谢您") && listShows(messages, "每天早上九点开门"), 10000);
		// Once the robot is taught, that row's holdme view must be hidden.
		assertEquals(View.GONE, row(messages, "我不知道怎么回答").findViewById(R.id.holdme).getVisibility());

		// The right button clears the messages, so the taught answer must be gone before the
		// question is asked again.
		robot.findViewById(R.id.tv_right).performClick();
		assertFalse(listShows(messages, "每天早上九点开门"));
		// The wording differs from the taught question but must still get the taught answer.
		ask(robot, "请问几点开门？");
		waitFor(() -> listShows(messages, "每天早上九点开门"), 10000);
	}

	private static void ask(ChatRobootActivity robot, String question) {
		RobotChatInputView input = (RobotChatInputView) find(robot, R.id.chat_input);
		input.getEt_input().setText(question);
		tap(input, robot.getString(R.string.send));
	}

	/**
	 * Rows are freshly built with getView(i, null, list), so rows that are off screen are found
	 * too. The first row showing text wins, and if none matches the test fails.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (shows(v, text)) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
