package com.mobile.pro.prokf.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.mobile.pro.prokf.AppTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.model.Item;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** What the account tests (start, login, register, password, profile, logout, update) share. */
public abstract class AccountTestBase extends AppTestBase {

	@Before
	public void startProcess() {
		freshProcess();
	}

	/** Waits until the app starts an activity of class c (other starts on the way are passed over) and returns its intent. */
	public static Intent waitForStarted(Class<? extends Activity> c, long timeoutMs) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && c.getName().equals(next[0].getComponent().getClassName()), timeoutMs);
		return next[0];
	}

	/** Waits for the toast text. */
	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** Taps the drawer (MeFragment) entry that opens c and returns the intent the app starts. */
	public static Intent openFromDrawer(MainActivity main, Class<? extends Activity> c) {
		ListView lv = (ListView) find(main, R.id.lv_me);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof Item && c.getName().equals(((Item) item).getActivityName())) {
				lv.performItemClick(null, i, i);
				return waitForStarted(c, 5000);
			}
		}
		throw new AssertionError("no drawer entry for " + c.getName());
	}

	/** What a new app process starts from: nothing of an earlier run held in memory, the saved configuration read as XtApplication does. */
	public static void freshProcess() {
		newProcess();
		SysConfig.mainServerAddress = null;
		SysConfig.backupMainServerAddress1 = null;
		SysConfig.backupMainServerAddress2 = null;
		SysConfig.sysToken = "";
		SysConfig.loginList = null;
		SysConfig.readConfig(RuntimeEnvironment.getApplication());
	}
}
