/*
 * Fills a fake contacts provider with rows and checks how the phone book screen sorts and indexes
 * them. The rows are a Chinese name, a digits-only name, a name with a leading space and one name
 * for each letter from A to Z. The list is read back as index label plus name. A touch near the
 * bottom of the side index must then scroll the list down.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.bean.Contancts;
import com.mobile.pro.prokf.start.AppStart.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(DeviceRunner.class)
public class MobileContanctsActivityTest extends PushTestBase {

	/** Contacts tab → phone book: contacts sorted under their index letter ("#" last, also for a name that starts with a space); the side index scrolls to a letter. */
	@Test
	public void phoneBookIsSortedByLetterAndIndexed() {
		// the phone's contacts book, as the start plays it
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		// rows is static, so it is cleared before filling to drop rows left by earlier runs.
		PhoneBook.rows.clear();
		PhoneBook.rows.add(new Object[]{1, "张三", "138 0000-0001"});
		PhoneBook.rows.add(new Object[]{2, "110", "110"});
		PhoneBook.rows.add(new Object[]{3, " 李四", "137"});
		// Adds "Zob" down to "Aob" in reverse order, so only sorting can put A first; ids are 100
		// plus the character code ('A' gives 165), and numbers are "139" followed by that code
		// ("13965").
		for (char x = 'Z'; x >= 'A'; x--) {
			PhoneBook.rows.add(new Object[]{100 + x, x + "ob", "139" + (int) x});
		}
		String a = newUserName();
		register(a, "abc12345");
		MainActivity main = login(a, "abc12345");
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_address_book).performClick();
		MobileContanctsActivity book = next(MobileContanctsActivity.class);
		ListView lv = book.findViewById(R.id.lv_default);
		// The loop waits until the adapter holds more than 28 items before reading the list.
		waitFor(() -> lv.getAdapter().getCount() > 28, 10000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Only Contancts items are collected, so any other adapter entries are skipped.
			if (lv.getAdapter().getItem(i) instanceof Contancts) {
				Contancts c = (Contancts) lv.getAdapter().getItem(i);
				names.add(c.getBooklable() + c.getName());
			}
		}
		assertEquals("AAob", names.get(0));
		assertEquals("ZZob", names.get(25));
		// The Chinese name sorts under Z, after the "Zob" row.
		assertEquals("Z张三", names.get(26));
		// Names that do not start with a letter, including the one with a leading space, go under
		// '#' after Z.
		assertEquals("# 李四", names.get(27));
		assertEquals("#110", names.get(28));
		// The contact after the letter rows has its number stored with the spaces and dash
		// removed.
		assertEquals("13800000001", ((Contancts) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 26)).getPhonenumber());

		View sidebar = book.findViewById(R.id.sidebar);
		// Touches the middle of the 26th of 27 equal slots of the index bar; after that touch the
		// list must have scrolled past position 10.
		float y = sidebar.getHeight() * 25.5f / 27;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		settle(200);
		assertTrue(lv.getFirstVisiblePosition() > 10);
	}
}
