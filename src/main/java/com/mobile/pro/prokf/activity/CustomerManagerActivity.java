/*
 * Lists the current agent's customers page by page through the remote "customerService", with an
 * optional search by name and area. The offset of each request is the number of rows already held
 * in mItems, and the same list backs the adapter. So clearing mItems before a search restarts
 * paging from the first row. Tapping a row opens CustomerEditActivity for a result, and a saved
 * customer that comes back replaces its row in place.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerManagerActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout customer_searchlayout = null;
	LinearLayout customer_searchform = null;
	PullToRefreshSwipeMenuListView listView = null;
	Button button_submit = null;
	Button button_canel = null;
	EditText customerName = null;
	EditText area = null;
	List<Customer> mItems = new ArrayList<Customer>();
	/**
	 * Page size sent with every request. It is also the threshold for deciding whether more pages
	 * may exist.
	 */
	private int limit = 15;
	private CustomerAdpter customerAdpter = new CustomerAdpter();
	private static final int REQ_EDIT = 112;

	@Override
	public void initView() {
		setContentView(R.layout.activity_customer_manager);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.custom_service4));
		listView = (PullToRefreshSwipeMenuListView) this
				.findViewById(R.id.customerlistview);
		// Pull-to-refresh is switched off, so only loading more at the bottom (onLoadMore) fetches
		// data.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				loadCustomerData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Customer customer = (Customer) listView.getAdapter().getItem(
						position);
				if (customer == null)
					return;
				Intent intent = new Intent(CustomerManagerActivity.this,
						CustomerEditActivity.class);
				intent.putExtra("customer", customer);
				// REQ_EDIT ties the returned result to this request in onActivityResult.
				goActivityForResult(intent, REQ_EDIT);
			}
		});
		customer_searchlayout = (LinearLayout) this
				.findViewById(R.id.customer_searchlayout);
		customer_searchform = (LinearLayout) this
				.findViewById(R.id.customer_searchform);
		button_submit = (Button) this.findViewById(R.id.button_submit);
		button_canel = (Button) this.findViewById(R.id.button_canel);
		customerName = (EditText) this.findViewById(R.id.customerName);
		area = (EditText) this.findViewById(R.id.area);
		loadCustomerData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (requestCode == REQ_EDIT) {
			Customer customer = (Customer) data.getSerializableExtra("customer");
			if (customer == null) {
				return;
			}
			// The ids are compared by their text forms. The first row whose id matches is
			// replaced. If no row matches, the list is left unchanged.
			int index = -1;
			for (int i = 0; i < mItems.size(); i++) {
				if (String.valueOf(mItems.get(i).getId())
						.equalsIgnoreCase(String.valueOf(customer.getId()))) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				mItems.set(index, customer);
				customerAdpter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void initListener() {
		button_submit.setOnClickListener(this);
		button_canel.setOnClickListener(this);
		customer_searchlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search layout toggles the search form between shown and hidden.
				if (customer_searchform.getVisibility() == View.GONE) {
					customer_searchform.setVisibility(View.VISIBLE);
				} else {
					customer_searchform.setVisibility(View.GONE);
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 6 is any failure, including a null result. Message 7 carries a Paging whose
			// records are appended to mItems.
			switch (msg.what) {
			case 6:
				try {
					showToast(getResources().getString(
							R.string.neterror));
					listView.stopLoadMore();
				} catch (Exception e) {
				}
				break;
			case 7:
				Paging paging = (Paging) msg.obj;
				List<Customer> customerList = paging.getRecords();
				// An empty page turns off loading more and returns early.
				if (customerList == null || customerList.size() == 0) {
					listView.setPullLoadEnable(false);
					return;
				}
				mItems.addAll(customerList);
				// The adapter is attached only when the first non-empty page arrives. Later pages
				// just notify it.
				if (listView.getAdapter() == null) {
					listView.setAdapter(customerAdpter);
				} else {
					customerAdpter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
				// With a limit of 15, a page of 15 keeps loading more on because more rows may
				// follow. A page of 7 is the last one, so loading more is switched off.
				if (customerList.size() < limit) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				break;
			}
		}
	};

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit:
			// A new search empties mItems first, so getCount is 0 and the next request starts from
			// offset 0.
			customer_searchform.setVisibility(View.GONE);
			mItems.clear();
			customerAdpter.notifyDataSetChanged();
			loadCustomerData();
			break;
		case R.id.button_canel:
			customer_searchform.setVisibility(View.GONE);
			break;
		default:
			// Any other view id is left to BaseActivity's own click handling.
			super.onClick(v);
			break;
		}
	}

	private void loadCustomerData() {
		// The filters are read from the search fields on every call, so loading more keeps the
		// last search's terms. Empty fields are sent as "".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("agentId", SysConfig.curAgent.getAgentId());
		params.put("customerName", customerName.getText().toString());
		params.put("area", area.getText().toString());
		JavaRemoteCallClient javaRemoteCallClient = JavaRemoteUtils
				.getUserServer();
		javaRemoteCallClient.callRemoteMethod("customerService",
				"getCustomerList", new ICallRemoteJavaResponder() {
					@Override
					public void onStatus(Object arg0) {
						Message msg = Message.obtain();
						msg.what = 6;
						msg.obj = arg0;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onResult(Object arg0) {
						// A null result is reported like a failed call.
						if (arg0 == null) {
							mHandler.sendEmptyMessage(6);
							return;
						}
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = arg0;
						mHandler.sendMessage(msg);
					}
				}, new Object[] { customerAdpter.getCount(), limit, params });
	}

	private class CustomerAdpter extends BaseAdapter {
		@Override
		public int getCount() {
			if (mItems == null) {
				return 0;
			}
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is no recycled one. Its lookups are kept
			// in a ViewHolder tag and reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						CustomerManagerActivity.this)
						.inflate(R.layout.customer_item, null);
				holder = new ViewHolder();
				holder.customerName = (TextView) convertView
						.findViewById(R.id.customerName);
				holder.customer_area = (TextView) convertView
						.findViewById(R.id.customer_area);
				holder.customer_headIcon = (ImageView) convertView
						.findViewById(R.id.customer_headIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Customer customer = mItems.get(position);
			holder.customerName.setText(getResources().getString(
					R.string.webim_customer_name)
					+ ":" + customer.getCustomerName());
			holder.customer_area.setText(getResources().getString(
					R.string.webim_webcomeword_area)
					+ ":" + customer.getArea());
			// Only a sex of "1" shows the female icon. Null, "0" or any other value shows the male
			// icon.
			if (customer.getSex() != null
					&& customer.getSex().equalsIgnoreCase("1")) {
				holder.customer_headIcon
						.setImageResource(R.drawable.ic_sex_female);
			} else {
				holder.customer_headIcon
						.setImageResource(R.drawable.ic_sex_man);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView customerName;
			TextView customer_area;
			ImageView customer_headIcon;
		}
	}
}
