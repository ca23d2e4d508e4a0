/*
 * Shows a pull-to-refresh list of published forum items that the current agent created, fetched a
 * page at a time from the server's cmsManager.getCmsItemPaging. loadFoodList builds each request.
 * Type 0 asks for the page after the items already held, and type 1 asks again from the start,
 * anchored on the first item. The remote callbacks turn each outcome into a Handler message.
 * handleMessage then updates mItems, the adapter, the empty-state tip and the loading indicators.
 * Item clicks are passed to the FormMainViewEvent given in the constructor.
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

public class ForumMyList extends FrameLayout {
    private PullToRefreshSwipeMenuListView foodList;
    private Context mcontext;
    /**
     * Items shown by the list. This list is passed to ForumAdapter, and every change made to it
     * here is followed by notifyDataSetChanged.
     */
    private List<CmsItemEx> mItems = new ArrayList<>();
    private CmsBaseAdapter adapter;
    private int defaulticon;
    private String serverAddress;
    private ForumMainView.FormMainViewEvent formMainViewEvent;
    private TextView nodatatip;
    /**
     * Page size sent with each request. A page shorter than this turns pull-to-load-more off.
     */
    private int limit = 10;

    public ForumMyList(Context context, String serverAddress, int defaulticon, ForumMainView.FormMainViewEvent formMainViewEvent) {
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
        // Both gestures start enabled; case 7 may later switch load-more off.
        foodList.setPullLoadEnable(true);
        foodList.setPullRefreshEnable(true);
        nodatatip = view.findViewById(R.id.nodatatip);
        adapter = new ForumAdapter(mcontext, mItems, serverAddress, defaulticon);
        foodList.setAdapter(adapter);
        initListener();
        // The first fetch uses the load-more path. With mItems empty it asks from index 0 in
        // descending order.
        loadFoodList(0);
    }

    protected void initListener() {
        foodList.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down fetches items relative to the current first item.
                loadFoodList(1);
            }

            @Override
            public void onLoadMore() {
                // Reaching the end fetches the page that follows the items already held.
                loadFoodList(0);
            }
        });
        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of mItems indexes. Header and footer rows are
                // ignored.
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
     * Created without a Looper argument, so its messages run on the thread that built this view.
     * Codes 7 and 22 carry a Paging result for load-more and refresh. Codes 6 and 21 only stop the
     * matching indicator.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6: {
                    foodList.stopLoadMore();
                }
                break;
                case 7: {
                    // onResult sends 7 only with a non-null obj, which is cast to Paging.
                    Paging paging = (Paging) msg.obj;
                    List<CmsItem> cmsItems = paging.getRecords();
                    //添加到缓存
                    if (cmsItems != null && cmsItems.size() > 0) {
                        for (CmsItem item : cmsItems) {
                            // Null records are skipped, so mItems.size(), which becomes the next
                            // startIndex, counts only added items.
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
                    // A missing or short page means there is nothing further to load. For example,
                    // 7 records against a limit of 10 turn load-more off, and 10 records keep it
                    // on.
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
                        // Refreshed items arrive ascending and go ahead of the existing ones
                        // reversed: [C,B,A] plus [D,E] becomes [E,D,C,B,A].
                        if (!mItems.isEmpty()) {
                            Collections.reverse(cmsItemExs);
                        }
                        mItems.addAll(0,cmsItemExs) ;
                        adapter.notifyDataSetChanged();
                    }
                    // Reached when a refresh leaves the list empty, with a different text from
                    // case 7.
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
        // This filter on the creator is what sets this list apart from ForumRecommendList's query.
        params.put("createrId", SysConfig.curAgentId);
        params.put("isPublish", "1");
        params.put("curAgentNo", SysConfig.curAgent.getAgentId());
        params.put("sortType", "desc");
        // A refresh of a non-empty list passes the first item's createTime as startTime and flips
        // sortType to asc. It passes praiseCount instead when sorting by praise. A refresh of an
        // empty list keeps the plain descending query.
        if (type == 1) {
            if (mItems.size() > 0) {
                if (sortField.equalsIgnoreCase("praiseCount")) {
                 Integer praiseCount=mItems.get(0).getPraiseCount()  ;
                 params.put("praiseCount",praiseCount);
                 params.put("sortType","asc");
                } else {
                    params.put("startTime", mItems.get(0).getCreateTime());
                    params.put("sortType", "asc");
                }
            }
        }
        // A refresh always starts at 0. Load-more starts after what is held: with 20 items it
        // sends startIndex 20 and limit 10.
        int startIndex = 0;
        if (type == 1) {
            startIndex = 0;
        } else {
            startIndex = mItems.size();
        }
        // Arguments go in order: catalog name, start index, page size, filter map. The callbacks
        // read the captured type to choose their message code.
        JavaRemoteUtils.getFriendRemoteObject(this.serverAddress).callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Message message = Message.obtain();
                    // A non-null result becomes 7 or 22. A null result becomes the matching
                    // failure code so the spinner still stops.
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
                Message message = Message.obtain();
                if (type == 0) {
                    message.what = 6;
                } else {
                    message.what = 21;
                }
                message.obj = status;
                mHandler.sendMessage(message);
            }
        }, new Object[]{catalogName, startIndex, limit, params});
    }

}
