/*
 * Shows a paged list of the current user's recommend-code earnings. Pull-to-refresh is off and
 * load-more is on. Each load asks the server for up to limit records, starting at offset
 * mList.size(). The handler appends each page to the list the adapter shows, and turns off
 * load-more once a page comes back shorter than limit.
 */
package com.mobile.pro.prokf.activity;

import android.annotation.SuppressLint;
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
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有收益
 */

public class RecommendCodeMoneyRecordActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView payRecordlist;

    private CommonAdapter<Map<String, Object>> commonAdapter;

    /**
     * Page size, and also the threshold for detecting the last page.
     */
    private int limit = 10;

    /**
     * The same list backs the adapter; its size serves as the offset of the next page.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    /**
     * Currency format in the default locale, allowing up to 3 fraction digits once initView runs.
     */
    private java.text.NumberFormat format = NumberFormat.getCurrencyInstance();

    @Override
    public void initView() {
        setContentView(R.layout.activity_out_money_record);

        payRecordlist = (PullToRefreshSwipeMenuListView) findViewById(R.id.payRecordlist);

        payRecordlist.setPullRefreshEnable(false);
        payRecordlist.setPullLoadEnable(true);

        format.setMaximumFractionDigits(3);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("我的推荐码收益记录");
        commonAdapter = new CommonAdapter<Map<String, Object>>(this, mList,
                R.layout.payrecord_item) {

            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                // useDateTime is cast to Date and formatted from its millisecond value.
                helper.setText(R.id.record_date, DateUtil.getFormatDate(((Date) item.get("useDateTime")).getTime()));
                float comeMoney = 0F;
                try {
                    // A missing or non-numeric comeMoney throws, and the empty catch leaves the
                    // amount at 0.
                    comeMoney = Float.parseFloat(item.get("comeMoney").toString());
                } catch (Exception ee) {
                }
                helper.setText(R.id.paycount, format.format(comeMoney) + "元");

                helper.setText(R.id.notes, StringUtil.getString((String) item.get("remarktext")));

            }
        };
        payRecordlist.setAdapter(commonAdapter);
        // The first page loads right away at offset 0.
        loaddata();
    }

    @Override
    public void initListener() {
        //设置XListView的监听器
        payRecordlist.setXListViewListener(new IXListViewListener() {
            @Override
            public void onLoadMore() {

                loaddata();

            }

            @Override
            public void onRefresh() {

            }
        });

    }

    private void loaddata() {

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userName", SysConfig.curAgent.getUserName());

        final JavaRemoteCallClient mainserver = JavaRemoteUtils.getMainServer();

        final ICallRemoteJavaResponder responder = new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object resultData) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = resultData;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }
        };
        // Arguments are offset, page size and the filter map; after two full pages the offset is
        // 20.
        mainserver.callRemoteMethod("publishPointManger", "getRecommendCodeRecordPage", responder, new Object[]{mList.size(), limit, param});
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            RecommendCodeMoneyRecordActivity.this.closeTipDialog();
            switch (msg.what) {
                case 6:
                    try {
                        showToast("加载失败");
                    } catch (Exception eex) {
                    }

                    // On failure load-more is stopped but stays enabled, so the user can pull
                    // again to retry.
                    payRecordlist.stopLoadMore();
                    break;
                case 7:
                    // The result is read as a Paging, whose records hold the rows for this page.
                    Paging page = (Paging) msg.obj;

                    List<Map<String, Object>> data = (List<Map<String, Object>>) page.getRecords();

                    // For example, 7 records with a limit of 10 disable further loads. Exactly 10
                    // keeps load-more on; if the next request then returns 0, it is disabled.
                    if (data == null || data.size() == 0 || data.size() < limit) {
                        payRecordlist.setPullLoadEnable(false);
                    }

                    if (data != null && data.size() > 0) {
                        mList.addAll(data);
                        commonAdapter.notifyDataSetChanged();
                    }
                    payRecordlist.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return null;
    }
}
