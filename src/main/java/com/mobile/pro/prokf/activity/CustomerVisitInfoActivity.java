/*
 * Shows one customer's visit history as a list that grows page by page, and links to that visit's
 * chat record and to a new chat with the customer. Each fetch calls the remote customerService
 * getVisitInfoList method with the number of rows already shown as the offset and limit as the
 * page size. The remote callback does not touch views. It posts message 7 with the Paging result,
 * or message 6 on failure, to mHandler. mHandler then appends the records to mItems, which the
 * adapter reads directly. It stops the load-more spinner and switches load-more off once a short
 * page arrives.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.bean.CustomerItem;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.imClient.ServiceClient;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.biz.service.bean.VisitInfo;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerVisitInfoActivity extends BaseActivity {
    private TextView sitevist_cutomerName;
    private List<VisitInfo> mItems = new ArrayList<>();
    private ImageView customer_headIcon;
    private Customer customer;
    private XListView customerVistInfolistview;
    private CustomerVisitAdpter visitInfoAdpter = new CustomerVisitAdpter();
    /**
     * Page size sent with every request; a page with fewer records than this marks the end of the
     * list.
     */
    private int limit = 10;

    @Override
    public void initView() {
        setContentView(R.layout.activity_customer_visit_info);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_right.setText("发送消息");
        tv_title.setText(getResources().getString(R.string.webim_chat_visitinfo));
        sitevist_cutomerName = findViewById(R.id.sitevist_cutomerName);
        customer_headIcon = findViewById(R.id.customer_headIcon);
        // The customer comes from the launching Intent and is reused for the request filter, the
        // item click extras and the chat button.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        if (customer != null) {
            sitevist_cutomerName.setText(customer.getCustomerName());
            // Only a sex value of "1" (case ignored) picks the female icon; null or any other
            // value falls to the male icon.
            if (customer.getSex() != null && customer.getSex().equalsIgnoreCase("1")) {
                customer_headIcon.setImageResource(R.drawable.ic_sex_female);
            } else {
                customer_headIcon.setImageResource(R.drawable.ic_sex_man);
            }
        }
        customerVistInfolistview = findViewById(R.id.customerVistInfolistview);
        // Pull-to-refresh is switched off, so onRefresh stays empty and only the load-more
        // callback fetches more rows.
        customerVistInfolistview.setPullRefreshEnable(false);
        customerVistInfolistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadSiteVisitInfoData();
            }
        });
        customerVistInfolistview.setAdapter(visitInfoAdpter);
        customerVistInfolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one more than the index in mItems, so position 1 opens
                // mItems[0]; positions past the loaded rows return early.
                if (mItems.size() <= position - 1) {
                    return;
                }
                VisitInfo visitInfo = mItems.get(position - 1);
                Intent visitIntent = new Intent(CustomerVisitInfoActivity.this, CustomerChatRecordActivity.class);
                visitIntent.putExtra("customer", customer);
                visitIntent.putExtra("visitInfoId", visitInfo.getId());
                goActivity(visitIntent);
            }
        });
        // First page load, with offset 0 because mItems is still empty.
        loadSiteVisitInfoData();
    }

    private void loadSiteVisitInfoData() {
        // The loading dialog stays open until mHandler handles the reply, whichever message it is.
        openTipDialog(getResources().getString(R.string.loading), true);
        Map qi = new HashMap();
        qi.put("agentId",SysConfig.curAgent.getAgentId());
        qi.put("customerId", customer.getId());
        // arguments: start offset (items already loaded), page size, query
        JavaRemoteUtils.getUserServer().callRemoteMethod("customerService", "getVisitInfoList", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                // A null result is reported like a failed call, so nothing is appended.
                if (obj != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onStatus(Object obj) {
                // A status callback is treated as a failure and goes to the same message 6 path as
                // a null result, carrying the status object.
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{visitInfoAdpter.getCount(), limit, qi});
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerVisitInfoActivity.this, ChatActivity.class);
                ChatRecord chatRecord = new ChatRecord();
                // The chat is modelled as a record created by the customer and accepted by the
                // current agent; the chat screen opens only if ServiceClient builds a non-null
                // item from it.
                chatRecord.setCreatorId(customer.getId());
                chatRecord.setAcceptId(SysConfig.curAgentId);

                chatRecord.setCreatorName(customer.getCustomerName());
                CustomerItem customerItem = ServiceClient.serviceClient.createCustomerItem(chatRecord, 0);
                if (customerItem != null) {
                    intent.putExtra("key_chat_object", (Serializable) customerItem);
                    goActivity(intent);
                }
            }
        });
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Built with the no-argument constructor in a field initializer, so it is bound to the thread
     * that creates the activity, and the list and adapter changes run there instead of in the
     * remote callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    customerVistInfolistview.stopLoadMore();
                    break;
                case 7:
                    // A success result is expected to be a Paging whose records are VisitInfo
                    // objects.
                    Paging p = (Paging) msg.obj;
                    List<VisitInfo> items = p.getRecords();
                    mItems.addAll(items);
                    visitInfoAdpter.notifyDataSetChanged();
                    customerVistInfolistview.stopLoadMore();
                    // With limit 10, a page of 7 records switches load-more off; a page of exactly
                    // 10 leaves it on, and the following request ends it only if it returns fewer.
                    if (items.size() < limit) {
                        customerVistInfolistview.setPullLoadEnable(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adapter over the activity's own mItems list, so appending there and calling
     * notifyDataSetChanged is all that is needed to show new rows.
     */
    private class CustomerVisitAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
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
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(CustomerVisitInfoActivity.this).inflate(R.layout.customer_visitinfo_item, null);
                holder = new ViewHolder();
                holder.customer_visit_date = convertView.findViewById(R.id.customer_visit_date);
                holder.customer_visit_agent = convertView.findViewById(R.id.customer_visit_agent);
                holder.customer_visit_timecount = convertView.findViewById(R.id.customer_visit_timecount);
                holder.customer_visit_area = convertView.findViewById(R.id.customer_visit_area);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VisitInfo visitInfo = mItems.get(position);
            // Each line is a localized label, a colon, then the value; the duration is formatted
            // by DateUtil from getVisitTimeCount, and the area is followed by the IP in
            // parentheses.
            holder.customer_visit_date.setText(getResources().getString(R.string.webim_customer_visitdate) + ":" + DateUtil.getFormatDate(visitInfo.getVisitTime().getTime()));
            holder.customer_visit_agent.setText(getResources().getString(R.string.webim_customer_visitagent) + ":" + visitInfo.getAgentName());
            holder.customer_visit_timecount.setText(getResources().getString(R.string.webim_onlinetime_label) + ":" + DateUtil.getTimeCount(CustomerVisitInfoActivity.this, visitInfo.getVisitTimeCount()));
            holder.customer_visit_area.setText(getResources().getString(R.string.webim_webcomeword_area) + ":" + visitInfo.getArea() + "(" + visitInfo.getIp() + ")");
            return convertView;
        }

        private class ViewHolder {
            TextView customer_visit_date, customer_visit_agent, customer_visit_timecount, customer_visit_area;
        }
    }
}
