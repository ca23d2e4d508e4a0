/*
 * One tab page that lists either service packages or usage records, depending on the "key"
 * argument. With key "2" it pages through usage records with getSPUsedRecordPage; with any other
 * key it loads the whole package list from getServicePackageList, passing the key as an integer.
 * The first load waits until the tab is visible: onViewCreated posts a check and
 * setUserVisibleHint checks again, and hasLoaded keeps the first load to one. Remote replies are
 * posted to the UI thread, or dropped if the fragment has no activity. A single adapter renders
 * both record types.
 */
package com.mobile.pro.prokf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.TimeUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CommonAdapter;
import com.mobile.pro.prokf.adpter.ViewHolder;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.LogUtil;
import com.garrotix.biz.service.bean.SPUsedRecord;
import com.garrotix.biz.service.bean.ServicePackage;
import com.garrotix.db.jdbc.Paging;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TabFragment extends Fragment {

    /**
     * Set by whichever of the posted check and setUserVisibleHint starts the first load first;
     * later loads come only from pull gestures.
     */
    private boolean hasLoaded = false;
    /**
     * Holds ServicePackage objects or SPUsedRecord objects, depending on the key; convert checks
     * each item's type.
     */
    private List<Object> mList = new ArrayList<>();
    private CommonAdapter<Object> adapter;
    private XListView xListView;
    private String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "key" argument must be set before the view is created, or this line throws a
        // NullPointerException.
        key = getArguments().getString("key");
        xListView = view.findViewById(R.id.listView);
        // Package tabs offer pull-to-refresh only. The records tab also loads more pages,
        // automatically as well as on pull.
        if (!key.equalsIgnoreCase("2")) {
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
        } else {
            xListView.setPullLoadEnable(true);
            xListView.setAutoLoadEnable(true);
            xListView.setPullRefreshEnable(true);
        }
        //创建并设置Adapter
        adapter = new CommonAdapter<Object>(getContext(), mList, R.layout.trans_item) {
            @Override
            public void convert(ViewHolder holder, Object s) {
                if (s instanceof ServicePackage) {
                    holder.setText(R.id.tv_v1, "资源包类型：翻译服务");
                    ServicePackage sp = (ServicePackage) s;
                    holder.setText(R.id.tv_v2, "资源包名称：" + sp.getTemplateName());
                    holder.setText(R.id.tv_v3, "总额：" + sp.getCount() + sp.getSpUnit());
                    holder.setText(R.id.tv_v4, "已使用：" + sp.getUsedCount() + sp.getSpUnit());
                    holder.setText(R.id.tv_v5, "购买时间：" + TimeUtils.date2String(sp.getBuyTime(), "yyyy-MM-dd HH:mm:ss"));
                    // A validity period of 0 is shown as permanent; any other number is shown as
                    // that many days, so 30 shows as "30天".
                    holder.setText(R.id.tv_v6, "到期时间：" + (0 == sp.getPeriodOfValidity() ? "永久有效" : sp.getPeriodOfValidity() + "天"));
                    holder.setText(R.id.tv_v7, "购买人：" + sp.getAgentName());
                    holder.setText(R.id.tv_v8, "是否可用：" + (1 == sp.getEnabled() ? "是" : "否"));
                }
                if (s instanceof SPUsedRecord) {
                    SPUsedRecord spUsedRecord = (SPUsedRecord) s;
                    holder.setText(R.id.tv_v1, "使用时间：" + TimeUtils.date2String(spUsedRecord.getUseTime(), "yyyy-MM-dd HH:mm:ss"));
                    holder.setText(R.id.tv_v2, "类型：" + (spUsedRecord.getType().equalsIgnoreCase("trans") ? "翻译服务" : "其他服务"));
                    holder.setText(R.id.tv_v3, "使用人：" + spUsedRecord.getUseAgentName());
                    holder.setText(R.id.tv_v4, "内容：" + spUsedRecord.getContents());
                    holder.setText(R.id.tv_v5, "备注：" + spUsedRecord.getNotes());
                    // Usage records use only the first five fields and hide the other three.
                    holder.setVisible(R.id.tv_v6, false);
                    holder.setVisible(R.id.tv_v7, false);
                    holder.setVisible(R.id.tv_v8, false);
                }
            }
        };
        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The records tab clears mList before loading because loadPageData uses
                // mList.size() as its offset; clearing it restarts paging from 0.
                if (!key.equalsIgnoreCase("2")) {
                    loadData();
                } else {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    loadPageData();
                }
            }

            @Override
            public void onLoadMore() {
                if(key.equalsIgnoreCase("2")) {
                    loadPageData();
                }else{
                    // Package tabs have nothing more to load, so the indicator is just stopped.
                    xListView.stopLoadMore();
                }
            }
        });
        xListView.setAdapter(adapter);
        // Runs after the view is attached and checks visibility at that moment. This covers a tab
        // that was already visible before its view existed, when setUserVisibleHint could not
        // load.
        view.post(() -> {
            if (getUserVisibleHint() && !hasLoaded) {
                if (!key.equalsIgnoreCase("2")) {
                    loadData();
                } else {
                    loadPageData();
                }
                hasLoaded = true;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed guards against calls that come before onViewCreated, when key and xListView
        // are not yet set.
        if (isVisibleToUser && isResumed() && !hasLoaded) {
            if (!key.equalsIgnoreCase("2")) {
                loadData();
            } else {
                loadPageData();
            }
            hasLoaded = true;
        }
    }

    /**
     * Passes null and the key parsed as an integer, so a key that is not numeric throws
     * NumberFormatException. A non-null result replaces the list; a null result leaves it as it
     * was and only stops the refresh.
     */
    private void loadData() {
        JavaRemoteUtils.getMainServer()
                .callRemoteMethod("servicePackageManager", "getServicePackageList", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object res) {
                LogUtil.e("getServicePackageTemplateList", String.valueOf(res));
                // If the fragment is detached when the reply arrives, the reply is dropped
                // instead of posting.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // The refresh indicator is stopped whether or not a result came back.
                    xListView.stopRefresh();
                    if (res != null) {
                        List<ServicePackage> list = (List<ServicePackage>) res;
                        mList.clear();
                        mList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onStatus(Object res) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    xListView.stopRefresh();
                    if (res != null) {
                        LogUtil.e("getServicePackageTemplateList", "Error: " + res.toString());
                    }
                });
            }
        }, new Object[]{null, Integer.parseInt(key)});
    }

    /**
     * Asks for 10 records starting at offset mList.size(). After two full pages the offset is 20.
     * Results are appended, never replaced.
     */
    private void loadPageData() {
        JavaRemoteUtils.getMainServer()
                .callRemoteMethod("servicePackageManager", "getSPUsedRecordPage", new ICallRemoteJavaResponder() {
            @Override
            public void onResult(Object res) {
                LogUtil.e("getServicePackageTemplateList", String.valueOf(res));
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    if (res != null) {
                        // The page's records arrive as maps, and each one is copied field by field
                        // into an SPUsedRecord.
                        List records = ((Paging) res).getRecords();
                        List<SPUsedRecord> list = new ArrayList<SPUsedRecord>();
                        for (Map<String, Object> record : (List<Map<String, Object>>)records) {
                            SPUsedRecord sp = new SPUsedRecord();
                            sp.setUseTime(((Date)record.get("useTime")));
                            sp.setType(((String)record.get("type")));
                            sp.setUseAgentId(((String)record.get("useAgentId")));
                            sp.setUseAgentName(((String)record.get("useAgentName")));
                            sp.setContents(((String)record.get("contents")));
                            sp.setNotes(((String)record.get("notes")));
                            list.add(sp);
                        }
                        // A page shorter than 10 turns load-more off. For example, 7 records
                        // disable it, while exactly 10 keep it on until a later page comes back
                        // short.
                        xListView.setPullLoadEnable(list.size() >= 10);
                        mList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onStatus(Object res) {
                // On a status callback both indicators are stopped and nothing is added.
                LogUtil.e("getServicePackageTemplateList", String.valueOf(res));
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    if (res != null) {
                        LogUtil.e("getServicePackageTemplateList", "Error: " + res.toString());
                    }
                });
            }
        }, new Object[]{mList.size(), 10, null});
    }
}
