/*
 * Tests becoming a volunteer from the grid on the community home. It opens the volunteer screen,
 * publishes an entry from it and finds the listed row with the publisher's name. Liking the row
 * must show a count of 1 on its button.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class VolunteerctivityTest extends CmsTestBase {

	/** Become a volunteer from the community home's grid; the entry is listed and can be liked. */
	@Test
	public void becomeVolunteerAndLike() {
		MainActivity main = loginInNewCommunity();
		// The community must be ready before its grid entry is looked up by text.
		waitForCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_volunteer)));
		Volunteerctivity screen = next(Volunteerctivity.class);
		waitForText(screen, "成为志愿者");
		String title = "周末值班" + System.nanoTime();
		publishFromScreen(screen, title, "每周六上午");
		// A row's title is the entry title followed by the publisher's agent name in parentheses.
		View row = waitForRow(screen, R.id.foodList, title + "(" + SysConfig.curAgent.getAgentName() + ")");
		row.findViewById(R.id.praisebutton).performClick();
		// After one like the button text is an icon character followed by the count 1.
		assertEquals("\ue63e1", ((TextView) row.findViewById(R.id.praisebutton)).getText().toString());
	}
}
