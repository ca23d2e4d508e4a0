/*
 * Checks that the web-chat entry in the contacts fragment's header opens CustomerServiceActivity
 * with the web-IM title. The entry view is a private field of AddressBookFragment, so it is read
 * through reflection.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.fragment.AddressBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.lang.reflect.Field;

@RunWith(DeviceRunner.class)
public class CustomerServiceActivityTest extends ConsoleTestBase {

	/** The "web chat" entry in the header of the contacts list opens the web-chat product page. */
	@Test
	public void webChatEntryOpensTheInfoPage() throws ReflectiveOperationException {
		MainActivity main = newAgent();
		Field entry = AddressBookFragment.class.getDeclaredField("webchat");
		entry.setAccessible(true);
		((View) entry.get(main.getMainPagerAdapter().getItem(2))).performClick();
		CustomerServiceActivity info = started(CustomerServiceActivity.class);
		assertEquals(info.getString(R.string.webim_label), ((TextView) find(info, R.id.tv_title)).getText().toString());
	}
}
