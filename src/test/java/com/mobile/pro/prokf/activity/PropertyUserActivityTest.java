/*
 * Tests the property-staff screens of a new community against the server. Every test starts from
 * loginInNewCommunity. All but the first also use becomePropertyStaff, whose entry the later tests
 * find listed as 李经理 with the company 安居物业. The first test walks CreatePropertyActivity's checks
 * in order (name, 18-character id number, front id photo) before a full application, hands its
 * result to the staff list by hand and likes the new row. The others edit the user's own entry and
 * delete it from the menu, comment on a staff page, and open a chat with the staff member as
 * another user. Results are checked both on screen and by direct server calls.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.PropertyUser;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PropertyUserActivityTest extends CmsTestBase {

	/** The community's founder applies as property staff with the required photos, is listed and liked. */
	@Test
	public void applyAsPropertyStaffAndLike() {
		MainActivity main = loginInNewCommunity();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_wuguao)));
		PropertyUserActivity staff = next(PropertyUserActivity.class);
		waitForText(staff, "我是物管").performClick();
		CreatePropertyActivity apply = next(CreatePropertyActivity.class);

		apply.tv_right.performClick();
		assertEquals("请填写姓名", toast());
		// The nanoTime suffix makes the name unique, so the row found later belongs to this
		// application.
		String name = "王" + System.nanoTime();
		apply.<EditText>findViewById(R.id.name).setText(name);
		apply.<EditText>findViewById(R.id.idnumber).setText("12345");
		apply.tv_right.performClick();
		// Five digits fail the id number check, which asks for 18. The value set next passes it.
		assertEquals("身份证号为18位数字", toast());
		apply.<EditText>findViewById(R.id.idnumber).setText("11010119900307803X");
		apply.<EditText>findViewById(R.id.companyName).setText("安居物业");
		apply.<EditText>findViewById(R.id.postion).setText("经理");
		apply.<EditText>findViewById(R.id.phoneNumber).setText("13800000000");
		apply.tv_right.performClick();
		assertEquals("身份证正面照片不能为空", toast());
		pickImage(apply, apply.findViewById(R.id.idFrontImg), "front.png");
		pickImage(apply, apply.findViewById(R.id.idBackImg), "back.png");
		pickImage(apply, apply.findViewById(R.id.wordImg), "work.png");
		apply.tv_right.performClick();
		// The form's result is handed to the staff list by hand so that the list reloads and shows
		// the new row.
		returnResult(apply, staff);

		// The new row must show 已审核 appended to the name right after applying.
		View row = waitForRow(staff, R.id.propertylistview, name + "(已审核)");
		row.findViewById(R.id.praisebutton).performClick();
		assertEquals("\uE63E1", ((TextView) row.findViewById(R.id.praisebutton)).getText().toString());
	}

	/** Staff edit their own entry from its row (the change is kept and shown on its page), then delete it from the menu. */
	@Test
	public void editAndDeleteOwnEntry() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		PropertyUser entry = becomePropertyStaff();
		main.findViewById(R.id.custom_service).performClick();
		tap(waitForText(main, main.getString(R.string.main_grid_wuguao)));
		PropertyUserActivity staff = next(PropertyUserActivity.class);
		waitForRow(staff, R.id.propertylistview, "李经理(已审核)").findViewById(R.id.editbutton).performClick();
		CreatePropertyActivity edit = next(CreatePropertyActivity.class);
		assertEquals("安居物业", edit.<EditText>findViewById(R.id.companyName).getText().toString());
		edit.<EditText>findViewById(R.id.name).setText("李主任");
		// the entry was saved without the required photos
		pickImage(edit, edit.findViewById(R.id.idFrontImg), "front.png");
		pickImage(edit, edit.findViewById(R.id.idBackImg), "back.png");
		pickImage(edit, edit.findViewById(R.id.wordImg), "work.png");
		edit.tv_right.performClick();
		returnResult(edit, staff);
		waitForRow(staff, R.id.propertylistview, "李主任(已审核)");
		// The new name is also read back from the server by the entry's id, so the change is
		// proven stored and not only listed.
		assertEquals("李主任", ((PropertyUser) call(HOST, "propertyUserManager", "getPropertyUser", entry.getId())).getName());
		clickRow(staff.findViewById(R.id.propertylistview), "李主任(已审核)");
		ShowPropertyActivity show = next(ShowPropertyActivity.class);
		waitFor(() -> "李主任".equals(show.<TextView>findViewById(R.id.name).getText().toString()), 15000);

		// Deleting goes through the menu popup and a confirm dialog. Afterwards 我是物管 is shown
		// again, the row is gone, and the server returns null for the id.
		staff.iv_right.performClick();
		tap(inPopup("删除物管"));
		confirmDialog();
		waitForText(staff, "我是物管");
		assertNull(findText(staff.findViewById(R.id.propertylistview), "李主任(已审核)"));
		assertNull(call(HOST, "propertyUserManager", "getPropertyUser", entry.getId()));
	}

	/** On a staff member's page a comment is typed into its input field and sent with 发送 (readable on its button): it is listed. */
	@Test
	public void commentOnStaffPage() {
		loginInNewCommunity();
		waitForCommunity();
		PropertyUser entry = becomePropertyStaff();
		ShowPropertyActivity show = Robolectric.buildActivity(ShowPropertyActivity.class, new android.content.Intent()
				.putExtra("propertyUserId", entry.getId()).putExtra("serverAddress", HOST)).setup().get();
		waitForText(show, "李经理");
		show.<EditText>findViewById(R.id.et_input).setText("服务周到");
		TextView send = waitForText(show, "发送");
		// The send button's text colour must differ from its background colour, so that 发送 can be
		// read.
		assertNotEquals(send.getCurrentTextColor(), ((ColorDrawable) send.getBackground()).getColor());
		send.performClick();
		waitForRow(show.<android.widget.ListView>findViewById(R.id.cmsDiscussList), "服务周到");
	}

	/** Another resident on a staff member's page (as the staff list opens it) taps the staff member: a chat with them opens. */
	@Test
	public void contactStaff() {
		loginInNewCommunity();
		waitForCommunity();
		PropertyUser entry = becomePropertyStaff();
		String user = newUserName();
		register(user, "abc12345");
		login(user, "abc12345");
		ShowPropertyActivity show = Robolectric.buildActivity(ShowPropertyActivity.class, new android.content.Intent()
				.putExtra("propertyUserId", entry.getId()).putExtra("serverAddress", HOST)).setup().get();
		waitForText(show, "李经理");
		show.findViewById(R.id.userlayout).performClick();
		ChatActivity chat = next(ChatActivity.class);
		// started holds the last start the helpers recorded. Its chat object must be the entry's
		// creator, matched by user name, and the chat title must be the creator's name.
		Agent peer = (Agent) started.getSerializableExtra("key_chat_object");
		assertEquals(entry.getCreaterId(), peer.getUserName());
		assertEquals(entry.getCreaterName(), chat.tv_title.getText().toString());
	}
}
