/*
 * Displays one visitor's chat history for the customer passed in the intent, loading every message
 * once and revealing it page by page as the user pulls down to refresh. initData reads the
 * customer and visitInfoId extras, binds the adapter to list and calls loadChatRecord. That call
 * converts each ChatMsg to a ChatRecord, appends the results to allList and posts the first page.
 * Each pull in onRefresh advances page and posts the next slice of allList. The handler prepends
 * each posted slice to list and turns pull-refresh off once list holds as many records as allList.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.MessageAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.ChatMsg;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查看聊天纪录
 */
public class CustomerChatRecordActivity extends BaseActivity {

	private XListView customerChatRecordlistview;

	/**
	 * Records currently shown; the adapter reads this list, and each new page is inserted at its
	 * front.
	 */
	private List<ChatRecord> list = new ArrayList<ChatRecord>();

	/**
	 * Every converted record from the single server fetch; pages are cut from it by index.
	 */
	private List<ChatRecord> allList = new ArrayList<ChatRecord>();

	private MessageAdapter messageAdapter;

	/**
	 * 顾客信息
	 */
	private Customer customer;

	/**
	 * 网络请求状态
	 */
	private static final int INTERNET_STATE_LOAD_MESSAGE_FAIL = 6;

	/**
	 * 刷新
	 */
	private static final int INTERNET_STATE_LOAD_DATA_REFREESH = 0x07;

	/**
	 * Pages start at 1, and each page covers pageSize records, 18 here.
	 */
	private int page = 1;

	private int pageSize = 18;

	private TextView sitevist_cutomerName;

	private ImageView customer_headIcon;

	/**
	 * 访客id
	 */
	private String visitInfoId;

	@Override
	public void initView() {
		setContentView(R.layout.activity_customer_chat_record);
		customerChatRecordlistview = (XListView) findViewById(R.id.customerChatRecordlistview);
		// Paging uses pull-down only; load-more at the bottom stays off.
		customerChatRecordlistview.setPullRefreshEnable(true);
		customerChatRecordlistview.setPullLoadEnable(false);
		customerChatRecordlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The page advances before slicing. For example, page 2 with 50 records takes
				// subList(18, 36). When allList holds no more than page*pageSize records, the
				// remaining records from (page-1)*pageSize to the end are passed on.
				page++;
				List<ChatRecord> lis = null;
				if (allList.size() > page * pageSize) {
					lis = allList.subList((page - 1) * pageSize, page * pageSize);
				} else {
					lis = allList.subList(Math.min((page - 1) * pageSize, allList.size()), allList.size());
				}
				Collections.reverse(lis);
				Message m = Message.obtain();
				m.obj = lis;
				m.what = INTERNET_STATE_LOAD_DATA_REFREESH;
				mHandler.sendMessage(m);
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void initListener() {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.custom_service9));
		sitevist_cutomerName = (TextView) findViewById(R.id.sitevist_cutomerName);
		customer_headIcon = (ImageView) findViewById(R.id.customer_headIcon);
		this.customer = (Customer) getIntent().getSerializableExtra("customer");
		visitInfoId = getIntent().getStringExtra("visitInfoId");
		// The adapter is bound to list, so records added there appear after notifyDataSetChanged.
		messageAdapter = new MessageAdapter(CustomerChatRecordActivity.this, list, false, this.customer.getId());
		messageAdapter.setShowPopu(false);
		customerChatRecordlistview.setAdapter(messageAdapter);
		if (this.customer != null) {
			sitevist_cutomerName.setText(customer.getCustomerName());
			if (customer.getSex() != null && customer.getSex().equalsIgnoreCase("1")) {
				customer_headIcon.setImageResource(R.drawable.ic_sex_female);
			} else {
				customer_headIcon.setImageResource(R.drawable.ic_sex_man);
			}
			loadChatRecord();
			messageAdapter.setHeadImg(customer.getHeadImgUrl());
		}

	}

	private void loadChatRecord() {
		JavaRemoteCallClient javaClient = JavaRemoteUtils.getUserServer();
		String methodName = "getChatMsgByVisitInfoId";
		String serviceName = "customerService";
		// The arguments after the responder are the current agent id and the visit id read from
		// the intent.
		javaClient.callRemoteMethod(serviceName, methodName, new ICallRemoteJavaResponder() {
			@Override
			public void onResult(Object data) {
				List<ChatMsg> cList = (List<ChatMsg>) data;
				List<ChatRecord> chatList = new ArrayList<ChatRecord>();
				for (ChatMsg chatMsg : cList) {
					chatList.add(convertChatRecord(chatMsg));
				}
				allList.addAll(chatList);
				// The first page is the first page*pageSize records, 18 when page is 1; with 10
				// records the whole of allList is used. The slice is a view, so reversing it also
				// changes the order of those elements inside allList.
				List<ChatRecord> lis = allList;
				if (allList.size() > page * pageSize) {
					lis = allList.subList(0, page * pageSize);
				}
				Collections.reverse(lis);

				Message m = Message.obtain();
				m.obj = lis;
				m.what = INTERNET_STATE_LOAD_DATA_REFREESH;
				mHandler.sendMessage(m);
			}

			@Override
			public void onStatus(Object status) {
				Message m = Message.obtain();
				m.what = INTERNET_STATE_LOAD_MESSAGE_FAIL;
				mHandler.sendMessage(m);
			}
		}, SysConfig.curAgentId, this.visitInfoId);
	}

	/**
	 * 将ChatMsg 转成 ChatRecord
	 */
	private ChatRecord convertChatRecord(ChatMsg chatMsg) {
		ChatRecord chatRecord = new ChatRecord();
		chatRecord.setMessage(chatMsg.getMsg());
		chatRecord.setCreatorId(chatMsg.getSenderId());
		chatRecord.setCreateTime(chatMsg.getMsgTime());
		chatRecord.setCreatorName(chatMsg.getSenderName());
		chatRecord.setMediaType(chatMsg.getMediaType());
		chatRecord.setAccepterType(chatMsg.getAccepterType());
		chatRecord.setAcceptId(chatMsg.getAcceptorId());
		// The accept time reuses the message time, since ChatMsg supplies only one timestamp here.
		chatRecord.setAcceptTime(chatMsg.getMsgTime());
		chatRecord.setSenderHostId(chatMsg.getSenderHostId());
		chatRecord.setSenderServerAddress(chatMsg.getSenderServerAddress());
		chatRecord.setSenderPublishPointId(chatMsg.getSenderPublishPointId());
		try {
			// A missing or non-numeric sender type leaves the record's default unchanged; a parsed
			// 0 is stored as 1, so 0 and 1 end up the same.
			int senderType = Integer.parseInt(chatMsg.getSenderType());
			chatRecord.setSenderType(senderType);
			if (senderType == 0) {
				chatRecord.setSenderType(1);
			}
		} catch (Exception e) {
		}
		return chatRecord;
	}

	@Override
	public Handler getHandler() {
		return null;
	}

	/**
	 * Built without a looper argument, so it uses the looper of the thread that constructs the
	 * activity, which is the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INTERNET_STATE_LOAD_MESSAGE_FAIL:
				try {
					showToast(getResources().getString(R.string.neterror));
				} catch (Exception e) {
				}
				break;
			case INTERNET_STATE_LOAD_DATA_REFREESH:
				if (msg.obj != null) {
					List<ChatRecord> dd = (List<ChatRecord>) msg.obj;
					// Inserting at index 0 puts the earlier slice above what is already shown;
					// setSelection(dd.size()) then keeps the item that was at the top in view.
					list.addAll(0, dd);
					messageAdapter.notifyDataSetChanged();
					if (customerChatRecordlistview != null) {
						customerChatRecordlistview.setSelection(dd.size());
						// Once every fetched record is shown, refresh is switched off so page
						// stops advancing past the data.
						if (list.size() == allList.size()) {
							customerChatRecordlistview.setPullRefreshEnable(false);
						}
						customerChatRecordlistview.stopRefresh();
					}
				}
				break;
			}
		}
	};
}
