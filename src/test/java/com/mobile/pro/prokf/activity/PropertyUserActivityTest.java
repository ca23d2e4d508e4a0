package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyUserActivityTest extends CmsTestBase {

	/** G2: the community's founder applies as property staff with the required photos, is listed and liked. */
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
		String name = "王" + System.nanoTime();
		apply.<EditText>findViewById(R.id.name).setText(name);
		apply.<EditText>findViewById(R.id.idnumber).setText("12345");
		apply.tv_right.performClick();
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
		returnResult(apply, staff);

		View row = waitForRow(staff, R.id.propertylistview, name + "(已审核)");
		row.findViewById(R.id.praisebutton).performClick();
		assertEquals("\uE63E1", ((TextView) row.findViewById(R.id.praisebutton)).getText().toString());
	}
}
