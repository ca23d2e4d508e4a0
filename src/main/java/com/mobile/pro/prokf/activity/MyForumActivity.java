/*
 * Lists the forum topics created by the current agent. initView reads the server address from the
 * launching intent and configures a FoodMainListFragment for the forum catalog, filtered by the
 * agent's id and sorted by createTime. It then swaps the fragment into the container; initData
 * only sets the title, and this screen has no publish action.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.FoodMainListFragment;

public class MyForumActivity extends BaseActivity {

    private FoodMainListFragment myfragment;
    private String serverAddress;
    private String catalogName = "forum";

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_forum);
        // Taken from the launching intent, so the caller must pass a serverAddress extra; without
        // it the fragment receives null.
        serverAddress = getIntent().getStringExtra("serverAddress");
        myfragment = new FoodMainListFragment();
        myfragment.setServerAddress(serverAddress);
        myfragment.setCatalogName(catalogName);
        myfragment.setCreateId(SysConfig.curAgent.getAgentId());
        myfragment.setSortField("createTime");
        myfragment.setShowModel(3);
        myfragment.setIcon(R.drawable.forumitemicon);
        myfragment.setCanScroll(true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, myfragment)
                .commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("我的话题");
    }

    @Override
    public Handler getHandler() {
        return null;
    }
}
