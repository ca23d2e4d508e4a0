/*
 * Drives the red packet (tip) flow end to end against the test server. A second user is registered
 * and put online as the receiver. A new user then tops up and sets a fund password, and the amount
 * typed in SendRedPackageDialog goes on to PayRedPackageActivity, where a wrong password and then
 * the right one are tried. Afterwards the receiver's device is checked for the push and the
 * receiver's income list for the record. The second test walks the refusals in the order the
 * screens check them: an amount over the limit, a tip to oneself, an empty balance, then an unset
 * fund password. The redPackage helper reads the sender fields from SysConfig.curAgent, so it
 * works only after a user is logged in.
 */
package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.garrotix.biz.service.bean.Agent;
import com.garrotix.biz.service.bean.RedPackage;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.dialog.SendRedPackageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.mobile.pro.prokf.DeviceRunner;

@RunWith(DeviceRunner.class)
public class PayRedPackageActivityTest extends MoneyTestBase {

	/**
	 * A red packet to an author, as a CMS item offers it (SendRedPackageDialog, then
	 * PayRedPackageActivity with the fund password), goes from the sender's wallet to the author's;
	 * the notice reaches the author's phone, and the author's income records show the red packet.
	 */
	@Test
	public void redPacketGoesFromTheWalletToTheAuthor() {
		// The author is registered and brought online before the sender is created, so that
		// authorPhone is already listening when the notice is pushed.
		String author = newUserName();
		register(author, PWD);
		Agent authorAgent = agentOf(author);
		Device authorPhone = online(authorAgent);

		MainActivity main = newUser();
		// The 50 top-up is what the pay screen's balance line must later show as 50.00, and the
		// password set here is the one the second pay attempt uses.
		topUpPaid("50");
		setPayPwd("135790");
		SendRedPackageDialog dialog = new SendRedPackageDialog();
		dialog.setRedPackage(redPackage(authorAgent.getId(), authorAgent.getAgentName()));
		dialog.setRelationTitle("春天的相册");
		dialog.setServerAddress(HOST);
		dialog.show(main.getSupportFragmentManager(), "SendRedPackageDialog");
		// The dialog's view exists only after show has been processed, so the amount field and the
		// button are touched only once the view is there and the send button is enabled.
		waitFor(() -> dialog.getView() != null && dialog.getView().findViewById(R.id.sendRedPackageButton).isEnabled(), 10000);
		((TextView) dialog.getView().findViewById(R.id.moneyred)).setText("5.2");
		dialog.getView().findViewById(R.id.sendRedPackageButton).performClick();

		// The dialog's click starts the pay screen, whose amount field must show the typed 5.2
		// unchanged.
		PayRedPackageActivity pay = started(PayRedPackageActivity.class);
		assertEquals("5.2", ((TextView) pay.findViewById(R.id.tv_moneyCount)).getText().toString());
		TextView count = pay.findViewById(R.id.moneycountinfo);
		waitFor(() -> count.getText().toString().contains("50.00"), 10000);
		// A password that differs in its last digit must be refused with a toast while the screen
		// stays open, so the right password is typed into the same activity.
		type(pay, R.id.tv_paypwd, "135791");
		pay.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("付款密码错误");
		type(pay, R.id.tv_paypwd, "135790");
		pay.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("打赏成功");
		waitFor(pay::isFinishing, 5000);

		// The author's device must receive a message whose JSON carries acceptRedPackageAgentId
		// equal to the author's id.
		waitFor(() -> authorPhone.got("\"acceptRedPackageAgentId\":\"" + authorAgent.getId() + "\""), 10000);

		// Logging in as the author makes the income screen list the author's records. Exactly one
		// row is expected because the author is new, and the amount is shown with two decimals, so
		// 5.2 becomes 5.20.
		loginConnected(author);
		InComeMoneyRecordActivity income = Robolectric.buildActivity(InComeMoneyRecordActivity.class).setup().get();
		ListView list = income.findViewById(R.id.payRecordlist);
		waitFor(() -> rowCount(list) == 1, 10000);
		assertTrue(text(row(list, 0), R.id.notes).endsWith("打赏了红包(春天的相册)"));
		assertTrue(text(row(list, 0), R.id.paycount).contains("5.20"));
	}

	/** The checks before paying: the amount and the receiver in the dialog, the balance and password on the pay screen. */
	@Test
	public void refusesSelfTipEmptyWalletAndMissingPassword() {
		MainActivity main = newUser();
		SendRedPackageDialog self = new SendRedPackageDialog();
		self.setRedPackage(redPackage(SysConfig.curAgentId, SysConfig.curAgent.getAgentName()));
		self.show(main.getSupportFragmentManager(), "SendRedPackageDialog");
		waitFor(() -> self.getView() != null && self.getView().findViewById(R.id.sendRedPackageButton).isEnabled(), 10000);
		((TextView) self.getView().findViewById(R.id.moneyred)).setText("21");
		self.getView().findViewById(R.id.sendRedPackageButton).performClick();
		// 21 is over the 20 limit named in the toast, so it is refused before the receiver is
		// checked. With 3 the receiver check is reached, and it refuses because receiver and
		// sender are both the current user.
		waitForToast("红包不能超过20元");
		((TextView) self.getView().findViewById(R.id.moneyred)).setText("3");
		self.getView().findViewById(R.id.sendRedPackageButton).performClick();
		waitForToast("不能打赏自己");

		// The pay screen is built directly with the extras the dialog would pass, for a receiver
		// other than the user and an amount of 3. A new user's balance is 0.00, so the balance
		// check refuses.
		RedPackage rp = redPackage("someone-else", "作者");
		rp.setMoneyCount(3);
		android.content.Intent intent = new android.content.Intent().putExtra("payName", "打赏红包(作者)").putExtra("redPackage", rp);
		PayRedPackageActivity pay = Robolectric.buildActivity(PayRedPackageActivity.class, intent).setup().get();
		TextView count = pay.findViewById(R.id.moneycountinfo);
		waitFor(() -> count.getText().toString().contains("0.00"), 10000);
		pay.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("余额不足，请先充值");
		// After a 10 top-up the screen is rebuilt from the same intent so that it loads the new
		// balance. The balance now covers 3, so the next check, the unset fund password, is the
		// one that refuses.
		topUpPaid("10");
		pay = Robolectric.buildActivity(PayRedPackageActivity.class, intent).setup().get();
		TextView count2 = pay.findViewById(R.id.moneycountinfo);
		waitFor(() -> count2.getText().toString().contains("10.00"), 10000);
		pay.findViewById(R.id.payMoneyButton).performClick();
		waitForToast("请先设置付款密码");
	}

	/** The red packet as ShowCmsItemActivity fills it for the author of an item. */
	static RedPackage redPackage(String authorId, String authorName) {
		RedPackage rp = new RedPackage();
		rp.setCatalogName("album");
		rp.setAcceptRedPackageAgentHostAddress(HOST);
		rp.setAcceptRedPackageAgentId(authorId);
		rp.setAcceptRedPackageAgentName(authorName);
		rp.setRelationId("item-1");
		// The sender fields are read from SysConfig.curAgent when the method is called. The
		// catalog name and relation id are the same fixed values in both tests.
		rp.setSenderPublishPointId(SysConfig.curAgent.getPublishPointId());
		rp.setSenderAgentNo(SysConfig.curAgent.getUserName());
		rp.setSenderHostAddress(HOST);
		rp.setSenderId(SysConfig.curAgentId);
		rp.setSenderName(SysConfig.curAgent.getAgentName());
		return rp;
	}
}
