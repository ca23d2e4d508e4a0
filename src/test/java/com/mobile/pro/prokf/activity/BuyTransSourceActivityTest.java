/*
 * Tests the translation settings and the purchase of translation packages for a new agent. Turning
 * on receive translation and picking a language updates SysConfig. The settings' right button
 * leads to the package list and then to the buy screen, where two templates load and a quantity of
 * 2 prices at ￥20.0. Buying is refused until the wallet is topped up, and the bought package then
 * shows in a newly built package list. A second test checks the empty and over-limit quantity
 * toasts, and a recursive helper searches every AdapterView under a view for a text.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class BuyTransSourceActivityTest extends ConsoleTestBase {

	/**
	 * Translation settings are kept; a translation package is bought from the wallet (refused
	 * while the balance is short) and then listed as usable.
	 */
	@Test
	public void setsTranslationAndBuysAPackage() {
		MainActivity main = newAgent();
		TranslateServiceActivity settings = openFromDrawer(main, TranslateServiceActivity.class);
		((ToggleButton) find(settings, R.id.receiveTranslate)).setChecked(true);
		((Spinner) find(settings, R.id.receiveTranslateLanguage)).setSelection(2);
		// Spinner position 2 must end up as en; the value is polled for up to 5 s rather than read
		// at once.
		waitFor(() -> "en".equals(SysConfig.receiveTransLng), 5000);
		assertTrue(SysConfig.receiveTransEnable);

		find(settings, R.id.tv_right).performClick();
		TransSourceActivity packages = started(TransSourceActivity.class);
		find(packages, R.id.tv_right).performClick();
		BuyTransSourceActivity buy = started(BuyTransSourceActivity.class);
		RecyclerView templates = (RecyclerView) find(buy, R.id.recyclerView);
		// Both conditions must hold before a quantity is typed: the adapter holds its 2 templates
		// and tv_amount has been filled.
		waitFor(() -> templates.getAdapter().getItemCount() == 2 && ((TextView) find(buy, R.id.tv_amount)).getText().length() > 0, 10000);
		EditText number = (EditText) find(buy, R.id.et_num);
		number.setText("2");
		// The total for a quantity of 2 must read ￥20.0.
		assertEquals("￥20.0", ((TextView) find(buy, R.id.tv_money)).getText().toString());
		find(buy, R.id.btn_buy).performClick();
		waitFor(() -> "余额不足，请充值".equals(toast()), 10000);

		// A top-up of 50 covers the ￥20.0 total, so the same click now succeeds, and the screen
		// finishes.
		MoneyTestBase.topUpPaid("50");
		find(buy, R.id.btn_buy).performClick();
		waitFor(() -> "购买成功".equals(toast()) && buy.isFinishing(), 10000);

		// A new TransSourceActivity is built, so its list is loaded after the purchase and the
		// screen opened before it is not reused.
		TransSourceActivity after = Robolectric.buildActivity(TransSourceActivity.class).setup().get();
		waitFor(() -> anyListShows(after.getWindow().getDecorView(), "资源包名称：翻译1万字符"), 10000);
	}

	/** Rules the buy screen checks: a quantity is needed and may not pass the package's limit. */
	@Test
	public void quantityIsChecked() {
		newAgent();
		BuyTransSourceActivity buy = Robolectric.buildActivity(BuyTransSourceActivity.class).setup().get();
		waitFor(() -> ((RecyclerView) find(buy, R.id.recyclerView)).getAdapter().getItemCount() == 2, 10000);
		((EditText) find(buy, R.id.et_num)).setText("");
		// An emptied quantity is refused with a toast asking for one.
		find(buy, R.id.btn_buy).performClick();
		waitFor(() -> "请输入购买数量".equals(toast()), 5000);
		((EditText) find(buy, R.id.et_num)).setText("6");
		// A quantity of 6 is refused with a toast naming 5 as the maximum.
		find(buy, R.id.btn_buy).performClick();
		waitFor(() -> "最大购买数量为5".equals(toast()), 5000);
	}

	/**
	 * Depth-first walk that returns true at the first AdapterView whose listShows finds text. An
	 * AdapterView whose rows don't match is still searched through its children, since it is also
	 * a ViewGroup. A leaf view that is not an AdapterView gives false.
	 */
	private static boolean anyListShows(View v, String text) {
		if (v instanceof AdapterView && listShows((AdapterView<?>) v, text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (anyListShows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
