/*
 * Shows the current agent's fund transfer-out records as a paged list that grows only by pull-up
 * "load more". The first page is fetched from initData, and each later page from onLoadMore. Each
 * request asks getUserWithDrawPage for `limit` records starting at offset mList.size(), filtered
 * by userId. The responder posts code 7 or 6 to mHandler, which appends the page to mList,
 * refreshes the adapter and turns off load-more once a page comes back short. Pull-to-refresh is
 * disabled, and onRefresh does nothing.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.DateUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWithDrawActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView userWithDrawRecordlist;
    /**
     * This is the page size and also the threshold for spotting the last page.
     */
    private int limit = 10;
    /**
     * Backs the adapter; its size doubles as the offset of the next page to request.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private CommonAdapter<Map<String, Object>> commonAdapter;
    /**
     * Uses the default locale's currency formatting with at most three fraction digits; convert
     * appends "元" after it.
     */
    private NumberFormat format = NumberFormat.getCurrencyInstance();

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_with_draw);
        userWithDrawRecordlist = (PullToRefreshSwipeMenuListView) findViewById(R.id.userWithDrawRecordlist);
        userWithDrawRecordlist.setPullRefreshEnable(false);
        userWithDrawRecordlist.setPullLoadEnable(true);
        format.setMaximumFractionDigits(3);
    }

    @Override
    public void initData(Bundle bundle) {
        tv_title.setText("资金转出记录");
        commonAdapter = new CommonAdapter<Map<String, Object>>(UserWithDrawActivity.this, mList, R.layout.withdraw_record_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {
                // createTime must be a Date, because it is cast and turned into milliseconds for
                // DateUtil.
                holder.setText(R.id.record_date, DateUtil.getFormatDate(((Date)map.get("createTime")).getTime()));
                float moneys=0.0f;
                // A missing or unparseable moneys value leaves 0: a null toString throws, the
                // catch swallows it, and the row shows zero formatted as currency.
                try {
                    moneys=Float.parseFloat(map.get("moneys").toString());
                }catch (Exception e){

                }
                holder.setText(R.id.paycount, format.format(moneys)+"元");
                // The status arrives as a String and is parsed as a float and truncated, e.g.
                // "2.0" becomes 2, which shows 处理中; values other than 0–2 leave the status text
                // empty.
                int status=(int)Float.parseFloat((String)map.get("status"));
                String cnStatus="";
                switch (status){
                    case 0:{
                        cnStatus="转出失败";
                    }
                    break;
                    case 1:{
                        cnStatus="转出成功";
                    }break;
                    case 2:{
                        cnStatus="处理中";
                    }break;
                }
                holder.setText(R.id.orderStatus, cnStatus);
            }
        };

        userWithDrawRecordlist.setAdapter(commonAdapter);

        // The first call runs with mList empty, so it requests offset 0.
        loaddata();
    }

    @Override
    public void initListener() {
        userWithDrawRecordlist.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // After 10 records are loaded this asks for offset 10, i.e. records 10–19.
                loaddata();
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }


    private void loaddata() {
        Map<String, Object> sparam = new HashMap<>();
        sparam.put("userId", SysConfig.curAgent.getAgentId());
        // The arguments are sent as offset, page size and filter map, in that order.
        JavaRemoteUtils.getMainServer().callRemoteMethod("userWithDrawManager", "getUserWithDrawPage", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object data) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object error) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = error;
                mHandler.sendMessage(msg);
            }
        }, new Object[]{mList.size() , limit, sparam});
    }

    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 6:
                    try {
                        showToast("加载失败");
                    } catch (Exception e) {
                    }
                    // On failure load-more stays enabled, so the user can pull up again to retry
                    // the same offset.
                    userWithDrawRecordlist.stopLoadMore();


                    break;
                case 7:
                    Paging pages = (Paging) msg.obj;
                    List<Map<String, Object>> list = pages.getRecords();
                    // A short page marks the end: 7 records with limit 10 disables loading. If the
                    // last page is exactly full, one more request returns nothing and disables it
                    // then.
                    if (list == null || list.size() == 0 || list.size() < limit) {
                        userWithDrawRecordlist.setPullLoadEnable(false);
                    }
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                        commonAdapter.notifyDataSetChanged();
                    }

                    // Runs after both an empty and a non-empty page, so the footer's loading state
                    // always ends.
                    userWithDrawRecordlist.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };
}
