/*
 * Lists neighbours found through the main server's "publishPointManger.findFriends" method,
 * optionally limited to a community passed in the launching Intent, with paged load-more and a
 * keyword search. The magnifier switches the title bar into a search box, and the right-hand "搜索"
 * text then clears the list and reloads with the typed text as the filter. Back, from either the
 * arrow or the hardware key, first hides the keyboard, then closes the search box, and only then
 * finishes. loadData sends the current row count as the offset, and its callbacks post message 7
 * or 6 to mHandler. mHandler appends rows, toggles load-more and shows the empty-state text.
 * Tapping a row opens that neighbour's profile.
 */
package com.mobile.pro.prokf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的邻居列表页
 */
public class NeighborActivity extends BaseActivity {
    private XListView lv_results;
    private EditText et_search;
    private TextView info_text;
    private ImageView iv_search, iv_point;
    private RelativeLayout rl_search_input;
    private CommonAdapter<Map<String, Object>> adapter;
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Taken from the launching Intent; null or empty means the query carries no community filter.
     */
    private String communityId;
    // 获取更多分数据
    private int limit = 10;
    /**
     * Both stay null until the first search and are then sent as map values on every loadData
     * call, including later load-more pages.
     */
    private String agentNo;// 用户账号
    private String nickName;// 用户昵称

    @Override
    public void initView() {
        setContentView(R.layout.activity_search_result_layout);

        lv_results = (XListView) findViewById(R.id.lv_results);
        lv_results.setPullRefreshEnable(false);//去掉下拉刷新功能
        lv_results.setPullLoadEnable(true);//开启加载更多功能

        info_text = (TextView) findViewById(R.id.info_text);
        //右边图标【搜索】
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        rl_search_input = (RelativeLayout) findViewById(R.id.rl_search_input);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        communityId = getIntent().getStringExtra("communityId");
        tv_title.setText("我的邻居");

        adapter = new CommonAdapter<Map<String, Object>>(NeighborActivity.this, mList, R.layout.search_agent_item) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> item) {
                View convertView = holder.getConvertView();
                // 名字
                holder.setText(R.id.tv_name, StringUtil.getString((String) item.get("agentName")));
                //状态
                TextView kuang = (TextView) convertView.findViewById(R.id.tv_state);
                ImageView iv_head_image = (ImageView)convertView.findViewById(R.id.iv_head_image);
                // "onLine" is parsed through Double, so a value of 1.0 or "1" gives 1 and counts
                // as online; a missing key keeps 0 and shows offline, and any non-zero value shows
                // online.
                int onLine = 0;
                if (item.get("onLine") != null)
                    onLine = (int) Double.parseDouble(item.get("onLine").toString());
                if (onLine == 0) {
                    kuang.setText("[离线]");
                } else {
                    kuang.setText("[在线]");
                }
                // The head image URL is built from the row's siteAddress followed by
                // "/getHeadIcon?userId=" and its agentUserName; the default head shows while
                // loading and on error.
                Glide.with(NeighborActivity.this)
                        .load(item.get("siteAddress") + "/getHeadIcon?userId=" +
                                item.get("agentUserName"))
                        .asBitmap()//必须
                        .transform(new CycleTransform(NeighborActivity.this))
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .into(iv_head_image);
            }
        };
        lv_results.setAdapter(adapter);

        loadData();
    }

    @Override
    public void initListener() {
        iv_search.setOnClickListener(new View.OnClickListener() {//放大镜
            @Override
            public void onClick(View view) {
                // Swaps the title for the search input and turns the right-hand text into the
                // search trigger.
                tv_title.setVisibility(View.GONE);
                rl_search_input.setVisibility(View.VISIBLE);//搜索布局
                iv_search.setVisibility(View.GONE);//搜索图标
                tv_right.setText("搜索");//右边搜索
                et_search.requestFocus();//EditText选中
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {//箭头，返回
            @Override
            public void onClick(View v) {
                // Same order as dispatchKeyEvent: an open keyboard is hidden first, an open search
                // box is closed next, and only otherwise does the activity finish.
                if (isshowKeyboard(NeighborActivity.this)) {/*带键盘时*/
                    KeyBoardCancle(NeighborActivity.this);
                } else {
                    if (rl_search_input.getVisibility() == View.VISIBLE) {
                        rl_search_input.setVisibility(View.GONE);
                        tv_right.setText("");
                        iv_search.setVisibility(View.VISIBLE);
                        tv_title.setVisibility(View.VISIBLE);
                        // Only the text is cleared; agentNo and nickName keep the last search, so
                        // later load-more pages still use that filter.
                        et_search.setText("");
                    } else {
                        finish();
                    }
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {//搜索按钮
            @Override
            public void onClick(View v) {

                // The same trimmed text is sent both as the account filter and as the nickname
                // filter.
                agentNo = et_search.getText().toString().trim();
                nickName = et_search.getText().toString().trim();
                // Clearing first resets the offset to 0, so the search results start from their
                // first page instead of after the old rows.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        lv_results.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        //适配器点击，
        lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not a data row in this list, so row i maps to mList index i-1; for
                // example, tapping position 3 opens mList.get(2).
                if (i > 0) {
                    Map<String, Object> info = mList.get(i - 1);
                    Intent intent = new Intent(NeighborActivity.this, UserInfoActivity.class);
                    // The profile is opened with the row's "agentId" value under the extra name
                    // "agentNo".
                    intent.putExtra("agentNo", (String) info.get("agentId"));
                    goActivity(intent);
                }
            }
        });
    }
    /**
     * 拦截事件
     */
    @SuppressWarnings("static-access")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back key-down is intercepted; in the two handled cases it returns false without
        // calling super, so that press does not reach the default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isshowKeyboard(NeighborActivity.this)) {
                    KeyBoardCancle(NeighborActivity.this);
                    return false;
                }
                if (rl_search_input.getVisibility() == View.VISIBLE) {
                    rl_search_input.setVisibility(View.GONE);
                    tv_right.setText("");
                    iv_search.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    et_search.setText("");
                    return false;
                }

            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void loadData() {
        Map<String, String> conditionMap = new HashMap<String, String>();
        conditionMap.put("agentUserName", agentNo);
        conditionMap.put("agentName", nickName);
        // The community filter is added only for a non-empty id; otherwise the map holds just the
        // two name filters.
        if (communityId != null && !communityId.equalsIgnoreCase("")) {
            conditionMap.put("communityId", communityId);
        }
        // The arguments after the responder are the offset (current row count), the page size and
        // the condition map.
        JavaRemoteUtils.getMainServer()
                .callRemoteMethod("publishPointManger", "findFriends", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object o) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = o;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(Object o) {
                Message msg = Message.obtain();
                // Status callbacks are sent without a payload; the handler only stops loading and
                // shows the network error.
                msg.what = 6;
                mHandler.sendMessage(msg);
            }
        }, mList.size(), limit, conditionMap);
    }

    /**
     * handler事件处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    lv_results.stopLoadMore();
                    showToast(getResources().getString(R.string.neterror));
                    break;
                case 7:
                    Paging paging = (Paging) msg.obj;
                    List<Map<String, Object>> rs = paging.getRecords();
                    if (rs != null && rs.size() > 0) {
                        mList.addAll(rs);
                        adapter.notifyDataSetChanged();
                    }
                    // With limit 10, a full page of 10 keeps load-more on, while 7 rows or null
                    // records turn it off.
                    if (rs == null || rs.size() < limit) {
                        lv_results.setPullLoadEnable(false);
                    } else {
                        lv_results.setPullLoadEnable(true);
                    }
                    // An empty list after the reply shows the "no results" text and forces
                    // load-more off.
                    if (mList.size() == 0) {
                        info_text.setVisibility(View.VISIBLE);
                        lv_results.setPullLoadEnable(false);
                    } else
                        info_text.setVisibility(View.GONE);
                    // Runs in every success case, so the footer never stays in its loading state.
                    lv_results.stopLoadMore();
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return null;
    }
}
