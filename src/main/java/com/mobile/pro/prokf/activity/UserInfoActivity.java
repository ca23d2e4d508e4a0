/*
 * Shows a UserInfoFragment for the agent identified by three Intent extras. When the activity is
 * recreated, it reuses the fragment restored into fl_container instead of adding a second one.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.fragment.UserInfoFragment;

public class UserInfoActivity extends BaseActivity {

    private String agentNo,hostId,agentId;
    private UserInfoFragment userInfoFragment;
    @Override
    public void initView() {
        setContentView(R.layout.user_info_layout);
        agentNo=getIntent().getStringExtra("agentNo");
        hostId=getIntent().getStringExtra("hostId");
        agentId=getIntent().getStringExtra("agentId");

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("资料");
        // savedInstanceState is null on a first launch, so no lookup happens then. After
        // recreation, the restored fragment is fetched by its container id.
        userInfoFragment=savedInstanceState==null?null:(UserInfoFragment)getSupportFragmentManager().findFragmentById(R.id.fl_container);
        boolean restored=userInfoFragment!=null;
        if(!restored){
            userInfoFragment=new UserInfoFragment();
        }
        // The setters run whether the fragment is new or restored, so either one receives the
        // current Intent's IDs.
        userInfoFragment.setAgentNo(agentNo);
        userInfoFragment.setHostId(hostId);
        userInfoFragment.setAgentId(agentId);


        // Only a newly created fragment is added, which keeps a restored one from being stacked
        // twice in fl_container.
        if(!restored){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, userInfoFragment)
                    .commit();
        }
    }


    @Override
    public void initListener() {

    }

    @Override
    public Handler getHandler() {
        return null;
    }
}
