/*
 * Shows the community home tab: a header with a top news entry, a shortcut grid and buttons, above
 * a pull-to-refresh list that merges posts from three remote CMS servers (the joined community,
 * businesses and second-hand). Remote callbacks post numbered messages to mHandler, and only the
 * handler updates the lists and views. Each source keeps its own list, whose size is the offset
 * for its next page, plus a flag that turns false when a page comes back short. Load-more is
 * switched off once all three flags are false. A refresh prepends only newer community posts,
 * while business and second-hand pages are always appended.
 */
package com.mobile.pro.prokf.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.activity.ErshouActivity;
import com.mobile.pro.prokf.activity.GoodFoodActivity;
import com.mobile.pro.prokf.activity.NewsActivity;
import com.mobile.pro.prokf.activity.SearchCommunityActivity;
import com.mobile.pro.prokf.activity.SellerActivity;
import com.mobile.pro.prokf.activity.ShowCmsItemActivity;
import com.mobile.pro.prokf.activity.ShowSellerActivity;
import com.mobile.pro.prokf.adpter.ItemGridAdapter;
import com.mobile.pro.prokf.adpter.NewsHotsItemAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.NoScrollGridView;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.model.Item;
import com.mobile.pro.prokf.utils.ItemUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsItemEx;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityFragment extends BaseFragment implements View.OnClickListener {
    private View addCommunityItem;
    private XListView newshotslistview;
    private LinearLayout topLinearLayout;
    private View mallbutton, goodfoodbutton, newsview, sellerbutton;
    private TextView item_news;
    private ImageView news_icon;
    /**
     * Rows shown by the list adapter, in arrival order and mixed from all three sources. The
     * per-source lists below hold the same objects grouped by server, and their sizes, not this
     * list's, drive the paging offsets.
     */
    protected List<CmsItemEx> mDatas = new ArrayList<CmsItemEx>();
    protected List<CmsItemEx> communityDatas = new ArrayList<CmsItemEx>();
    protected List<CmsItemEx> bizDatas = new ArrayList<CmsItemEx>();
    protected List<CmsItemEx> sehandDatas = new ArrayList<CmsItemEx>();
    private ItemGridAdapter itemGridAdapter;
    private NoScrollGridView grid_view;
    private NewsHotsItemAdapter hostInfoitemGridAdapter;
    /**
     * Page size for community requests; a shorter community page marks the community as exhausted.
     * Business and second-hand requests use a fixed 5 instead.
     */
    private int limit = 2;
    /**
     * Set only when a community request is actually sent; onResume compares the current time
     * against it to decide whether 30 minutes have passed.
     */
    private Date freshDate = new Date(); //刷新时间

    /**
     * Each flag stays true while its source may have more pages. A short page clears it, and for
     * the community so does having no site configured. Only resetData sets the flags back to true.
     */
    private boolean hascommunityDatas = true, hasbizyDatas = true, hassehandDatas = true;

    /**
     * Clears the displayed and per-source lists, then requests through the append path (type 1).
     */
    public void resetData() {
        try {
            mDatas.clear();
            communityDatas.clear();
            bizDatas.clear();
            sehandDatas.clear();
            hascommunityDatas = true;
            hasbizyDatas = true;
            hassehandDatas = true;
            // Needed because message 7 turns load-more off once all three flags were false.
            newshotslistview.setPullLoadEnable(true);
            hostInfoitemGridAdapter.notifyDataSetChanged();
            loadData(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders oldest first by createTime; case 22 then reverses this order while prepending, so the
     * list ends newest first.
     */
    private void sortMsgList(List<CmsItem> msgList) {
        Collections.sort(msgList, new Comparator<CmsItem>() {
            public int compare(CmsItem arg0, CmsItem arg1) {
                return arg0.getCreateTime().compareTo(arg1.getCreateTime());
            }
        });
    }

    /**
     * Built in a field initializer with no Looper argument, so it runs on the thread that
     * constructs the fragment. Every remote callback goes through it before touching views or
     * lists. Codes: 5 top news, 7 appended page, 22 refreshed community page, 6 load-more ended
     * without data, 21 refresh ended without data.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages once the fragment has no activity, when views may be gone and
            // getContext can return null.
            if (getActivity() == null) return;
            switch (msg.what) {
                case 5: {
                    Paging page = (Paging) msg.obj;
                    List<CmsItem> pgImags = page.getRecords();
                    if ((pgImags != null) && pgImags.size() > 0) {
                        CmsItem selectItem = null;
                        // Prefers the first record that has images so the header icon can show a
                        // picture. Otherwise it falls back to the first record, showing only its
                        // title.
                        for (CmsItem item : pgImags) {
                            if (item.getImgs() != null && item.getImgs().length() > 0) {
                                selectItem = item;
                                break;
                            }
                        }
                        if (selectItem == null) {
                            selectItem = pgImags.get(0);
                        }
                        item_news.setText(selectItem.getTitle());
                        if (selectItem.getImgs() != null && selectItem.getImgs().length() > 0) {
                            // imgs is a semicolon-separated list and only its first entry is
                            // shown, e.g. "a.jpg;b.jpg" loads "a.jpg".
                            String[] imgs = selectItem.getImgs().split(";");
                            String imgItem = imgs[0];
                            Glide.with(getContext()).load(imgItem).asBitmap().placeholder(R.drawable.newsicon).error(R.drawable.newsicon).into(news_icon);
                        }
                    }
                    break;
                }
                case 7: {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    List<CmsItem> list = (List<CmsItem>) map.get("list");
                    String serverAddress = (String) map.get("serverAddress");

                    if (list != null) {
                        // The source is identified by the server address carried in the message.
                        // This way each reply lands in the list whose size its next request uses
                        // as offset.
                        if (SysConfig.communityAppSite != null && serverAddress.equalsIgnoreCase(SysConfig.communityAppSite.getDomainAddress())) {
                            List<CmsItemEx> eList = new ArrayList<CmsItemEx>();
                            for (CmsItem item : list) {
                                CmsItemEx cmsItemEx = new CmsItemEx(serverAddress, item);
                                if (SysConfig.community != null)
                                    cmsItemEx.setCommunityName(SysConfig.community.getCommunityName());
                                eList.add(cmsItemEx);
                            }
                            if (eList.size() > 0) {
                                communityDatas.addAll(eList);
                                mDatas.addAll(eList);
                            }
                            // A page shorter than limit means the community has no more posts.
                            // With limit 2, a reply of 1 item clears the flag, while a reply of 2
                            // keeps it.
                            if ((list != null) && (list.size() < limit)) {
                                hascommunityDatas = false;
                            }
                        } else if (serverAddress.equalsIgnoreCase(SysConfig.businessWebAddress)) {
                            List<CmsItemEx> eList = new ArrayList<CmsItemEx>();
                            for (CmsItem item : list) {
                                CmsItemEx cmsItemEx = new CmsItemEx(serverAddress, item);
                                eList.add(cmsItemEx);
                            }
                            if (eList.size() > 0) {
                                bizDatas.addAll(eList);
                                mDatas.addAll(eList);
                            }
                            // 5 matches the page size requested by loadBussness: 5 items keep the
                            // flag, and 0 to 4 clear it.
                            if ((list != null) && (list.size() < 5)) {
                                hasbizyDatas = false;
                            }
                        } else if (serverAddress.equalsIgnoreCase(SysConfig.sehandWebAddress)) {
                            List<CmsItemEx> eList = new ArrayList<CmsItemEx>();
                            for (CmsItem item : list) {
                                CmsItemEx cmsItemEx = new CmsItemEx(serverAddress, item);
                                eList.add(cmsItemEx);
                            }
                            if (eList.size() > 0) {
                                sehandDatas.addAll(eList);
                                mDatas.addAll(eList);
                            }
                            if ((list != null) && (list.size() < 5)) {
                                hassehandDatas = false;
                            }
                        }
                        if (list.size() > 0) {
                            hostInfoitemGridAdapter.notifyDataSetChanged();//更新适配器数据
                        }
                    }
                    // Ends the load-more spinner for every reply, including business and
                    // second-hand replies started by a refresh.
                    newshotslistview.stopLoadMore();//更新控件结束加载更多
                    // Load-more stays off until resetData turns it on again.
                    if ((hascommunityDatas == false) && (hasbizyDatas == false) && (hassehandDatas == false))
                        newshotslistview.setPullLoadEnable(false);//移除加载更多

                    break;
                }
                case 21: {
                    newshotslistview.stopRefresh();
                    break;
                }
                case 22: {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    List<CmsItem> list = (List<CmsItem>) map.get("list");
                    String serverAddress = (String) map.get("serverAddress");

                    // Refresh results are community posts newer than the newest one held, so they
                    // go in front of both lists.
                    if ((list != null) && (list.size() > 0)) {
                        sortMsgList(list);
                        List<CmsItemEx> eList = new ArrayList<CmsItemEx>();
                        for (CmsItem item : list) {
                            CmsItemEx cmsItemEx = new CmsItemEx(serverAddress, item);
                            // Inserting each at index 0 reverses the ascending sort. Create times
                            // t1<t2<t3 become [t3, t2, t1], matching the newest-first order of the
                            // rows below them.
                            eList.add(0, cmsItemEx);
                        }
                        communityDatas.addAll(0, eList);
                        mDatas.addAll(0, eList);
                        hostInfoitemGridAdapter.notifyDataSetChanged();//更新适配器数据
                    }
                    newshotslistview.stopRefresh();
                    break;
                }
                case 6:
                    newshotslistview.stopLoadMore();//更新控件结束加载更多
                    break;
            }
        }
    };

    @Override
    protected void initView(View currentView) {
        newshotslistview = currentView.findViewById(R.id.newshotslistview);
        topLinearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_community_head, null);
        // Added as a non-selectable header, so it shifts data rows in click positions; see the
        // position - 2 adjustment in initListener.
        newshotslistview.addHeaderView(topLinearLayout, null, false);
        grid_view = topLinearLayout.findViewById(R.id.grid_view);
        mallbutton = topLinearLayout.findViewById(R.id.mallbutton);
        goodfoodbutton = topLinearLayout.findViewById(R.id.goodfoodbutton);
        addCommunityItem = topLinearLayout.findViewById(R.id.addCommunityItem);

        newsview = topLinearLayout.findViewById(R.id.newsview);
        item_news = topLinearLayout.findViewById(R.id.item_news);
        news_icon = (ImageView) topLinearLayout.findViewById(R.id.news_icon);

        hostInfoitemGridAdapter = new NewsHotsItemAdapter(getActivity(), mDatas);
        newshotslistview.setAdapter(hostInfoitemGridAdapter);
        newshotslistview.setPullLoadEnable(true);//设置加载更多功能
        newshotslistview.setPullRefreshEnable(true);
        newshotslistview.setAutoLoadEnable(true);
        // The join-community entry shows only while no community site or id is configured.
        // onResume repeats this check, since the user may have joined in between.
        if ((SysConfig.communityAppSite != null) && (SysConfig.communityId != null)) {
            addCommunityItem.setVisibility(View.GONE);
        } else
            addCommunityItem.setVisibility(View.VISIBLE);
        sellerbutton = topLinearLayout.findViewById(R.id.sellerbutton);

        // Registers this fragment with the main activity's pager adapter;
        // XtApplication.mainActivity must already be set when the view is built.
        XtApplication.mainActivity.getMainPagerAdapter().setFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((SysConfig.communityAppSite != null) && (SysConfig.communityId != null)) {
            addCommunityItem.setVisibility(View.GONE);
        } else
            addCommunityItem.setVisibility(View.VISIBLE);

        Date now = new Date();
        // The value is in milliseconds: 30 * 60 * 1000 = 1,800,000, i.e. thirty minutes.
        int diffSeconds = 30 * 60 * 1000;
        // freshDate starts at construction time, so resuming within 30 minutes of creation or of
        // the last community request does not reload. Past that, a refresh-style load (type 0)
        // runs.
        if ((now.getTime() - freshDate.getTime()) > diffSeconds) {
            loadData(0);
        }
    }

    @Override
    protected void initListener() {
        mallbutton.setOnClickListener(this);
        goodfoodbutton.setOnClickListener(this);
        sellerbutton.setOnClickListener(this);
        addCommunityItem.setOnClickListener(this);
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid shortcuts need a joined community. A null or empty id, or no community
                // site, shows a toast asking the user to join a community first.
                if (SysConfig.communityId == null || SysConfig.communityId.equalsIgnoreCase("") || SysConfig.communityAppSite == null) {
                    ((BaseActivity) getActivity()).showToast("请先加入社区");
                    return;
                }
                Item item = (Item) itemGridAdapter.getItem(position);
                if (TextUtils.isEmpty(item.getActivityName())) return;
                // This activity name is handled by launching an alipays URI instead of an explicit
                // component of this app.
                if (item.getActivityName().equalsIgnoreCase("com.alipay.mobile.nebulacore.ui.H5Activity")) {
                    try {
                        Intent intent = Intent.parseUri("alipays://platformapi/startapp?appId=20000226", Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves a plain browsable implicit
                        // intent, so the parsed URI cannot target a specific component.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        ((BaseActivity) getActivity()).goActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Builds an explicit intent for the named class within this app's package.
                    ComponentName componentName = new ComponentName(getActivity(), item.getActivityName());
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    ((BaseActivity) getActivity()).goActivity(intent);
                }
            }
        });
        // Pull-to-refresh fetches newer community posts (type 0), and reaching the list end
        // fetches the next pages (type 1).
        newshotslistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                loadData(1);
            }
        });

        newshotslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When mDatas is empty only header rows exist, so clicks are ignored.
                if (mDatas.size() > 0) {
                    // Subtracts 2 to skip the header rows ahead of the data, one of which is
                    // topLinearLayout; the resulting index must address mDatas.
                    CmsItemEx msgItem = (CmsItemEx) hostInfoitemGridAdapter.getItem(position - 2);
                    Class<?> cls2 = ShowCmsItemActivity.class;
                    // Items of the business catalog open the seller screen, and all others open
                    // the CMS item screen. Id, server and catalog are passed so the target can
                    // fetch the item.
                    if (msgItem.getCatalogName().equalsIgnoreCase("business")) {
                        cls2 = ShowSellerActivity.class;
                    }
                    BaseActivity context = (BaseActivity) getActivity();
                    final Intent intent = new Intent(context, cls2);
                    intent.putExtra("cmsItemId", msgItem.getId());
                    intent.putExtra("serverAddress", msgItem.getServerAddress());
                    intent.putExtra("catalogName", msgItem.getCatalogName());
                    context.goActivity(intent);
                }
            }
        });

        newsview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity context = (BaseActivity) getActivity();
                context.goActivity(NewsActivity.class);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        itemGridAdapter = new ItemGridAdapter(getActivity(), ItemUtil.getGridItems(getContext()));
        grid_view.setAdapter(itemGridAdapter);

        // Replaces the adapter set in initView with a new one over the same mDatas list.
        hostInfoitemGridAdapter = new NewsHotsItemAdapter(getActivity(), mDatas);
        newshotslistview.setAdapter(hostInfoitemGridAdapter);
        // Only the top news loads here. The list fills through loadData, called from refresh,
        // load-more, onResume or resetData.
        loadTopNews();
    }

    @Override
    protected int setView() {
        return R.layout.fragment_community;
    }

    private void loadTopNews() {
        Map<String, Object> mmp = new HashMap<String, Object>();
        mmp.put("sortField", "createTime");
        mmp.put("isPublish", "1");
        mmp.put("sortType", "desc");

        // Asks for offset 0 and count 3 of published items, newest first. Only a non-null reply is
        // posted, as message 5, and status callbacks are ignored.
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.newsWebAddress).callRemoteMethod("cmsManager", "searchAllCmsItemPaging", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object status) {
            }

            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }
        }, new Object[]{0, 3, mmp});
    }

    /**
     * Type 0 refreshes (newer community posts, messages 22 or 21) and type 1 loads more (next
     * page, messages 7 or 6). In both cases business and second-hand pages are requested 500 ms
     * later and always append.
     */
    private void loadData(final int type) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBussness();
                loadSehand();
            }
        }, 500);
        // With no community site, only the spinner is stopped and the community is marked
        // exhausted, so the other two sources can still end load-more.
        if (SysConfig.communityAppSite == null) {
            if (type == 0) newshotslistview.stopRefresh();
            else newshotslistview.stopLoadMore();
            hascommunityDatas = false;
            return;
        }

        freshDate = new Date();
        Map<String, Object> mmp = new HashMap<String, Object>();
        mmp.put("sortField", "createTime");
        mmp.put("communtyId", SysConfig.communityId);
        mmp.put("isPublish", "1");
        // The load-more offset is the number of community posts held. For example, 4 held gives
        // args {4, 2, mmp} with a descending sort, while a refresh uses offset 0.
        int nLimit = communityDatas.size();
        if (type == 0) nLimit = 0;
        // communityDatas is kept newest first, so index 0 holds the newest createTime, and the
        // refresh asks ascending from that time. With nothing held, the refresh falls back to a
        // first page sorted descending.
        if (type == 0 && communityDatas.size() > 0) {
            mmp.put("startTime", communityDatas.get(0).getCreateTime());
            mmp.put("sortType", "asc");
        } else mmp.put("sortType", "desc");
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress()).callRemoteMethod("cmsManager", "searchAllCmsItemPaging", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object status) {
                // Status callbacks end the matching spinner: 6 for load-more and 21 for refresh.
                Message msg = Message.obtain();
                if (type == 1) msg.what = 6;
                else msg.what = 21;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The server address travels with the records so the handler can route them to
                    // communityDatas.
                    map.put("list", ((Paging) obj).getRecords());
                    map.put("serverAddress", SysConfig.communityAppSite.getDomainAddress());
                    Message msg = Message.obtain();

                    if (type == 1) msg.what = 7;
                    else msg.what = 22;

                    msg.obj = map;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    if (type == 1) msg.what = 6;
                    else msg.what = 21;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }
        }, new Object[]{nLimit, limit, mmp});
    }

    private void loadBussness() {
        Map<String, Object> mmp = new HashMap<String, Object>();
        mmp.put("sortField", "createTime");
        mmp.put("isPublish", "1");
        mmp.put("limitTime", "1");
        mmp.put("sortType", "desc");
        // Location filters are added only when both coordinates are positive: latitude goes as x
        // and longitude as y, with radius 10.
        if (SysConfig.latitude > 0 && SysConfig.longitude > 0) {
            mmp.put("x", String.valueOf(SysConfig.latitude));
            mmp.put("y", String.valueOf(SysConfig.longitude));
            mmp.put("radius", String.valueOf(10));
        }
        // The offset is the count of business items held and the page size is 5, matching the
        // short-page check in message 7. Replies always post 7 or 6, even when a refresh started
        // the request.
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.businessWebAddress).callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("list", ((Paging) obj).getRecords());
                    map.put("serverAddress", SysConfig.businessWebAddress);
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }
        }, new Object[]{"business", bizDatas.size(), 5, mmp});
    }

    private void loadSehand() {
        Map<String, Object> mmp = new HashMap<String, Object>();
        mmp.put("sortField", "createTime");
        mmp.put("isPublish", "1");
        mmp.put("sortType", "desc");
        if (SysConfig.latitude > 0 && SysConfig.longitude > 0) {
            mmp.put("x", String.valueOf(SysConfig.latitude));
            mmp.put("y", String.valueOf(SysConfig.longitude));
            mmp.put("radius", String.valueOf(10));
        }
        // Same flow as loadBussness but for the ershou catalog and without limitTime; the offset
        // comes from sehandDatas.
        JavaRemoteUtils.getFriendRemoteObject(SysConfig.sehandWebAddress).callRemoteMethod("cmsManager", "getCmsItemPaging", new ICallRemoteJavaResponder() {

            @Override
            public void onStatus(Object status) {
                Message msg = Message.obtain();
                msg.what = 6;
                msg.obj = status;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("list", ((Paging) obj).getRecords());
                    map.put("serverAddress", SysConfig.sehandWebAddress);
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = map;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }
        }, new Object[]{"ershou", sehandDatas.size(), 5, mmp});
    }

    @Override
    public void onDestroy() {
        // Removes queued messages and the delayed business and second-hand runnable, so they do
        // not run against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Routes the header buttons to their screens; mallbutton opens ErshouActivity.
        switch (view.getId()) {
            case R.id.mallbutton:
                ((BaseActivity) getActivity()).goActivity(ErshouActivity.class);
                break;
            case R.id.goodfoodbutton:
                ((BaseActivity) getActivity()).goActivity(GoodFoodActivity.class);
                break;
            case R.id.sellerbutton:
                ((BaseActivity) getActivity()).goActivity(SellerActivity.class);
                break;
            case R.id.addCommunityItem:
                ((BaseActivity) getActivity()).goActivity(SearchCommunityActivity.class);
                break;
        }
    }
}
