/*
 * Tests buying and upgrading a service plan and the server's refusals. The first test reads a
 * fresh user's six-character referral code, then registers a buyer, tops up its wallet, buys three
 * months of a plan with that code and upgrades it. It checks the plan screen, the wallet's payment
 * list and the referrer's commission list. Each screen started for a result is finished by the
 * app, and passResult carries its result back to the screen that started it, so that screen can
 * refresh. The second test walks through the refusals in order: missing month count, wrong code,
 * then a short wallet.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ServicePlanManagerActivityTest extends MoneyTestBase {

	/**
	 * With the referral commission: a trial account buys 3 months of a plan from its wallet with a
	 * referral code, then upgrades it; the screen shows the plan in service, the wallet lists the
	 * payments and the code's owner earns a commission.
	 */
	@Test
	public void planIsBoughtAndUpgradedFromTheWallet() {
		newUser();
		// The referrer's login name is saved so the test can log back in later and see the
		// commission.
		String referrer = SysConfig.curAgent.getUserName();
		RecommendCodeActivity share = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
		TextView codeView = share.findViewById(R.id.recommend_code);
		// The code is read only once the view holds six characters, meaning it has loaded.
		waitFor(() -> codeView.getText().length() == 6, 10000);
		String code = codeView.getText().toString();

		String buyer = newUserName();
		register(buyer, PWD);
		loginConnected(buyer);
		// 200 is enough for both payments below, 90.00 and 60.00.
		topUpPaid("200");
		ServicePlanManagerActivity manager = Robolectric.buildActivity(ServicePlanManagerActivity.class).setup().get();
		waitFor(() -> manager.findViewById(R.id.buybutton).getVisibility() == View.VISIBLE, 10000);
		// A new account starts on the trial plan, marked as in service during its trial.
		assertEquals("试用版", text(manager, R.id.servicePlanName));
		assertEquals("服务中(试用期)", text(manager, R.id.serviceStatus));

		manager.findViewById(R.id.buybutton).performClick();
		ServicePlanListActivity plans = started(ServicePlanListActivity.class);
		ListView list = plans.findViewById(R.id.servicePlanList);
		assertEquals(3, rowCount(list));
		// Picks the second of the three plans, which the screen then shows as the bought plan.
		list.performItemClick(null, 1, 0);
		GotoBuyServicePlanActivity buy = started(GotoBuyServicePlanActivity.class);
		waitFor(() -> text(buy, R.id.givemonthinfotext).startsWith("优惠规则"), 10000);
		type(buy, R.id.buyCount, "3");
		// Three months cost 90.00 in total, 30.00 a month.
		assertTrue(text(buy, R.id.pricecountinfo).contains("90.00"));
		// Three months earn no bonus months under the rule text loaded above.
		assertEquals("无赠送", text(buy, R.id.givemonthLabel));
		type(buy, R.id.recommendCode, code);
		buy.findViewById(R.id.buybutton).performClick();
		// The purchase needs a confirm before it is sent.
		confirm();
		waitForToast("操作成功");
		// Results go back in order, buy to the list and then the list to the manager, as each
		// screen finishes.
		passResult(buy, plans);
		passResult(plans, manager);
		assertEquals("基础版", text(manager, R.id.servicePlanName));
		assertEquals("服务中", text(manager, R.id.serviceStatus));
		assertEquals(View.VISIBLE, manager.findViewById(R.id.gotobuybutton).getVisibility());

		manager.findViewById(R.id.upgradebutton).performClick();
		ServicePlanListActivity dearer = started(ServicePlanListActivity.class);
		ListView dearerList = dearer.findViewById(R.id.servicePlanList);
		// Only two plans are offered for the upgrade, and the second is chosen.
		assertEquals(2, rowCount(dearerList));
		dearerList.performItemClick(null, 1, 0);
		GotoBuyServicePlanActivity upgrade = started(GotoBuyServicePlanActivity.class);
		// The upgrade form fills its own month count; the test waits for 2 and does not type it.
		waitFor(() -> text(upgrade, R.id.buyCount).equals("2"), 10000);
		// The upgrade is priced at 60.00 for the two months.
		assertTrue(text(upgrade, R.id.pricecountinfo).contains("60.00"));
		upgrade.findViewById(R.id.upgradebutton).performClick();
		confirm();
		waitForToast("操作成功");
		passResult(upgrade, dearer);
		passResult(dearer, manager);
		assertEquals("标准版", text(manager, R.id.servicePlanName));

		ListView paid = Robolectric.buildActivity(OutMoneyRecordActivity.class).setup().get().findViewById(R.id.payRecordlist);
		// Two payments are expected, newest first: the upgrade at row 0 and the purchase at row 1.
		waitFor(() -> rowCount(paid) == 2, 10000);
		assertEquals("升级到标准版", text(row(paid, 0), R.id.notes));
		assertEquals("购买基础版3个月", text(row(paid, 1), R.id.notes));

		loginConnected(referrer);
		ListView earned = Robolectric.buildActivity(RecommendCodeMoneyRecordActivity.class).setup().get().findViewById(R.id.payRecordlist);
		waitFor(() -> rowCount(earned) == 1, 10000);
		// The single commission row shows 9.00, a tenth of the 90.00 purchase made with the code.
		assertTrue(text(row(earned, 0), R.id.paycount).contains("9.00"));
	}

	/** The server's checks on a purchase: a wrong referral code, then a short wallet. */
	@Test
	public void purchaseIsRefusedWithWrongCodeOrShortWallet() {
		newUser();
		ServicePlanManagerActivity manager = Robolectric.buildActivity(ServicePlanManagerActivity.class).setup().get();
		waitFor(() -> manager.findViewById(R.id.buybutton).getVisibility() == View.VISIBLE, 10000);
		manager.findViewById(R.id.buybutton).performClick();
		ServicePlanListActivity plans = started(ServicePlanListActivity.class);
		plans.<ListView>findViewById(R.id.servicePlanList).performItemClick(null, 1, 0);
		GotoBuyServicePlanActivity buy = started(GotoBuyServicePlanActivity.class);
		// With no month count entered the form refuses at once, with no confirm dialog.
		buy.findViewById(R.id.buybutton).performClick();
		waitForToast("请正确输入月数");
		type(buy, R.id.buyCount, "1");
		type(buy, R.id.recommendCode, "nosuch");
		buy.findViewById(R.id.buybutton).performClick();
		confirm();
		waitForToast("推荐码错误");
		// With the code cleared the request gets past the code check; this test never tops up the
		// wallet, so the balance check fails next.
		type(buy, R.id.recommendCode, "");
		buy.findViewById(R.id.buybutton).performClick();
		confirm();
		waitForToast("余额不足，请先充值");
		// None of the refused attempts set a success result, so the result code is still the
		// default cancel.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
	}

	/**
	 * Reads the text of the view with this id; the view must be a TextView or the cast fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The host's part when a screen started for a result finishes: its result goes to the starter. */
	static void passResult(Activity done, Activity starter) {
		// Waits for done to finish so its result code and intent are final. It then feeds them to
		// starter, using done's starting intent to tell which startActivityForResult call the
		// result answers.
		waitFor(done::isFinishing, 5000);
		shadowOf(starter).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}
}
