/*
 * Shows a fixed customer-service menu and opens the activity each entry names. initData fills a
 * list with the Items from ItemUtil, and pull-refresh, load-more and auto-load are all turned off.
 * Tapping a row builds an explicit Intent from the Item's activity class name and copies its
 * parameter map into string extras. The click listener reads the adapter that initData sets, so a
 * tap before initData has run would find no adapter.
 */
package com.mobile.pro.prokf.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.adpter.CustomServerItemAdapter;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.base.BaseFragment;
import com.mobile.pro.prokf.customview.XListView;
import com.mobile.pro.prokf.model.Item;
import com.mobile.pro.prokf.utils.ItemUtil;

import java.util.Map;
import java.util.Set;

/**
 * 客服单元
 *
 */

public class CustomServiceFragment extends BaseFragment {
    private XListView lv_custom_servier;
    private CustomServerItemAdapter itemAdapter;
    @Override
    protected void initView(View root) {
        lv_custom_servier= (XListView) root.findViewById(R.id.lv_custom_servier);
        // The menu is a static list, so pull-refresh, load-more and auto-load are all turned off.
        lv_custom_servier.setPullLoadEnable(false);
        lv_custom_servier.setPullRefreshEnable(false);
        lv_custom_servier.setAutoLoadEnable(false);
    }

    @Override
    protected void initListener() {
        lv_custom_servier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is taken from the position because the list counts a row before the
                // adapter's first item. A tap on the third adapter row arrives as 3 and reads item
                // 2.
                Item customSerialItem= (Item) itemAdapter.getItem(position-1);
                // An entry with no activity name does nothing when tapped.
                if(TextUtils.isEmpty(customSerialItem.getActivityName())){
                    return ;
                }
                // The activity name is a class name string resolved in this app's package, so it
                // must match a declared activity for goActivity to start it.
                ComponentName componentName=new ComponentName(getActivity(), customSerialItem.getActivityName());
                Intent intent=new Intent();
                // Each parameter becomes a string extra under its own key. Entries with no
                // parameter map launch with no extras.
                if(customSerialItem.getParamters()!=null){
                    Set<Map.Entry<String,String>> entries= customSerialItem.getParamters().entrySet();
                    for(Map.Entry<String,String> entity:entries){
                        intent.putExtra(entity.getKey(),entity.getValue());
                    }
                }
                intent.setComponent(componentName);
                ((BaseActivity) getActivity()).goActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle saveInstanceBundle) {
        // The adapter is created here, not in initView, so the click listener only works once this
        // has run.
        itemAdapter=new CustomServerItemAdapter(getActivity(), ItemUtil.getCustomServerItems(getActivity()));
        lv_custom_servier.setAdapter(itemAdapter);
    }

    @Override
    protected int setView() {
        return R.layout.customservice_fragment;
    }
}
