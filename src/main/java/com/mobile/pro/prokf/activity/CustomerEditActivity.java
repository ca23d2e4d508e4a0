/*
 * Shows one customer's details in editable fields, lets the agent change them and the sex, and
 * saves them through the remote "customerService". The customer comes from the intent's "customer"
 * extra, or, if that is absent, is loaded remotely by the "customerId" extra. Both remote calls
 * report back only by posting numbered messages to mHandler, and mHandler's handleMessage then
 * updates the screen. After a save succeeds, the edited customer is returned as the activity
 * result and the screen closes. Three buttons open the visit, chat-record and worksheet screens
 * for the same customer.
 */
package com.mobile.pro.prokf.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.ChatClient;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.dialog.SelectSexDialog;
import com.mobile.pro.prokf.mana.MessageManager;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.net.URLEncoder;

public class CustomerEditActivity extends BaseActivity {
	Button button_chatrecord;
	Button button_visitrecord;
	Button button_worksheet;
	/**
	 * The record that is shown and edited. The save and sex listeners change it in place, and it
	 * is passed unchanged to the screens the buttons open.
	 */
	Customer customer = null;
	TextView sex = null;
	EditText customerName;
	EditText area;
	EditText phoneNumber;
	EditText mobile;
	EditText email;
	EditText age;
	EditText company;
	TextView cusomeraccount;
	EditText jobname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_customer_edit);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.webim_customer_info));
		tv_right.setText(getResources().getString(R.string.save));
		button_chatrecord = (Button) this.findViewById(R.id.button_chatrecord);
		button_visitrecord = (Button) this.findViewById(R.id.button_visitrecord);
		button_worksheet=(Button)this.findViewById(R.id.button_worksheet);
		sex = (TextView) this.findViewById(R.id.sex);
		customerName = (EditText) this.findViewById(R.id.customerName);
		area = (EditText) this.findViewById(R.id.area);
		phoneNumber = (EditText) this.findViewById(R.id.phoneNumber);
		mobile = (EditText) this.findViewById(R.id.mobile);
		email = (EditText) this.findViewById(R.id.email);
		age = (EditText) this.findViewById(R.id.age);
		company = (EditText) this.findViewById(R.id.company);
		cusomeraccount = (TextView) this.findViewById(R.id.cusomeraccount);
		jobname = (EditText) this.findViewById(R.id.jobname);
		this.customer = (Customer) getIntent().getSerializableExtra("customer");
		// Blank fields come in as null. They are replaced with "" and the sex with "0" so that
		// showCustomer can call equalsIgnoreCase and setText on them. The name and age are left as
		// they are.
		if (customer != null) {
			if (customer.getArea() == null) {
				customer.setArea("");
			}
			if (customer.getSex() == null) {
				customer.setSex("0");
			}
			if (customer.getCompany() == null) {
				customer.setCompany("");
			}
			if (customer.getJobs() == null) {
				customer.setJobs("");
			}
			if (customer.getEmail() == null) {
				customer.setEmail("");
			}
			if (customer.getMobileNum() == null) {
				customer.setMobileNum("");
			}
			if (customer.getPhone() == null) {
				customer.setPhone("");
			}
			if (customer.getLoginName() == null) {
				customer.setLoginName("");
			}
		}
		if (this.customer != null) {
			showCustomer();
		} else {
			// With no customer passed in, the form stays empty until the getCustomer reply
			// (message 7) fills it. The loading dialog opened here is closed by mHandler.
			String customerId = getIntent().getStringExtra("customerId");
			JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils
					.getUserServer();
			openTipDialog(
					getResources().getString(R.string.loading),
					true);
			// Arguments are the customer id and the current agent id, in that order. onStatus is
			// treated as a failure (6) and onResult as the loaded record (7).
			javaRemoteCallClient.callRemoteMethod("customerService",
					"getCustomer", new ICallRemoteJavaResponder() {
						@Override
						public void onStatus(Object arg0) {
							Message msg = Message.obtain();
							msg.what = 6;
							msg.obj = arg0;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onResult(Object arg0) {
							Message msg = Message.obtain();
							msg.what = 7;
							msg.obj = arg0;
							mHandler.sendMessage(msg);
						}
					}, new Object[] { customerId, SysConfig.curAgentId });

		}

	}

	private void showCustomer() {
		// Only "0" is shown as man. Any other value, such as "1", is shown as female.
		if (customer != null && customer.getSex().equalsIgnoreCase("0")) {
			sex.setText(getResources().getString(R.string.man));
		} else {
			sex.setText(getResources().getString(R.string.female));
		}
		customerName.setText(customer.getCustomerName());
		area.setText(customer.getArea());
		phoneNumber.setText(customer.getPhone());
		mobile.setText(customer.getMobileNum());
		email.setText(customer.getEmail());
		// A numeric age is printed with String.valueOf, so an unset age of 0 appears as "0".
		age.setText(String.valueOf(customer.getAge()));
		company.setText(customer.getCompany());
		cusomeraccount.setText(customer.getLoginName());
		jobname.setText(customer.getJobs());
	}

	@Override
	public void initListener() {
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name stops the save before anything is copied. A name made only of
				// spaces is not empty, so it passes.
				if (customerName.getText().toString().equalsIgnoreCase("")) {
					showToast(getResources()
							.getString(R.string.validator_customer));
					return;
				}
				try{
					// An empty age is saved as 0, the value an unset age is shown as.
					String ageText=age.getText().toString().trim();
					// For example, "25" is stored as 25. Text like "2a" throws, shows the format
					// toast and returns before any other field is copied into the customer.
					customer.setAge(ageText.length()==0?0:Integer.parseInt(ageText));
				}catch(NumberFormatException e){
					showToast("年龄格式不正确");
					return;
				}
				// The login name is not copied because it is shown in a TextView and cannot be
				// edited here. The sex is already on the customer from the sex dialog.
				customer.setArea(area.getText().toString());
				customer.setCompany(company.getText().toString());
				customer.setCustomerName(customerName.getText().toString());
				customer.setEmail(email.getText().toString());
				customer.setJobs(jobname.getText().toString());
				customer.setMobileNum(mobile.getText().toString());
				customer.setPhone(phoneNumber.getText().toString());
				JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils
						.getUserServer();

				openTipDialog(
						getResources().getString(R.string.saveloading), true);
				// The whole edited customer is sent as the single argument. A result is handled as
				// message 8, and onStatus is handled as a failure (9).
				javaRemoteCallClient.callRemoteMethod("customerService",
						"saveOrUpdateCustomer", new ICallRemoteJavaResponder() {
							@Override
							public void onStatus(Object arg0) {
								Message msg = Message.obtain();
								msg.what = 9;
								msg.obj = arg0;
								mHandler.sendMessage(msg);
							}

							@Override
							public void onResult(Object arg0) {
								Message msg = Message.obtain();
								msg.what = 8;
								msg.obj = arg0;
								mHandler.sendMessage(msg);
							}
						}, new Object[] { customer });
			}
		});
		this.sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] sSex = {
						getResources().getString(R.string.man),
						getResources().getString(R.string.female)
						 };
				SelectSexDialog dialog = new SelectSexDialog();
				// The stored sex ("0" or "1") is used as the dialog's preselected row. A
				// non-numeric value falls back to row 0.
				int index = 0;
				try {
					index = Integer.parseInt(customer.getSex());
				} catch (Exception e) {
					index = 0;
				}
				dialog.setItems(sSex);
				dialog.setSelectIndex(index);
				dialog.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog rows are ordered man then female, so row 0 stores "0" and row
						// 1 stores "1". This keeps the stored value in line with showCustomer's
						// rule.
						customer.setSex(String.valueOf(which));
						if (customer != null
								&& customer.getSex().equalsIgnoreCase("0")) {
							sex.setText(getResources().getString(
									R.string.man));
						} else {
							sex.setText(getResources().getString(
									R.string.female));
						}
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "sex");
			}
		});
		button_visitrecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerEditActivity.this,
						SiteVisitActivity.class);
				intent.putExtra("customer", customer);
				goActivity(intent);
			}
		});
		button_chatrecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customer == null) {
					return;
				}
				Intent intent = new Intent(CustomerEditActivity.this,
						CustomerVisitInfoActivity.class);
				intent.putExtra("customer", customer);
				goActivity(intent);
			}
		});
		button_worksheet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(customer==null)
				{
					return;
				}
				Intent intent=new Intent(CustomerEditActivity.this, WorkSheetServiceActivity.class);
				String name=customer.getCustomerName();
				try {
					// The name goes into a query string, so it is percent-encoded; for example,
					// "Li Wei" becomes "Li+Wei". If encoding throws, the raw name is used.
					name=URLEncoder.encode(name, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The page URL carries the customer id, the encoded name and the session token as
				// query parameters.
				intent.putExtra("url", SysConfig.workflowaddress+"/createProcess.jsp?customerId="+customer.getId()+"&customerName="+name+"&token="+SysConfig.sysToken);
				startActivity(intent);
			}
		});
	}

	/**
	 * Remote responders only post messages here, so every view change happens on the thread that
	 * created the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, closes the loading or saving dialog first.
			closeTipDialog();
			switch (msg.what) {
			case 6:
				showToast(getResources().getString(
						R.string.neterror));
				break;
			case 9:
				showToast(getResources().getString(
						R.string.neterror));
				break;
			case 8:
				// The cached chat client for this customer, if there is one, gets the edited
				// record before the client list is saved. This lets chat views show the new
				// details.
				ChatClient client = MessageManager.getChatClient(customer
						.getId());
				if (client != null) {
					((CustomerItem) client.getMessageItem())
							.setCustomer(customer);
				}
				MessageManager.saveClientList();
				Intent intent = new Intent();
				intent.putExtra("customer", customer);
				// The caller gets the edited customer back under "customer".
				// CustomerManagerActivity uses it to replace the matching row in its list.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 7:
				customer = (Customer) msg.obj;
				// No customer shows as a failed load; a loaded one without a sex gets "0", as one
				// passed in the intent does.
				if (customer == null) {
					showToast(getResources().getString(R.string.neterror));
					break;
				}
				if (customer.getSex() == null) {
					customer.setSex("0");
				}
				showCustomer();
				break;
			}
		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}
}
