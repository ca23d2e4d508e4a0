/*
 * Lists the agents who handle manual top-ups, fetched from the main server. Tapping one opens
 * WorkSheetServiceActivity on a chat link prefilled with the current user's account. loadData
 * calls publishPointManger.getArtificialAgentsExt with no arguments, and its callbacks post
 * message 7 with a map on success or message 6 on failure. mHandler then builds the list or closes
 * the screen. The click listener is attached only once data arrives, and each row map carries the
 * url and agent number used to build the link.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtificialPayActivity extends BaseActivity{

    private ListView artificiallistview;

    @Override
    public void initView() {
        setContentView(R.layout.activity_artificial_pay);
        artificiallistview = findViewById(R.id.artificiallistview);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("人工充值");

        loadData();
    }

    @Override
    public void initListener() {

    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    private void loadData(){
        openTipDialog(getResources().getString(R.string.loading), true);
        JavaRemoteUtils.getMainServer().callRemoteMethod("publishPointManger", "getArtificialAgentsExt",
                new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object result) {
                        Message msg = Message.obtain();
                        msg.what = 7;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStatus(Object status) {
                        Message msg = Message.obtain();
                        msg.what = 6;
                        msg.obj = status;
                        mHandler.sendMessage(msg);
                    }
                }, new Object[]{});
    }

    /**
     * The loading dialog is closed first for every message, so both outcomes dismiss it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeTipDialog();
            switch (msg.what){
                case 7:
                    // The map is expected to hold "url" (one shared link) and "agents" (agent
                    // numbers separated by commas). For example, agents "a,b" gives two rows whose
                    // labels end in 1 and 2; each row holds its own agent number and the same url.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String url = map.get("url").toString();
                    String agentArr[] = map.get("agents").toString().split(",");
                    List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
                    int i=0;
                    for(String agentNo : agentArr){
                        Map<String, Object> lmap = new HashMap<String, Object>();
                        // Pre-incrementing numbers the labels from 1, not 0.
                        lmap.put("name", "人工客服"+(++i));
                        lmap.put("agentNo", agentNo);
                        lmap.put("url", url);
                        listitem.add(lmap);
                    }

                    // Only the name is displayed. The agentNo and url stay in each row map for the
                    // click listener to use.
                    SimpleAdapter listItemAdapter = new SimpleAdapter(ArtificialPayActivity.this, listitem,
                            R.layout.list_item_artificial, new String[]{"name"},
                            new int[]{R.id.item_label});
                    artificiallistview.setAdapter(listItemAdapter);
                    artificiallistview.setOnItemClickListener(itemOnClick);

                    break;
                // On a network failure there is nothing to list, so the screen shows a toast and
                // closes.
                case 6:
                    showToast(getResources().getString(R.string.neterror));
                    finish();
                    break;
            }

        }
    };

    private AdapterView.OnItemClickListener itemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 取得选中项的Map
            Map<String, Object> map = (Map<String, Object>) artificiallistview.getAdapter().getItem(
                    position);
            // The adapter item at this position is the row map built for message 7.
            Intent intent = new Intent(ArtificialPayActivity.this, WorkSheetServiceActivity.class);
            String message = "我的ProKF帐号是"+SysConfig.curAgent.getUserName()+"，咨询人工充值";
            try {
                // The message is URL-encoded so it can be used as a query value. If encoding
                // throws, the raw text is sent instead.
                message = URLEncoder.encode(message,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = (String) map.get("url");
            // If the url already has a query, the parameters are appended with '&'; otherwise a
            // query is started with '?'. For example, "/chat" becomes
            // "/chat?showTitleBar=0&xtid=a&message=…", while "/chat?x=1" becomes
            // "/chat?x=1&showTitleBar=0…".
            String temp = "&";
            if(url.indexOf("?")<0)
                temp = "?";
            intent.putExtra("url",url+temp+"showTitleBar=0&xtid="+(String) map.get("agentNo")+"&message="+message);
            startActivity(intent);
        }
    };

}
