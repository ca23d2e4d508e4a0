/*
 * Loads the phone's contacts on a background thread and calls StringUtil.setUserInitialLetter on
 * each one. It then posts the list to a main-thread handler, which appends, sorts and refreshes
 * the adapter. The refresh header is shown during the load and disabled afterwards, so contacts
 * load once. The sidebar is bound to the same list view.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.MobileContanctAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.Contancts;
import com.mobile.pro.prokf.customview.Sidebar;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.ProviderUtils;
import com.mobile.pro.prokf.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MobileContanctsActivity extends BaseActivity {
    private static final int GET_CONTANCTS_FINISH = 100;
    private XListView lv_default;
    private Sidebar sidebar;
    private MobileContanctAdapter adapter;
    private List<Contancts> mlist;

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Created on the main thread, so mlist and the adapter are only changed there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == GET_CONTANCTS_FINISH) {
                lv_default.stopRefresh();
                // Turns pull-to-refresh off after the first load, so the list cannot be reloaded
                // by pulling.
                lv_default.setPullRefreshEnable(false);
                List<Contancts> list = (List<Contancts>) msg.obj;
                mlist.addAll(list);
                sort();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.mobile_contacts_list);
        lv_default = (XListView) findViewById(R.id.lv_default);
        lv_default.setPullRefreshEnable(true);
        lv_default.setPullLoadEnable(false);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("手机通讯录");
        // mlist is the list the adapter holds, so later additions to it appear in the list after
        // notifyDataSetChanged.
        if (mlist == null) {
            mlist = new ArrayList<Contancts>();
        }
        adapter = new MobileContanctAdapter(MobileContanctsActivity.this, mlist);
        lv_default.setAdapter(adapter);

        sidebar.setListView(lv_default);
        // autoRefresh shows the refresh header while the background query runs.
        lv_default.autoRefresh();
        new Thread() {
            @Override
            public void run() {
                // The contacts query and the letter assignment happen off the main thread; only
                // the finished list is handed over.
                List<Contancts> list = ProviderUtils.queryContancts(MobileContanctsActivity.this);
                for (int i = 0; i < list.size(); i++) {
                    StringUtil.setUserInitialLetter(list.get(i));
                }
                Message msg = Message.obtain();
                msg.what = GET_CONTANCTS_FINISH;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }

        }.start();

    }

    @Override
    public void initListener() {
    }

    private void sort() {
        Collections.sort(mlist, new Comparator<Contancts>() {

            @Override
            public int compare(Contancts arg0, Contancts arg1) {
                // Contacts with the same label are sorted by name, a label of "#" always comes
                // after other labels, and all other labels are compared as strings, giving "A"
                // before "B" before "#".
                if (arg0.getBooklable().equals(arg1.getBooklable())) {
                    return arg0.getName().compareTo(arg1.getName());
                } else {
                    if ("#".equals(arg0.getBooklable())) {
                        return 1;
                    } else if ("#".equals(arg1.getBooklable())) {
                        return -1;
                    }
                    return arg0.getBooklable().compareTo(arg1.getBooklable());
                }
            }
        });
    }
}
