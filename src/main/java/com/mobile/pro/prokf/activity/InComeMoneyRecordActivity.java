/*
 * Pages through the current agent's income records and appends each page to a list that has
 * load-more. loaddata sends the offset mList.size() and the page size to a remote method. The
 * callback posts message 7 with the result or message 6 on a failure status to mHandler, which
 * changes the list on the main thread. Pull-to-refresh is off, so records only add up through
 * load-more, and load-more turns off once a page comes back short.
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
import com.mobile.pro.prokf.utils.StringUtil;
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

public class InComeMoneyRecordActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView payRecordlist;
    private CommonAdapter<Map<String, Object>> commonAdapter;
    /**
     * This is the page size for each request and also the limit below which a page counts as the
     * last one.
     */
    private int limit = 10;
    private List<Map<String, Object>> mList = new ArrayList<>();
    /**
     * A currency formatter for the default locale; initView allows up to three decimal places, and
     * convert adds "元" after the number.
     */
    private NumberFormat format = NumberFormat.getCurrencyInstance();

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
        tv_title.setText("我的收入记录");
        commonAdapter = new CommonAdapter<Map<String, Object>>(this, mList, R.layout.payrecord_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> abean) {
                // createDateTime must hold a Date; any other type fails the cast while the row is
                // being drawn.
                holder.setText(R.id.record_date, DateUtil.getFormatDate(((Date) abean.get("createDateTime")).getTime()));
                // A missing comeMoney makes toString throw and bad text makes parseFloat throw;
                // the catch handles both, so the row shows 0.
                float money = 0;
                try {
                    money = Float.parseFloat(abean.get("comeMoney").toString());
                } catch (Exception e) {

                }
                // Only a type that equals "0", ignoring case, gets the red-package icon; any other
                // type, or no type, gets the money icon.
                if (abean.get("type")!=null&&abean.get("type").toString().equalsIgnoreCase("0") ){
                    holder.setImageResource(R.id.headIcon, R.drawable.redpackageicon);
                }else{
                    holder.setImageResource(R.id.headIcon, R.drawable.moneyicon);
                }
                holder.setText(R.id.paycount, format.format(money) + "元");
                holder.setText(R.id.notes, StringUtil.getString((String) abean.get("remarktext")));
            }
        };
        payRecordlist.setAdapter(commonAdapter);
        loaddata();
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    /**
     * The Handler is built while the activity is constructed, so it is bound to the main looper
     * and remote callbacks reach the views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the tip dialog for every message before checking the message type.
            closeTipDialog();
            switch (msg.what) {
                case 6:
                    try {
                        showToast("加载失败");
                    } catch (Exception e) {

                    }
                    payRecordlist.stopLoadMore();
                    break;
                case 7:
                    Paging pagelist = (Paging) msg.obj;
                    List<Map<String, Object>> templist = pagelist == null ? null : pagelist.getRecords();
                    // With a limit of 10, a page of 10 keeps load-more on, a page of 7 turns it
                    // off, and a null or empty result also turns it off.
                    if (templist == null || templist.size() == 0 || templist.size() < limit) {
                        payRecordlist.setPullLoadEnable(false);
                    }
                    // Only non-empty pages are appended, and the footer is stopped in both the
                    // success and failure cases.
                    if (templist != null && templist.size() > 0) {
                        mList.addAll(templist);
                        commonAdapter.notifyDataSetChanged();
                    }
                    payRecordlist.stopLoadMore();
                    break;
            }
        }
    };

    private void loaddata() {
        Map<String, Object> params = new HashMap<>();
        params.put("agentId", SysConfig.curAgentId);
        JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "getAgentMoneyinComePage", new ICallRemoteJavaResponder() {

            @Override
            public void onResult(Object agentserialized) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = agentserialized;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object arg1) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = arg1;
                mHandler.sendMessage(msg);
            }
        }, mList.size(), limit, params);
    }


    @Override
    public void initListener() {
        payRecordlist.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loaddata();
            }
        });

    }
}
