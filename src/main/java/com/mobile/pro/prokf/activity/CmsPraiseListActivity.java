/*
 * Shows the users who praised one content item, ten at a time, and loads more pages when the user
 * pulls up at the bottom of the list. loadData asks the server for a page starting at the current
 * mItems.size(). Its callbacks post codes 6 or 7 to mHandler, which appends the records to mItems
 * and refreshes the inner adapter on the handler's thread. The adapter reads mItems directly, so
 * it shows whatever the handler has added.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.PraiseUser;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.util.ArrayList;
import java.util.List;

public class CmsPraiseListActivity  extends BaseActivity {
    private XListView cmspraiselistview;
    private String serverAddress;
    private String catalogName;
    private int limit=10;
    private String relationId;
    /**
     * The handler writes this list and the adapter reads it; its size is the offset for the next
     * page.
     */
    List<PraiseUser> mItems = new ArrayList<PraiseUser>();
    private PraiseUserAdpter adpter=new PraiseUserAdpter();
    @Override
    public void initView() {
        setContentView(R.layout.activity_cms_praise_list);
        cmspraiselistview=(XListView)findViewById(R.id.cmspraiselistview);
        // Pull-to-refresh is off, and the onRefresh callback below is empty; only load-more
        // fetches data.
        cmspraiselistview.setPullRefreshEnable(false);
        cmspraiselistview.setAdapter(adpter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("赞过的人");
        serverAddress = getIntent().getStringExtra("serverAddress");
        catalogName = getIntent().getStringExtra("catalogName");
        relationId = getIntent().getStringExtra("relationId");
        // mHandler closes this dialog on any reply code.
        openTipDialog(getResources().getString(R.string.loading));
        loadData();
    }

    @Override
    public void initListener() {
        cmspraiselistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                    loadData();
            }
        });

    }

    @Override
    public Handler getHandler() {
        return null;
    }

    // 6: load failed, 7: page loaded
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what) {
                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    cmspraiselistview.stopLoadMore();
                    break;
                case 7:
                    Paging postPage = (Paging) msg.obj;
                    List<PraiseUser> postadd = postPage.getRecords();
                    // Records are appended in the order they arrive.
                    mItems.addAll(postadd);
                    cmspraiselistview.stopLoadMore();
                    adpter.notifyDataSetChanged();
                    // A page shorter than limit, for example 4 of 10, turns load-more off; a full
                    // page of 10 keeps it on.
                    if (postadd.size() < limit)
                        cmspraiselistview.setPullLoadEnable(false);
                    break;
            }
        }
    };

    private void loadData() {
        // Sends the catalog, the praised item's id, offset mItems.size() and page size limit. For
        // example, after one full page the offset is 10.
        JavaRemoteCallClient taskService = JavaRemoteUtils.getFriendRemoteObject(serverAddress);
        taskService.callRemoteMethod("cmsManager", "getCmsPraiseUserPaging", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object statusObj) {
                Message status = Message.obtain();
                status.what = 6;
                status.obj = statusObj;
                mHandler.sendMessage(status);
            }

            @Override
            public void onResult(Object success) {
                // Only a non-null result is forwarded, as code 7; connection problems arrive
                // through onStatus as code 6.
                if (success != null) {
                    Message getdataObj = Message.obtain();
                    getdataObj.what = 7;
                    getdataObj.obj = success;
                    mHandler.sendMessage(getdataObj);
                }
            }
        }, new Object[]{catalogName, relationId, mItems.size(), limit});
    }

    private class PraiseUserAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mItems == null)
                return 0;
            else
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
            ViewHolder holder;
            if (convertView == null) {
                convertView=LayoutInflater.from(CmsPraiseListActivity.this).inflate(R.layout.list_item_user, null);
                holder = new ViewHolder();
                holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.item_label = (TextView) convertView.findViewById(R.id.item_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PraiseUser info = mItems.get(position);
            holder.item_label.setText(info.getCreaterName());
            try {
                // The avatar URL joins the user's host address, the getHeadIcon path and the user
                // id. Glide applies CycleTransform to it and shows default_head while loading and
                // on error.
                Glide.with(CmsPraiseListActivity.this).load(info.getCreaterHostAddress() + "/getHeadIcon?userId=" + info.getCreaterId()).asBitmap().transform(new CycleTransform(CmsPraiseListActivity.this)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(holder.item_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView item_icon;
            TextView item_label;
        }
    }
}
