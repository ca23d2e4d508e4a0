/*
 * Shows an ad item for the current community and lets the agent pay to buy it or extend it by a
 * number of months. Opening the screen starts a chain: the ad item is fetched from the server at
 * `serverAddress`, and only once it arrives is the community fetched. The agent's balance is
 * fetched separately on open and again on every resume. The remote callbacks post numbered
 * messages (4 to 9) to `mHandler`, which updates the views and the shared fields. The start date
 * and the month count drive a live end date and total price. The save button checks its inputs and
 * calls `payAdMoney`, then returns the updated item to the caller.
 */
package com.mobile.pro.prokf.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.Community;
import com.garrotix.biz.service.bean.MainAgent;
import com.garrotix.biz.service.bean.MainPublishPoint;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AdPublishActivity extends BaseActivity {

	private TextView endDate;
	private TextView startDate;
	private TextView title;
	private TextView priceinfo;
	private TextView monthslabel;
	private EditText months;
	private String serverAddress;
	private String cmsItemId;
	private Button button;
	private Button payButton;
	private CmsItem adCmsItem;
	private MainPublishPoint mainPublishPoint;
	private MainAgent mainAgent;
	private Date selectStartDate;
	private Date selectEndDate;
	private TextView pricecountinfo;
	private TextView moneycountinfo;
	private TextView statusinfo;
	/**
	 * Becomes true only when the community message arrives, and that request is sent only after
	 * `adCmsItem` is set. The save button checks this flag so that `adCmsItem` and
	 * `SysConfig.community` are both filled before any payment.
	 */
	private boolean isloaded = false;

	/**
	 * Year, month and day pattern used for both the start and the end date text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Created as a field during activity construction, so it is bound to the main looper and every
	 * UI update posted here runs on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Runs for every message, so the "正在保存" dialog opened by `paymoney` closes on both the
			// pay result (8) and the pay failure (9).
			closeTipDialog();

			Map<String, Object> map;

			switch (msg.what) {
			case 4:// 社区获取失败

				try {
					showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
				}
				// Without the community, no prices can be shown, so the screen closes.
				finish();
				break;
			case 5:// 社区获取成功
				if (msg.obj == null) {
					return;
				}
				map = (Map<String, Object>) msg.obj;
				// Stored globally; `showCmsitem`, the price text and the month watcher all read
				// the ad prices from here.
				SysConfig.community = (Community) map.get("community");
				showCmsitem();
				isloaded = true;
				break;
			case 6:// 余额加载失败
				try {
					showToast("加载余额失败");
				} catch (Exception e) {
				}
				break;
			case 7:// 余额加载成功
				if (msg.obj == null) {
					return;
				}
				map = (Map<String, Object>) msg.obj;
				mainPublishPoint = (MainPublishPoint) map
						.get("mainPublishPoint");
				mainAgent = (MainAgent) map.get("mainAgent");
				// The currency format uses the default locale's symbol and allows up to three
				// decimal places, and "元" is appended after it.
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				nf.setMaximumFractionDigits(3);
				moneycountinfo.setText(nf.format(mainAgent.getMoneyCount())
						+ "元");
				break;
			case 8:// 支付结果
				map = (Map<String, Object>) msg.obj;

				// Success is accepted only when `code` matches this literal, ignoring case. On
				// success the returned item goes back through `RESULT_OK` and the screen closes;
				// any other code shows the server's `msg`.
				if (map.get("code").toString().equalsIgnoreCase("sucess")) {
					showToast("保存成功");
					CmsItem cmsItem = (CmsItem) map.get("cmsItem");
					Intent it = new Intent();
					it.putExtra("cmsItem", cmsItem);
					setResult(RESULT_OK, it);
					finish();
				} else {
					showToast(map.get("msg").toString());
				}
				break;
			case 9:// 支付失败
				try {
					showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_ad_publish);
		title = (TextView) findViewById(R.id.title);
		startDate = (TextView) findViewById(R.id.startDate);
		endDate = (TextView) findViewById(R.id.endDate);
		statusinfo = (TextView) findViewById(R.id.statusinfo);
		priceinfo = (TextView) findViewById(R.id.priceinfo);
		monthslabel = (TextView) findViewById(R.id.monthslabel);
		pricecountinfo = (TextView) findViewById(R.id.pricecountinfo);
		moneycountinfo = (TextView) findViewById(R.id.moneycountinfo);
		months = (EditText) findViewById(R.id.months);
		button = (Button) findViewById(R.id.btn_);
		payButton = (Button) findViewById(R.id.payButton);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		cmsItemId = getIntent().getStringExtra("cmsItemId");
		serverAddress = getIntent().getStringExtra("serverAddress");
		tv_title.setText("广告发布");
		// Starts the item-then-community chain while the balance loads in parallel.
		loadCmsItem();
		loadMainPublishPoint();

	}

	/**
	 * Fills the views from `adCmsItem`. The start is cut back to midnight so it compares cleanly
	 * with the midnight "today" used by the save check. A null time or a time of 0 both count as
	 * "无" (none).
	 */
	private void showCmsitem() {
		selectStartDate = adCmsItem.getStartTime();
		if (selectStartDate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(selectStartDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			selectStartDate = cal.getTime();
		}

		selectEndDate = adCmsItem.getEndTime();
		title.setText(adCmsItem.getTitle());

		if (adCmsItem.getStartTime() == null
				|| adCmsItem.getStartTime().getTime() == 0) {
			startDate.setText("无");
		} else {
			startDate.setText(sdf.format(adCmsItem.getStartTime()));
		}
		if (adCmsItem.getEndTime() == null
				|| adCmsItem.getEndTime().getTime() == 0) {
			endDate.setText("无");
		} else {
			endDate.setText(sdf.format(adCmsItem.getEndTime()));
		}
		// If either date is missing, the item is a new purchase that is not yet live. Otherwise it
		// is a renewal: an end time after now means active, and the start view is disabled;
		// otherwise the item is expired.
		if (adCmsItem.getStartTime() == null
				|| adCmsItem.getStartTime().getTime() == 0 || adCmsItem.getEndTime() == null
				|| adCmsItem.getEndTime().getTime() == 0) {
			monthslabel.setText("购买月数");
			statusinfo.setText("未生效");
		} else {
			monthslabel.setText("续费月数");
			if (adCmsItem.getEndTime() != null
					&& adCmsItem.getEndTime().getTime() > new Date().getTime()) {
				startDate.setEnabled(false);
				statusinfo.setText("已生效");
			} else {
				statusinfo.setText("已过期");
			}

		}

		// The date picker is attached only when there is no start, or when the end has already
		// passed. An active item keeps its start date, and so does an item that has a start but no
		// end.
		if (adCmsItem.getStartTime() == null
				|| adCmsItem.getStartTime().getTime() == 0 || (adCmsItem.getEndTime() != null && adCmsItem.getEndTime().getTime() <= new Date().getTime())) {
			startDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Calendar c = Calendar.getInstance();
					// The picker opens on the current start if there is one, otherwise on today.
					if (selectStartDate != null && selectStartDate.getTime() > 0) {
						c.setTime(selectStartDate);
					}
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							AdPublishActivity.this, dateSetListener,
							c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();

				}
			});
		}

		priceinfo.setText("原价:" + SysConfig.community.getAdPrice() + "元/月,实付:"
				+ SysConfig.community.getAdRealPrice() + "元/月");
	}

	@Override
	public void initListener() {

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After this activity returns, `onResume` reloads the balance.
				goActivity(PaySelectActivity.class);
			}
		});

		months.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text leaves 0. For example, "3" at a real price of 20 shows
				// 60元, while "abc" shows 0 and pushes the end date forward by zero months.
				int monthcount = 0;
				try {
					monthcount = Integer.valueOf(months.getText().toString()
							.trim());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				NumberFormat nf = NumberFormat.getCurrencyInstance();
				nf.setMaximumFractionDigits(3);

				pricecountinfo.setText(nf.format(monthcount
						* SysConfig.community.getAdRealPrice())
						+ "元");
				// Keeps the end date in step with the month count, just as the date picker does.
				updateEndDateInfo();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isloaded) {
					showToast("数据未加载完成，请稍等");
					return;
				}
				if (selectStartDate == null || selectStartDate.getTime() == 0) {
					showToast("开始时间不能为空");
					return;
				}
				// Today at midnight. A start earlier than this is rejected, unless the item is
				// still active and keeps its start.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				// A start before today is rejected only when the item has no end or is already
				// past its end. For example, an expired item with yesterday as its start is
				// refused, but an active item keeps its old start and passes.
				if (selectStartDate.getTime() < cal.getTime().getTime()
						&& (adCmsItem.getEndTime() == null
						|| adCmsItem.getEndTime().getTime() <= new Date().getTime())) {
					showToast("开始时间至少为今天");
					return;
				}

				int monthcount = 0;
				try {
					monthcount = Integer.valueOf(months.getText().toString()
							.trim());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// A parse failure leaves 0, so it is caught here along with values below 1.
				if (monthcount < 1) {
					showToast("请至少购买1个月");
					return;
				}

				// Only the start date and the month count are sent; the end date shown on screen
				// is not part of the request.
				paymoney(monthcount);
			}
		});
	}

	@Override
	public Handler getHandler() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the balance each time the screen comes back, for example after
		// `PaySelectActivity`.
		loadMainPublishPoint();
	}

	/**
	 * Asks for the publish points and agent record for the current user name. The result arrives
	 * as message 7 and a failure as message 6.
	 */
	private void loadMainPublishPoint() {
		JavaRemoteUtils
				.getUserServer()
				.callRemoteMethod(
						"agentService",
						"getPublishPointAndMainByUserName",
						new ICallRemoteJavaResponder() {
							public void onResult(Object remoteObject) {
								Message msg = Message.obtain();
								msg.what = 7;
								msg.obj = remoteObject;
								mHandler.sendMessage(msg);
							}

							public void onStatus(Object error) {
								Message msg = Message.obtain();
								msg.what = 6;
								msg.obj = error;
								mHandler.sendMessage(msg);
							}
						}, new Object[] { SysConfig.curAgent.getUserName() });
	}

	private void paymoney(int monthcount) {
		// Closed by the handler when message 8 or 9 arrives.
		openTipDialog("正在保存");
		JavaRemoteUtils
				.getUserServer()
				.callRemoteMethod(
						"cmsManager",
						"payAdMoney",
						new ICallRemoteJavaResponder() {
							public void onResult(Object remoteObject) {
								Message msg = Message.obtain();
								msg.what = 8;
								msg.obj = remoteObject;
								mHandler.sendMessage(msg);
							}

							public void onStatus(Object error) {
								Message msg = Message.obtain();
								msg.what = 9;
								msg.obj = error;
								mHandler.sendMessage(msg);
							}
						}, new Object[] { SysConfig.curAgentId, SysConfig.communityId,
						adCmsItem.getId(), selectStartDate, monthcount });
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Cut to midnight in the same way as `showCmsitem`, so the save check compares whole
			// days.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			selectStartDate = cal.getTime();
			startDate.setText(sdf.format(selectStartDate));
			updateEndDateInfo();
		}
	};

	/**
	 * Renewing an item that is still active extends from its current end; otherwise the months are
	 * added to the chosen start. For example, an item ending in 10 days plus 2 months ends 2
	 * months after that end, while an expired one ends 2 months after the new start. `Calendar`
	 * clamps the day, so the 31st plus one month lands on the last day of a shorter month.
	 */
	private void updateEndDateInfo() {
		// With no start chosen, the end date text is left as it is.
		if (selectStartDate != null && selectStartDate.getTime() > 0) {
			int monthcount = 0;
			try {
				monthcount = Integer.valueOf(months.getText().toString().trim());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();

			// 未过期时从原结束时间续费，否则从开始时间计算
			if(adCmsItem.getEndTime() != null && cal.getTime().getTime() < adCmsItem.getEndTime().getTime()){
                cal.setTime(adCmsItem.getEndTime());
                cal.add(Calendar.MONTH, monthcount);
                selectEndDate = cal.getTime();
			}else{
                cal.setTime(selectStartDate);
                cal.add(Calendar.MONTH, monthcount);
                selectEndDate = cal.getTime();
			}
			endDate.setText(sdf.format(selectEndDate));

		}
	}

	/**
	 * Asks for the "communityAd" item by id for the current agent. These callbacks act directly
	 * instead of going through `mHandler`. A null result is handled like a failure: the screen
	 * closes.
	 */
	private void loadCmsItem() {
		JavaRemoteUtils
				.getFriendRemoteObject(serverAddress)
				.callRemoteMethod("cmsManager", "getCmsItem",
						new ICallRemoteJavaResponder() {
							public void onResult(Object remoteObject) {
								if (remoteObject != null) {
									adCmsItem = (CmsItem) remoteObject;
									// Placed here so that the community request, and therefore the
									// `isloaded` flag, always follows a loaded `adCmsItem`.
									loadCommunity();
								} else {
									closeTipDialog();
									try {
										showToast(getResources().getString(
												R.string.neterror));
									} catch (Exception e) {
									}
									finish();
								}
							}

							public void onStatus(Object error) {
								closeTipDialog();
								try {
									showToast(getResources().getString(
											R.string.neterror));
								} catch (Exception e) {
								}
								finish();
							}
						},
						new Object[] { "communityAd", cmsItemId,
								SysConfig.curAgent.getAgentId() });
	}

	/**
	 * Fetches the community by `SysConfig.communityId` from the main server and reports the
	 * outcome as message 5 or 4.
	 */
	private void loadCommunity() {
		JavaRemoteUtils
				.getMainServer()
				.callRemoteMethod("communityManager", "getCommunity",
						new ICallRemoteJavaResponder() {
							public void onResult(Object remoteObject) {
								Message msg = Message.obtain();
								msg.what = 5;
								msg.obj = remoteObject;
								mHandler.sendMessage(msg);
							}

							public void onStatus(Object error) {
								Message msg = Message.obtain();
								msg.what = 4;
								msg.obj = error;
								mHandler.sendMessage(msg);
							}
						}, new Object[] { SysConfig.communityId });
	}

}
