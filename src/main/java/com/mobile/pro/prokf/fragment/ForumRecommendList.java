/*
 * Shows a pull-to-refresh list of published forum items for the current agent, loaded a page at a
 * time from cmsManager.getCmsItemPaging with no creator filter. The view asks for its first page
 * when it is built. A pull-down reruns the query anchored on the first item held, and scrolling to
 * the end asks for the next page. Remote replies are turned into Handler messages, and
 * handleMessage merges the returned records into mItems, refreshes ForumAdapter and shows or hides
 * the empty-data tip. A tapped row is handed to the FormMainViewEvent supplied by the caller.
 */
package com.mobile.pro.prokf.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.adpter.ForumAdapter;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumRecommendList extends FrameLayout {
    private PullToRefreshSwipeMenuListView foodList;
    private Context mcontext;
    /**
     * Backing data for ForumAdapter. Every change made to it here is followed by
     * notifyDataSetChanged.
     */
    private List<CmsItemEx> mItems = new ArrayList<>();
    private CmsBaseAdapter adapter;
    private int defaulticon;
    private String serverAddress;
    private ForumMainView.FormMainViewEvent formMainViewEvent;
    private TextView nodatatip;
    /**
     * Records requested per call. A reply with fewer than this disables loading further pages.
     */
    private int limit = 10;

    public ForumRecommendList(Context context, String serverAddress, int defaulticon, ForumMainView.FormMainViewEvent formMainViewEvent) {
        super(context);
        this.serverAddress = serverAddress;
        this.defaulticon = defaulticon;
        this.formMainViewEvent = formMainViewEvent;
        initView(context);
    }

    private void initView(Context context) {
        this.mcontext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.forum_my_list, this, true);
        foodList = view.findViewById(R.id.foodList);
        // Load-more starts enabled and is re-evaluated after every page in case 7.
        foodList.setPullLoadEnable(true);
        foodList.setPullRefreshEnable(true);
        nodatatip = view.findViewById(R.id.nodatatip);
        adapter = new ForumAdapter(mcontext, mItems, serverAddress, defaulticon);
        foodList.setAdapter(adapter);
        initListener();
        // Initial load: with no items held, this requests from index 0, sorted descending.
        loadFoodList(0);
    }

    protected void initListener() {
        foodList.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh is anchored on mItems.get(0) when there is one.
                loadFoodList(1);
            }

            @Override
            public void onLoadMore() {
                // Next page, starting after the items currently in mItems.
                loadFoodList(0);
            }
        });
        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one higher than its mItems index. Header and footer rows
                // are ignored.
                int index = position - 1;
                if (index < 0 || index >= mItems.size()) {
                    return;
                }
                CmsItem cmsItem = mItems.get(index);
                formMainViewEvent.cmsItemClick(serverAddress, cmsItem);
            }
        });
    }

    private String sortField = "createTime";
    private String catalogName = "forum";
    /**
     * Bound to the Looper of the thread that created this view, so list and adapter changes happen
     * there, not in the remote callback. 6 and 7 answer load-more and 21 and 22 answer refresh; 6
     * and 21 carry no usable data.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6: {
                    foodList.stopLoadMore();
                }
                break;
                case 7: {
                    // Only 7 and 22 reach this cast, and onResult sends them only for a non-null
                    // result.
                    Paging paging = (Paging) msg.obj;
                    List<CmsItem> cmsItems = paging.getRecords();
                    //添加到缓存
                    if (cmsItems != null && cmsItems.size() > 0) {
                        for (CmsItem item : cmsItems) {
                            // Null records are dropped here, which keeps the next load-more
                            // startIndex equal to the number of rows shown.
                            if (item != null) {
                                CmsItemEx cmsItemEx = new CmsItemEx(serverAddress, item);
                                mItems.add(cmsItemEx);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (mItems.size() == 0) {
                        nodatatip.setText("无数据");
                        nodatatip.setVisibility(VISIBLE);
                    } else {
                        nodatatip.setVisibility(GONE);
                    }
                    // Example: with a limit of 10, a page of 4 records or a null record list stops
                    // further load-more, and a full page of 10 keeps it enabled.
                    if (cmsItems == null || cmsItems.size() < limit) {
                        foodList.setPullLoadEnable(false);
                    } else {
                        foodList.setPullLoadEnable(true);
                    }
                    foodList.stopLoadMore();
                }
                break;
                case 21: {
                    foodList.stopRefresh();
                }
                break;
                case 22: {
                    Paging paging = (Paging) msg.obj;
                    List<CmsItem> cmsItems = paging.getRecords();
                    //添加到缓存
                    if (cmsItems != null && cmsItems.size() > 0) {
                        List<CmsItemEx> cmsItemExs=new ArrayList<>() ;
                        for (CmsItem cmsfuyouEx : cmsItems) {
                            cmsItemExs.add(new CmsItemEx(serverAddress, cmsfuyouEx));
                        }
                        // New items arrive ascending, so they are reversed to newest first and
                        // inserted before the old ones: [C,B,A] with [D,E] gives [E,D,C,B,A]. A
                        // refresh of an empty list already comes newest first.
                        if (!mItems.isEmpty()) {
                            Collections.reverse(cmsItemExs);
                        }
                        mItems.addAll(0,cmsItemExs) ;
                        adapter.notifyDataSetChanged();
                    }
                    // An empty list after a refresh shows its own message, distinct from the one
                    // in case 7.
                    if (mItems.size() == 0) {
                        nodatatip.setText("无搜索数据");
                        nodatatip.setVisibility(VISIBLE);
                    } else {
                        nodatatip.setVisibility(GONE);
                    }
                    foodList.stopRefresh();
                }
                break;
            }
        }
    };
    private void loadFoodList(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("sortField", sortField);
        // Only published items are requested. No creator is set, so items are not limited to the
        // current agent's own.
        params.put("isPublish", "1");
        params.put("curAgentNo", SysConfig.curAgent.getAgentId());
        params.put("sortType", "desc");
        // On refresh with items present, the first item's createTime becomes startTime, or its
        // praiseCount when sortField is praiseCount. sortType then becomes asc, which is why case
        // 22 reverses the result.
        if (type == 1) {
            if (mItems.size() > 0) {
                if (sortField.equalsIgnoreCase("praiseCount")) {
                    Integer praiseCount = mItems.get(0).getPraiseCount();
                    params.put("praiseCount", praiseCount);
                    params.put("sortType", "asc");
                } else {
                    params.put("startTime", mItems.get(0).getCreateTime());
                    params.put("sortType", "asc");
                }
            }
        }
        // Refresh requests from 0. Load-more requests from the current count; for example, 30
        // items held gives startIndex 30 with limit 10.
        int startIndex = 0;
        if (type == 1) {
            startIndex = 0;
        } else {
            startIndex = mItems.size();
        }
        // Parameters are passed positionally as catalog name, start index, page size and filter
        // map. The callbacks read the type argument to pick which pair of message codes to use.
        JavaRemoteUtils.getFriendRemoteObject(this.serverAddress).callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
                    @Override
                    public void onResult(Object obj) {
                        // Success becomes 7 or 22. A null result falls back to 6 or 21 so the
                        // refresh or load-more spinner still stops.
                        if (obj != null) {
                            Message message = Message.obtain();
                            if (type == 0) {
                                message.what = 7;
                            } else {
                                message.what = 22;
                            }
                            message.obj = obj;
                            mHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            if (type == 0) {
                                message.what = 6;
                            } else {
                                message.what = 21;
                            }
                            message.obj = obj;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onStatus(Object status) {
                        // A status report is treated like a failed call and only stops the
                        // indicator for the current request type.
                        Message message = Message.obtain();
                        if (type == 0) {
                            message.what = 6;
                        } else {
                            message.what = 21;
                        }
                        message.obj = status;
                        mHandler.sendMessage(message);
                    }
                }
                , new Object[]{catalogName, startIndex, limit, params});
    }

}
