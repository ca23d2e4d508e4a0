package com.mobile.pro.prokf.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garrotix.biz.service.bean.CmsItem;
import com.mobile.pro.prokf.CmsTestBase;
import com.mobile.pro.prokf.ConsoleTestBase;
import com.mobile.pro.prokf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.mobile.pro.prokf.DeviceRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;

@RunWith(DeviceRunner.class)
public class BusnessPublishActivityTest extends CmsTestBase {

	/**
	 * A shop is renewed from the swipe menu of "my shops": refused while the wallet is empty,
	 * paid once it is topped up (its 充值 button leads to the ways to pay); the listing then runs
	 * two months from today and the wallet is charged 2 x 50 yuan.
	 */
	@Test
	public void renewShopFromTheWallet() {
		MainActivity main = loginInNewCommunity();
		waitForCommunity();
		String title = "小店" + System.nanoTime();
		publish("business", title, "营业时间九点到五点");
		main.findViewById(R.id.custom_service).performClick();
		main.findViewById(R.id.sellerbutton).performClick();
		next(SellerActivity.class).tv_right.performClick();
		MySellerActivity mine = next(MySellerActivity.class);
		BusnessPublishActivity renew = renew(mine, title);
		waitForText(renew, "未生效");
		waitForText(renew, "50.0元/月");
		renew.findViewById(R.id.startDate).performClick();
		confirmDialog();
		renew.<EditText>findViewById(R.id.months).setText("2");
		renew.findViewById(R.id.btn_).performClick();
		waitFor(() -> "余额不足，请先充值".equals(toast()), 15000);

		renew.findViewById(R.id.payButton).performClick();
		next(PaySelectActivity.class);
		MoneyTestBase.topUpPaid("120");
		renew.findViewById(R.id.btn_).performClick();
		waitFor(renew::isFinishing, 15000);
		assertEquals("保存成功", toast());
		Calendar end = Calendar.getInstance();
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		end.set(Calendar.MILLISECOND, 0);
		end.add(Calendar.MONTH, 2);
		CmsItem renewed = (CmsItem) shadowOf(renew).getResultIntent().getSerializableExtra("cmsItem");
		assertEquals(end.getTime(), renewed.getEndTime());

		BusnessPublishActivity again = renew(mine, title);
		waitForText(again, "已生效");
		waitForText(again, new SimpleDateFormat("yyyy年MM月dd日").format(end.getTime()));
		waitForText(again, "$20.00元");
	}

	/** Opens the renewal of the shop titled title from the swipe menu of its row. */
	private static BusnessPublishActivity renew(MySellerActivity mine, String title) {
		PullToRefreshSwipeMenuListView list = mine.findViewById(R.id.foodList);
		waitForRow(list, title);
		ConsoleTestBase.swipeMenu(list, 0, "续费");
		return next(BusnessPublishActivity.class);
	}
}
