/*
 * Shows the signed-in user's score for each month in a load-more list, fetched page by page from
 * the community site's "userScoreManager.query" remote method. initView sets up the list, and
 * initData builds the adapter and requests the first page, so initData needs scorelist from
 * initView. onLoadMore requests each later page. The remote callbacks never touch views: they post
 * message 7 (a non-null Paging result) or message 6 (no result, or a status callback) to mHandler.
 * The handler appends records to mList and updates the load-more state, and mList's size is the
 * offset sent for the next page.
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
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.UserScore;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:MyUserScoreActivity
 * @Description:我的积分页面
 */
public class MyUserScoreActivity extends BaseActivity {

    private PullToRefreshSwipeMenuListView scorelist;
    /**
     * Backing list shared by the adapter and loadData; its size is sent as the offset of the next
     * page, so rows added elsewhere would shift that offset.
     */
    private List<UserScore> mList = new ArrayList<UserScore>();
    private CommonAdapter<UserScore> commonAdapter;
    /**
     * Page size sent with each request; a page shorter than this is taken as the last one.
     */
    private int limit = 10;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_user_score);

        scorelist = (PullToRefreshSwipeMenuListView) findViewById(R.id.scorelist);
        scorelist.setPullRefreshEnable(false);
        // Without a community site there is no server to query, so load-more stays off and the
        // user is told they have no score yet.
        if (SysConfig.communityAppSite == null) {
            scorelist.setPullLoadEnable(false);
            showToast("您还未加入社区，暂无积分");
        } else {
            scorelist.setPullLoadEnable(true);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("我的积分");
        commonAdapter = new CommonAdapter<UserScore>(this, mList, R.layout.list_item_common) {
            @Override
            public void convert(ViewHolder holder, final UserScore userScore) {
                // The month is zero-padded to two digits, so 3 becomes "03" while 11 stays "11",
                // giving labels such as "03月:    120分".
                String smonth = String.valueOf(userScore.getMonth());
                if (smonth.length() == 1) {
                    smonth = "0" + smonth;
                }
                holder.setText(R.id.item_label, userScore.getYear() + "年" + smonth + "月:    " + userScore.getScore() + "分");
                holder.setImageResource(R.id.item_icon, R.drawable.ic_checkbox_selected);
            }
        };
        scorelist.setAdapter(commonAdapter);

        // First page: mList is still empty here, so the request asks for offset 0 and 10 rows.
        loadData();
    }

    @Override
    public void initListener() {
        scorelist.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

    }

    private void loadData() {
      // Checked here as well because both initData and onLoadMore reach this method; without it
      // getDomainAddress would be called on null.
      if (SysConfig.communityAppSite == null) {
            showToast("您还未加入社区，暂无积分");
            return;
        }
        // The arguments after the responder are the user name, the offset and the page size; for
        // example, after two full pages the offset is 20.
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress())
                .callRemoteMethod("userScoreManager", "query", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                // A null result is reported as message 6, like a failure, so case 7 only ever
                // receives a non-null Paging.
                if (o != null) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = o;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = o;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatus(Object o) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = o;
                mHandler.sendMessage(msg);
            }
        }, SysConfig.curAgent.getUserName(), mList.size(), limit);
    }

    /**
     * handler事件处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    try {
                        showToast(getResources().getString(R.string.neterror));
                    } catch (Exception e) {
                    }
                    try {
                        scorelist.stopLoadMore();
                    } catch (Exception e) {

                    }
                    break;
                case 7:
                    Paging paging = (Paging) msg.obj;
                    List<UserScore> rs = paging.getRecords();
                    // With limit 10, a page of 10 rows is appended and keeps load-more on, a page
                    // of 4 is appended and turns it off, and 0 rows only turns it off.
                    if (rs != null && rs.size() > 0) {
                        mList.addAll(rs);
                        if (rs.size() < limit) {
                            scorelist.setPullLoadEnable(false);
                        }
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        scorelist.setPullLoadEnable(false);
                    }
                    // Ends the footer's loading state after the records are handled.
                    scorelist.stopLoadMore();
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return null;
    }
}
