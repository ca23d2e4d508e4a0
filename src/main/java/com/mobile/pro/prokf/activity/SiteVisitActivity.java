/*
 * Shows a paged list of page visits, filtered either by the customer passed in the intent or by a
 * host name picked from a drop-down list. initData asks the server for host names, and when they
 * arrive on mHandler (message 5) an "all" entry is put first and the first page is requested. Each
 * page request sends the current item count as offset and limit as page size, and its result comes
 * back as message 7, which appends to mItems, the list the inner adapter reads. Picking a host
 * clears mItems, bumps loadGeneration and posts message 8, which relabels the header and reloads,
 * while pages still in flight for the old filter are dropped.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.Customer;
import com.garrotix.biz.service.bean.SiteVisit;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访客轨迹管理
 */
public class SiteVisitActivity extends BaseActivity {
    /**
     * Rows for the host selector, each a map with "hostName" and "visitCount"; index 0 is the
     * "all" entry that case 5 inserts.
     */
    List<Map<String, Object>> hostNames = null;
    /**
     * Visits loaded so far across all pages; its size is the offset of the next request, so it
     * must be cleared whenever the filter changes.
     */
    List<SiteVisit> mItems = new ArrayList<>();
    XListView listView = null;
    ListView selectVisitHostListView;
    LinearLayout sitevist_cutomerInfo;
    TextView sitevist_cutomerName;
    ImageView customer_headIcon;
    TextView sitevist_sitename = null;
    LinearLayout sitevist_sitenamelayout;
    private Customer customer;
    private String hostName = null;

    /**
     * Reads mItems directly and is attached to listView only when the first page arrives in case
     * 7.
     */
    private SiteVistAdpter siteVistAdpter = new SiteVistAdpter();
    /**
     * Page size, also the end-of-data test: a page shorter than this turns load-more off.
     */
    private int limit = 10;
    /**
     * Bumped on each host filter change, so pages requested for an older filter are dropped.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_site_visit);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        listView = findViewById(R.id.sitevisitlistview);
        // Only load-more at the bottom fetches data; onRefresh below does nothing.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            public void onRefresh() {
            }

            public void onLoadMore() {
                loadSiteVisitData();
            }
        });
        selectVisitHostListView = findViewById(R.id.selectVisitHostListView);
        sitevist_sitename = findViewById(R.id.sitevist_sitename);
        sitevist_sitenamelayout = findViewById(R.id.sitevist_sitenamelayout);
        tv_title.setText(getResources().getString(R.string.webim_webcomeword_sitevistlabel));
        sitevist_cutomerInfo = findViewById(R.id.sitevist_cutomerInfo);
        sitevist_cutomerName = findViewById(R.id.sitevist_cutomerName);
        customer_headIcon = findViewById(R.id.customer_headIcon);

        // With a customer the list is filtered by customer id and the host selector is hidden;
        // without one it is filtered by host name.
        customer = (Customer) (this.getIntent().getSerializableExtra("customer"));
        if (customer != null) {
            sitevist_sitenamelayout.setVisibility(View.GONE);
            sitevist_cutomerName.setText(customer.getCustomerName());
            sitevist_cutomerInfo.setVisibility(View.VISIBLE);
            // A sex value of "1" picks the female icon; any other value, null included, picks the
            // male icon.
            if (customer.getSex() != null && customer.getSex().equalsIgnoreCase("1")) {
                customer_headIcon.setImageResource(R.drawable.ic_sex_female);
            } else {
                customer_headIcon.setImageResource(R.drawable.ic_sex_man);
            }
        } else {
            sitevist_cutomerInfo.setVisibility(View.GONE);
        }
        // Host names for the agent's publish point; failure is reported as message 4 (toast only)
        // and success as message 5, which also starts the first page load.
        JavaRemoteUtils.getUserServer().callRemoteMethod("siteVisitManager", "getHostNames", new ICallRemoteJavaResponder() {
            @Override
            public void onStatus(Object errorInfo) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = errorInfo;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Object result) {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{SysConfig.curAgent.getPublishPointId()});

    }

    /**
     * Requests the next page for the current filter; it does nothing when there is no current
     * agent. The generation is captured now so that case 7 can discard the result if the filter
     * changed before it arrived.
     */
    private void loadSiteVisitData() {
        if (SysConfig.curAgent == null) {
            return;
        }
        final int generation = loadGeneration;
        Map<String, Object> variables = new HashMap<>();
        variables.put("publishPointId", SysConfig.curAgent.getPublishPointId());
        // The customer filter takes precedence and hostName is then not sent; hostName is null
        // before any choice and after picking the "all" entry.
        if (customer != null) {
            variables.put("customerId", customer.getId());
        } else {
            variables.put("hostName", hostName);
        }
        // Arguments are offset, limit and filter map; for example, after two full pages the
        // adapter count is 20, so rows from offset 20 are asked for, 10 at most.
        JavaRemoteUtils.getUserServer().callRemoteMethod("siteVisitManager", "getHostNameSiteVisit", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object errorInfo) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = errorInfo;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Object result) {
                // A null result posts no message at all.
                if (result != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.arg1 = generation;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        }, new Object[]{siteVistAdpter.getCount(), limit, variables});
    }

    @Override
    public void initListener() {
        // Tapping the site name opens or closes the host selector list.
        sitevist_sitenamelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectVisitHostListView.getVisibility() == View.GONE) {
                    selectVisitHostListView.setVisibility(View.VISIBLE);
                } else {
                    selectVisitHostListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Message codes: 4 host-name error, 5 host names loaded, 6 page error, 7 page loaded, 8 filter
     * changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 5:
                    hostNames = (List<Map<String, Object>>) msg.obj;
                    if (hostNames == null) {
                        hostNames = new ArrayList<>();
                    }
                    // The "all" entry carries the same key as server rows, so the selector shows
                    // it like any host and itemOnClick can recognise it by its label.
                    Map<String, Object> map = new HashMap<>();
                    map.put("hostName", getResources().getString(R.string.alllabel));
                    map.put("visitCount", 0);
                    hostNames.add(0, map);
                    // Only the "hostName" value of each row is shown, in item_label.
                    SimpleAdapter hostAdapter = new SimpleAdapter(SiteVisitActivity.this, hostNames, R.layout.list_item_common, new String[]{"hostName"}, new int[]{R.id.item_label});
                    selectVisitHostListView.setAdapter(hostAdapter);
                    selectVisitHostListView.setOnItemClickListener(itemOnClick);
                    // The first page request starts here, once the host list is ready.
                    loadSiteVisitData();
                    break;
                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    listView.stopLoadMore();
                    break;
                case 7:
                    // arg1 holds the generation at request time; a page whose generation differs
                    // belongs to an earlier filter and is ignored.
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    Paging paging = (Paging) msg.obj;
                    List<SiteVisit> visitList = paging.getRecords();
                    mItems.addAll(visitList);
                    // The adapter is attached on the first page only; later pages just notify it.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(siteVistAdpter);
                    } else {
                        siteVistAdpter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                    // For example, with limit 10 a page of 7 records marks the end, and load-more
                    // stays off until a new host choice turns it back on.
                    if (visitList.size() < limit) {
                        listView.setPullLoadEnable(false);
                    }
                    break;
                case 8:
                    // Null hostName means the "all" entry, so its label is shown instead.
                    if (hostName == null) {
                        sitevist_sitename.setText(getResources().getString(R.string.alllabel));
                    } else {
                        sitevist_sitename.setText(hostName);
                    }
                    loadSiteVisitData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private AdapterView.OnItemClickListener itemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the selector, resolves the chosen host and restarts paging from offset zero.
            selectVisitHostListView.setVisibility(View.GONE);
            Map<String, Object> map = (Map<String, Object>) selectVisitHostListView.getAdapter().getItem(position);
            hostName = (String) map.get("hostName");
            // Choosing the row whose label matches the "all" string, ignoring case, clears the
            // filter.
            if (hostName.equalsIgnoreCase(getResources().getString(R.string.alllabel))) {
                hostName = null;
            }
            // Clearing first makes the next offset 0, and bumping the generation before the new
            // request makes any older page arriving later fail the check in case 7.
            mItems.clear();
            loadGeneration++;
            siteVistAdpter.notifyDataSetChanged();
            // A previous short page may have turned load-more off, so it is turned back on for the
            // new filter.
            listView.setPullLoadEnable(true);
            Message msg = Message.obtain();
            msg.what = 8;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While the selector is open, back only closes it and the event is not passed to super, so
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (selectVisitHostListView.getVisibility() == View.VISIBLE) {
                selectVisitHostListView.setVisibility(View.GONE);
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private class SiteVistAdpter extends BaseAdapter {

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

        /**
         * Rows reuse convertView and keep their text views in a ViewHolder tag to avoid repeated
         * lookups.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SiteVisitActivity.this).inflate(R.layout.site_visit_item, null);
                holder = new ViewHolder();
                holder.sitevist_pagetitle = convertView.findViewById(R.id.sitevist_pagetitle);
                holder.sitevist_pageurl = convertView.findViewById(R.id.sitevist_pageurl);
                holder.sitevist_time = convertView.findViewById(R.id.sitevist_time);
                holder.sitevist_area = convertView.findViewById(R.id.sitevist_area);
                holder.srcPageUrl= convertView.findViewById(R.id.sitevist_srcPageUrl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SiteVisit visit = mItems.get(position);
            holder.sitevist_pagetitle.setText(getResources().getString(R.string.webim_webcomeword_pagetitle) + ":" + visit.getPageTitle());
            // Visit time is turned into milliseconds and formatted by DateUtil.
            holder.sitevist_time.setText(getResources().getString(R.string.webim_webcomeword_visitTime) + ":" + DateUtil.getFormatDate(visit.getVisitTime().getTime()));
            holder.sitevist_pageurl.setText(getResources().getString(R.string.webim_webcomeword_pageUrl) + ":" + visit.getPageUrl());
            // Area is shown as the country followed by the IP in parentheses.
            holder.sitevist_area.setText(getResources().getString(R.string.webim_webcomeword_area) + ":" + visit.getCountry() + "(" + visit.getIp() + ")");
            holder.srcPageUrl.setText("来源:"+visit.getSrcPageUrl());
            return convertView;
        }

        private class ViewHolder {
            TextView sitevist_pagetitle;
            TextView sitevist_pageurl;
            TextView sitevist_time;
            TextView sitevist_area;
            TextView srcPageUrl;
        }

    }
}
