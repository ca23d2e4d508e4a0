package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mobile.pro.prokf.PushTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.bean.Contancts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileContanctsActivityTest extends PushTestBase {

	/** The phone's contacts book (the host's part): one phone number per contact. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[]{1, "张三", "138 0000-0001"});
			c.addRow(new Object[]{2, "110", "110"});
			for (char x = 'Z'; x >= 'A'; x--) {
				c.addRow(new Object[]{100 + x, x + "ob", "139" + (int) x});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Contacts tab → phone book: contacts sorted under their index letter ("#" last); the side index scrolls to a letter. */
	@Test
	public void phoneBookIsSortedByLetterAndIndexed() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		String a = newUserName();
		register(a, "abc12345");
		MainActivity main = login(a, "abc12345");
		main.findViewById(R.id.address_book).performClick();
		find(main, R.id.ll_address_book).performClick();
		MobileContanctsActivity book = next(MobileContanctsActivity.class);
		ListView lv = book.findViewById(R.id.lv_default);
		waitFor(() -> lv.getAdapter().getCount() > 27, 10000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Contancts) {
				Contancts c = (Contancts) lv.getAdapter().getItem(i);
				names.add(c.getBooklable() + c.getName());
			}
		}
		assertEquals("AAob", names.get(0));
		assertEquals("ZZob", names.get(25));
		assertEquals("Z张三", names.get(26));
		assertEquals("#110", names.get(27));
		assertEquals("13800000001", ((Contancts) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 26)).getPhonenumber());

		View sidebar = book.findViewById(R.id.sidebar);
		float y = sidebar.getHeight() * 25.5f / 27;
		long t = SystemClock.uptimeMillis();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		settle(200);
		assertTrue(lv.getFirstVisiblePosition() > 10);
	}
}
